/*
 * Carries the inputs that BillAmountHelper.calAmount reads for one entry row: quantity, prices,
 * tax rate, discount, exchange rate and the two precisions. getProperytMappingName names the keys
 * of calAmount's result map.
 */
package kd.mpscmm.msbd.common.pojo;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 单据金额计算信息：一行物料明细的计算依据
 */
public class BillAmountInfo {

    /** 是否录入金额 */
    private boolean inputamount;

    /** 是否含税 */
    private boolean tax;

    /** 数量 */
    private BigDecimal qty;

    /** 单价 */
    private BigDecimal price;

    /** 含税单价 */
    private BigDecimal priceAndTax;

    /** 税率(%) */
    private BigDecimal taxRate;

    /** 折扣方式 */
    private String discountType;

    /** 单位折扣(率) */
    private BigDecimal discountRate;

    /** 汇率 */
    private BigDecimal exChangeRate;

    /** 结算币别金额精度 */
    private int settleAmtPrecision;

    /** 本位币金额精度 */
    private int currencyAmtPrecision;

    /** 是否间接汇率 */
    private boolean indirectExRate;

    /** 金额 */
    private BigDecimal amount;

    /** 税额 */
    private BigDecimal taxAmount;

    /** 折扣额 */
    private BigDecimal discountAmount;

    /** 价税合计 */
    private BigDecimal amountAndTax;

    public void setInputamount(boolean inputamount) {
        this.inputamount = inputamount;
    }

    /**
     * Selects calAmount's branch: true derives everything from priceAndTax, false from price.
     */
    public boolean isTax() {
        return tax;
    }

    public void setTax(boolean tax) {
        this.tax = tax;
    }

    /**
     * calAmount reads a null quantity as zero.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPriceAndTax() {
        return priceAndTax;
    }

    public void setPriceAndTax(BigDecimal priceAndTax) {
        this.priceAndTax = priceAndTax;
    }

    /**
     * A percentage, where 13 means 13%; null counts as zero.
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * One of the DiscountTypeEnum codes; any other value means no discount.
     */
    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    /**
     * A percentage for code "A" and an amount per unit for "B" and "C".
     */
    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Multiplied in for a direct rate and divided by when indirectExRate is true; 7.1 turns
     * 1000.00 into 7100.00.
     */
    public BigDecimal getExChangeRate() {
        return exChangeRate;
    }

    public void setExChangeRate(BigDecimal exChangeRate) {
        this.exChangeRate = exChangeRate;
    }

    /**
     * Scale for amount, tax and total in the settlement currency, rounded HALF_UP.
     */
    public int getSettleAmtPrecision() {
        return settleAmtPrecision;
    }

    public void setSettleAmtPrecision(int settleAmtPrecision) {
        this.settleAmtPrecision = settleAmtPrecision;
    }

    /**
     * Scale for the converted local currency amounts.
     */
    public int getCurrencyAmtPrecision() {
        return currencyAmtPrecision;
    }

    public void setCurrencyAmtPrecision(int currencyAmtPrecision) {
        this.currencyAmtPrecision = currencyAmtPrecision;
    }

    public boolean isIndirectExRate() {
        return indirectExRate;
    }

    public void setIndirectExRate(boolean indirectExRate) {
        this.indirectExRate = indirectExRate;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setAmountAndTax(BigDecimal amountAndTax) {
        this.amountAndTax = amountAndTax;
    }

    /**
     * 计算结果中金额字段的标识，如 PRICE -> price
     */
    public String getProperytMappingName(String name) {
        // Locale.ROOT keeps the lowercasing independent of the default locale; CURAMOUNTANDTAX
        // becomes curamountandtax, the entry field key the example bill uses.
        return name.toLowerCase(Locale.ROOT);
    }
}
