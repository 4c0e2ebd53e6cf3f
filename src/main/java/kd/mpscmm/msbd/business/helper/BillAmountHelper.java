/*
 * Recomputes the prices and amounts of one entry row from a BillAmountInfo. calAmount chooses the
 * tax-inclusive or tax-exclusive path and takes the discount from getDiscount. It rounds to the
 * settlement precision, then converts amount, tax and total to local currency through
 * toLocalCurrency.
 */
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.mpscmm.msbd.common.enums.DiscountTypeEnum;
import kd.mpscmm.msbd.common.pojo.BillAmountInfo;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;

/**
 * 单据金额计算
 */
public class BillAmountHelper {

    /** 单价精度 */
    private static final int PRICE_PRECISION = 10;

    /**
     * 按单价（不含税）或含税单价（含税）、数量、税率、折扣和汇率，重新计算一行物料明细的金额信息
     *
     * @return 以 getProperytMappingName 的字段标识为key的单价、金额、税额、价税合计及其本位币金额
     */
    public static Map<String, Object> calAmount(BillAmountInfo info) {
        // A null quantity or tax rate counts as zero, so a missing quantity gives all-zero
        // amounts.
        BigDecimal qty = BigDecimalUtil.nullToZero(info.getQty());
        BigDecimal taxRate = BigDecimalUtil.nullToZero(info.getTaxRate());
        // 1 + 税率%
        BigDecimal taxRatio = BigDecimal.ONE.add(taxRate.divide(BigDecimalUtil.HUNDRED));
        int precision = info.getSettleAmtPrecision();
        BigDecimal price;
        BigDecimal priceAndTax;
        BigDecimal amount;
        BigDecimal taxAmount;
        BigDecimal amountAndTax;
        if (info.isTax()) {
            // 含税：以含税单价为准
            priceAndTax = BigDecimalUtil.nullToZero(info.getPriceAndTax());
            // Example: 1356 / 1.13 = 1200.0000000000 at ten places.
            price = priceAndTax.divide(taxRatio, PRICE_PRECISION, RoundingMode.HALF_UP);
            amountAndTax = qty.multiply(priceAndTax).subtract(getDiscount(info, qty, priceAndTax))
                    .setScale(precision, RoundingMode.HALF_UP);
            // Tax is taken out of the inclusive total as total × rate / (100 + rate): 2440.80 × 13
            // / 113 = 280.80.
            taxAmount = amountAndTax.multiply(taxRate).divide(BigDecimalUtil.HUNDRED.add(taxRate), precision,
                    RoundingMode.HALF_UP);
            // Amount is the difference, so amount plus tax equals the rounded total exactly.
            amount = amountAndTax.subtract(taxAmount);
        } else {
            // 不含税：以单价为准
            price = BigDecimalUtil.nullToZero(info.getPrice());
            // Example: 100 × 1.13 = 113.0000000000.
            priceAndTax = price.multiply(taxRatio).setScale(PRICE_PRECISION, RoundingMode.HALF_UP);
            amount = qty.multiply(price).subtract(getDiscount(info, qty, price))
                    .setScale(precision, RoundingMode.HALF_UP);
            // Example: 1000.00 × 13 / 100 = 130.00, which makes a total of 1130.00.
            taxAmount = amount.multiply(taxRate).divide(BigDecimalUtil.HUNDRED, precision, RoundingMode.HALF_UP);
            amountAndTax = amount.add(taxAmount);
        }
        // Keys come from getProperytMappingName, which lowercases, so PRICE maps to price and
        // CURAMOUNTANDTAX to curamountandtax.
        Map<String, Object> result = new HashMap<>(16);
        result.put(info.getProperytMappingName("PRICE"), price);
        result.put(info.getProperytMappingName("PRICEANDTAX"), priceAndTax);
        result.put(info.getProperytMappingName("AMOUNT"), amount);
        result.put(info.getProperytMappingName("TAXAMOUNT"), taxAmount);
        result.put(info.getProperytMappingName("AMOUNTANDTAX"), amountAndTax);
        // Local amounts are converted from the already-rounded settlement amounts: 2160.00 × 7.1 =
        // 15336.00.
        result.put(info.getProperytMappingName("CURAMOUNT"), toLocalCurrency(info, amount));
        result.put(info.getProperytMappingName("CURTAXAMOUNT"), toLocalCurrency(info, taxAmount));
        result.put(info.getProperytMappingName("CURAMOUNTANDTAX"), toLocalCurrency(info, amountAndTax));
        return result;
    }

    /**
     * 折扣额：折扣率为数量×单价的百分比，单位折扣额按每单位扣减
     */
    private static BigDecimal getDiscount(BillAmountInfo info, BigDecimal qty, BigDecimal unitPrice) {
        // The type is matched against DiscountTypeEnum codes, and null, "NULL" or any other code
        // gives zero. In the tax path unitPrice is the tax-inclusive price.
        BigDecimal discountRate = BigDecimalUtil.nullToZero(info.getDiscountRate());
        String discountType = info.getDiscountType();
        if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
            // Not rounded here; the caller rounds. Example: 2 × 1356 × 10 / 100 = 271.20.
            return qty.multiply(unitPrice).multiply(discountRate).divide(BigDecimalUtil.HUNDRED);
        }
        if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)
                || DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType)) {
            // Codes "B" and "C" both give quantity × discountRate.
            return qty.multiply(discountRate);
        }
        return BigDecimal.ZERO;
    }

    /**
     * 折算为本位币：直接汇率乘，间接汇率除
     */
    private static BigDecimal toLocalCurrency(BillAmountInfo info, BigDecimal value) {
        // A null rate becomes zero: the indirect branch then divides by zero and throws
        // ArithmeticException, while the direct branch returns zero.
        BigDecimal exChangeRate = BigDecimalUtil.nullToZero(info.getExChangeRate());
        if (info.isIndirectExRate()) {
            return value.divide(exChangeRate, info.getCurrencyAmtPrecision(), RoundingMode.HALF_UP);
        }
        return value.multiply(exChangeRate).setScale(info.getCurrencyAmtPrecision(), RoundingMode.HALF_UP);
    }
}
