/*
 * Checks the amount fields of each bill against values recomputed from its own inputs, and adds an
 * Error-level message for each rule that fails rather than stopping at the first. Per bill, header
 * checks run first: base currency against the organisation's, exchange type against the rate
 * table, and a rate of 1 when both currencies match. Each entry row is then recomputed through
 * BillAmountHelper.calAmount and compared field by field, and its stored amounts are summed for
 * the header-total check. The optional checks, the org function and the bill number, entry and
 * material field keys all come from the validation's "customparameter" string through
 * MethodParameterUtil. preparePropertys must name every field validate reads, so the two change
 * together.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.business.helper.BillAmountHelper;
import kd.mpscmm.msbd.business.helper.CurrencyHelper;
import kd.mpscmm.msbd.common.enums.ExchangeTypeEnum;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.mpscmm.msbd.common.pojo.BillAmountInfo;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 * 单据金额校验公共类，包括以下校验
 * 1. 基础校验：本位币、换算方式、汇率
 * 2. 核心校验：单价、含税单价、金额、税额、价税合计等
 */
public class BillAmountValidator extends AbstractValidator {
    /**
     * Keys looked up in customparameter. Each ischeck flag turns its check on only when its value
     * is "true", ignoring case; any other value or no value leaves it off. PARA_ORGFUNCTION is
     * compared against "pur" and "sal" to pick the wording of the base-currency message.
     */
    public static String PARA_ORGFUNCTION = "orgfunction";
    public static String PARA_ISCHECKPRICEERROR = "ischeckpriceerror";
    public static String PARA_ISCHECKNOTAXERROR = "ischecknotaxerror";
    public static String PARA_ISCHECKHASTAXERROR = "ischeckhastaxerror";
    public static String PARA_ISCHECKCURRENCYERROR = "ischeckcurrencyerror";
    public static String PARA_ISCHECKTOTALERROR = "ischecktotalerror";
    public static String PARA_ISCHECKAMOUNTDIRECTION = "ischeckamountdirection";

    @Override
    public Set<String> preparePropertys() {
        // Builds the set of fields loaded onto the data entities before validate runs. A field
        // read in validate but not listed here may not be present on the bill.
        Set<String> preparePropertys = super.preparePropertys();
        // When CommonUtils.isNull rejects the inherited set, a fresh set is used so the adds below
        // have a target.
        if(CommonUtils.isNull(preparePropertys)) {
            preparePropertys = new HashSet<>(32);
        }
        String customparameter = (String)this.getValidation().get("customparameter");
        // The bill number and material keys are read from the customparameter mapping, so each
        // bill type can use its own field names. The other keys are fixed.
        String billNo = MethodParameterUtil.getProperytMappingValue(customparameter, "billno");
        preparePropertys.add(billNo);
        preparePropertys.add(MethodParameterUtil.getProperytMappingValue(customparameter, "material"));
        preparePropertys.add("billstatus");
        preparePropertys.add("istax");
        preparePropertys.add("currency");
        preparePropertys.add("settlecurrency");
        preparePropertys.add("exratetable");
        preparePropertys.add("exchangerate");
        preparePropertys.add("exratedate");
        preparePropertys.add("biztime");
        preparePropertys.add("qty");
        preparePropertys.add("price");
        preparePropertys.add("priceandtax");
        preparePropertys.add("taxrate");
        preparePropertys.add("discounttype");
        preparePropertys.add("discountrate");
        preparePropertys.add("exchangetype");
        preparePropertys.add("indirectexrate");
        preparePropertys.add("amount");
        preparePropertys.add("taxamount");
        preparePropertys.add("discountamount");
        preparePropertys.add("amountandtax");
        preparePropertys.add("curamount");
        preparePropertys.add("curtaxamount");
        preparePropertys.add("curamountandtax");
        preparePropertys.add("totalamount");
        preparePropertys.add("totaltaxamount");
        preparePropertys.add("totalallamount");
        return preparePropertys;
    }

    public void validate() {
        // With no bills there is nothing to check, and the loop below is skipped.
        if (this.getDataEntities() == null || this.getDataEntities().length == 0) {
            return;
        }
        // The parameter string and the mapped keys are read once and reused for every bill and
        // row.
        String customparameter = (String)this.getValidation().get("customparameter");
        String billEntry = MethodParameterUtil.getProperytMappingValue(customparameter, "billentry");
        String materialKey = MethodParameterUtil.getProperytMappingValue(customparameter, "material");
        String billNo = MethodParameterUtil.getProperytMappingValue(customparameter, "billno");

        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObject org = bill.getDynamicObject("org");
            String billStatus = bill.getString("billstatus");
            // 单据日期 或 业务日期
            Date bizTime = bill.getDate("biztime");
            // 销售订单 或 销售代理单据 或 退货申请单
            if ("sm_salorder".equals(bill.getDataEntityType().getName())
            || "sm_salesagency".equals(bill.getDataEntityType().getName())
            || "sm_returnapply".equals(bill.getDataEntityType().getName())) {
                // These three bill types keep their date in bizdate rather than biztime. This date
                // is the one tested against each row's tax-rate validity range.
                bizTime = bill.getDate("bizdate");
            }
            // Label inserted into the tax-rate message: the business-date text for sm_salesagency
            // and the order-date text for every other type.
            String bizTimeName = "";
            if("sm_salesagency".equals(bill.getDataEntityType().getName())) {
                bizTimeName = ResManager.loadKDString("业务日期", "BillAmountValidator_12", "mpscmm-msbd-opvalidate", new Object[0]);
            } else {
                bizTimeName = ResManager.loadKDString("订单日期", "BillAmountValidator_13", "mpscmm-msbd-opvalidate", new Object[0]);
            }

            DynamicObject currency = bill.getDynamicObject("currency");
            DynamicObject settleCurrency = bill.getDynamicObject("settlecurrency");
            DynamicObject exRateTable = bill.getDynamicObject("exratetable");
            BigDecimal exchangeRate = bill.getBigDecimal("exchangerate");
            Date exRateTime = bill.getDate("exratedate");
            String exchangeType = bill.getString("exchangetype");

            BigDecimal totalAmount = BigDecimal.ZERO;
            BigDecimal totalTaxAmount = BigDecimal.ZERO;
            BigDecimal totalAllAmount = BigDecimal.ZERO;

            // A missing settlement currency falls back to 10 decimal places. The value feeds the
            // recalculation and the rounding of header totals at the end.
            int settleAmtPrecision = settleCurrency == null ? 10 : settleCurrency.getInt("amtprecision");
            // 币别
            Map<String,Long> map = CurrencyHelper.getCurrencyAndExRateTable((Long)org.getPkValue());
            // The bill currency must equal the base currency that CurrencyHelper reports for the
            // bill's organisation under "baseCurrencyID"; otherwise one error is added.
            if (currency != null && !currency.getPkValue().equals(map.get("baseCurrencyID"))) {
                String tipMsg = "";
                // The message wording comes from the orgfunction parameter when it is "pur" or
                // "sal". Otherwise the organisation is loaded from cache, and fispurchase is
                // tested before fissale, so an organisation with both gets the purchasing text.
                if ("pur".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ORGFUNCTION))) {
                    tipMsg = String.format(ResManager.loadKDString("%1$s，本位币“%2$s”不是采购组织的本位币。", "BillAmountValidator_0", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), currency.getString("name"));
                } else if ("sal".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ORGFUNCTION))) {
                    tipMsg = String.format(ResManager.loadKDString("%1$s，本位币“%2$s”不是销售组织的本位币。", "BillAmountValidator_1", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), currency.getString("name"));
                } else {
                    org = BusinessDataServiceHelper.loadSingleFromCache(org.getPkValue(), "bos_org", "id,fispurchase,fissale");
                    if (org != null && org.getBoolean("fispurchase")) {
                        tipMsg = String.format(ResManager.loadKDString("%1$s，本位币“%2$s”不是采购组织的本位币。", "BillAmountValidator_0", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), currency.getString("name"));
                    } else if (org != null && org.getBoolean("fissale")) {
                        tipMsg = String.format(ResManager.loadKDString("%1$s，本位币“%2$s”不是销售组织的本位币。", "BillAmountValidator_1", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), currency.getString("name"));
                    }
                }
                // If none of the branches sets a text, the error is still added, with an empty
                // message.
                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            }
            // 换算方式
            if (currency != null && exRateTable != null && exchangeType != null && settleCurrency != null) {
                Map<String, Object> exRateMap = CurrencyHelper.getExChangeRateMap((Long)settleCurrency.getPkValue(),(Long)currency.getPkValue(),(Long)exRateTable.getPkValue(), exRateTime);
                // equals is called on the stored type, so a map without an "exchangetype" entry
                // also counts as a mismatch.
                if (!exchangeType.equals(exRateMap.get("exchangetype"))) {
                    String tipMsg = String.format(ResManager.loadKDString("%1$s，换算方式“%2$s”与系统当前设置不一致。", "BillAmountValidator_2", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), exchangeType);
                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                }
            }
            // 汇率为1
            if (currency != null && settleCurrency != null && currency.getPkValue().equals(settleCurrency.getPkValue())) {
                // compareTo ignores scale, so 1.000000 passes and 1.01 fails. exchangeRate is
                // assumed non-null once the two currencies match.
                if (exchangeRate.compareTo(BigDecimal.ONE) != 0) {
                    String tipMsg = String.format(ResManager.loadKDString("%1$s，“结算币别”与“本位币”相同，汇率必须为1。", "BillAmountValidator_3", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo));
                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                }
            }
            // Row numbers in messages are i + 1, so the first row is reported as row 1.
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection(billEntry);
            if (entrys != null && entrys.size() > 0) {
                for (int i = 0; i < entrys.size(); i++) {
                    DynamicObject billentry = entrys.get(i);
                    DynamicObject material = billentry.getDynamicObject(materialKey);
                    // A row without material gets only this error. Its other checks are skipped,
                    // and its amounts are left out of the totals.
                    if (CommonUtils.isNull(material)) {
                        String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：“物料”不能为空。", "BillAmountValidator_4", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), i + 1);
                        this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                    } else {
                        // 物料主档
                        DynamicObject materialmasterid = null;
                        // The name and number shown in row messages come from the material master.
                        // A bd_material value is used as is; any other material type supplies it
                        // through masterid.
                        if ("bd_material".equals(material.getDataEntityType().getName())) {
                            materialmasterid = material;
                        } else {
                            materialmasterid = material.getDynamicObject("masterid");
                        }
                        // 税率未在有效日期内
                        DynamicObject taxrateid = billentry.getDynamicObject("taxrateid");
                        // Skipped when either the date or the tax rate is missing. Both ends of
                        // the range are inclusive: a date equal to activedate or expdate passes,
                        // while one before activedate or after expdate fails.
                        if (bizTime != null && taxrateid != null) {
                            Date activedate = taxrateid.getDate("activedate");
                            Date expdate = taxrateid.getDate("expdate");
                            if ((activedate != null && activedate.compareTo(bizTime) > 0)
                                    || (expdate != null && expdate.compareTo(bizTime) < 0)) {
                                String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：“%3$s”未在税率“%4$s”的有效日期范围内。", "BillAmountValidator_5", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), i + 1, bizTimeName, taxrateid.getString("number"));
                                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                            }
                        }
                        // The stored values are kept in locals so the same figures feed the
                        // recalculation, the totals and the direction check.
                        BigDecimal qty = billentry.getBigDecimal("qty");
                        BigDecimal taxAmount = billentry.getBigDecimal("taxamount");
                        BigDecimal discountAmount = billentry.getBigDecimal("discountamount");
                        BigDecimal amount = billentry.getBigDecimal("amount");
                        BigDecimal amountAndTax = billentry.getBigDecimal("amountandtax");
                        // 重新计算单据金额信息
                        BillAmountInfo amountInfo = new BillAmountInfo();
                        // The recalculation is built only from the bill's own values: tax mode,
                        // quantity, prices, tax rate, discount, exchange rate, both currencies'
                        // amount precisions and the rate direction. Precisions fall back to 10
                        // when a currency is missing.
                        amountInfo.setInputamount(false);
                        amountInfo.setTax(bill.getBoolean("istax"));
                        amountInfo.setQty(qty);
                        amountInfo.setPrice(billentry.getBigDecimal("price"));
                        amountInfo.setPriceAndTax(billentry.getBigDecimal("priceandtax"));
                        amountInfo.setTaxRate(billentry.getBigDecimal("taxrate"));
                        amountInfo.setDiscountType(billentry.getString("discounttype"));
                        amountInfo.setDiscountRate(billentry.getBigDecimal("discountrate"));
                        amountInfo.setExChangeRate(bill.getBigDecimal("exchangerate"));
                        amountInfo.setSettleAmtPrecision(settleAmtPrecision);
                        int currencyAmtPrecision = currency == null ? 10 : currency.getInt("amtprecision");
                        amountInfo.setCurrencyAmtPrecision(currencyAmtPrecision);
                        // The indirect-rate flag is derived from the bill's exchange type string
                        // through ExchangeTypeEnum.
                        amountInfo.setIndirectExRate(ExchangeTypeEnum.isIndirectRate(exchangeType));
                        amountInfo.setAmount(amount);
                        amountInfo.setTaxAmount(taxAmount);
                        amountInfo.setDiscountAmount(discountAmount);
                        amountInfo.setAmountAndTax(amountAndTax);
                        // calAmount returns recomputed values keyed by the names that
                        // getProperytMappingName gives for each logical field. Those keys are used
                        // below to read back price, amount and the base-currency figures.
                        Map<String, Object> result = BillAmountHelper.calAmount(amountInfo);
                        // 单价、含税单价计算不正确
                        if ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKPRICEERROR))) {
                            // Both the unit price and the tax-inclusive price are compared, and a
                            // mismatch in either gives one message for the row.
                            if (BigDecimalUtil.equals(billentry.getBigDecimal("price"),
                                    (BigDecimal) result.get(amountInfo.getProperytMappingName("PRICE"))) == false
                                    || BigDecimalUtil.equals(billentry.getBigDecimal("priceandtax"),
                                    (BigDecimal) result.get(amountInfo.getProperytMappingName("PRICEANDTAX"))) == false) {
                                String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“单价”和“含税单价”计算不正确。", "BillAmountValidator_6", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), i + 1, materialmasterid.get("name"), materialmasterid.get("number"));
                                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                            }
                        }
                        // 金额、价税合计计算不正确
                        if (BigDecimalUtil.equals(billentry.getBigDecimal("amount"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("AMOUNT"))) == false
                                || BigDecimalUtil.equals(billentry.getBigDecimal("taxamount"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("TAXAMOUNT"))) == false
                                || BigDecimalUtil.equals(billentry.getBigDecimal("amountandtax"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("AMOUNTANDTAX"))) == false) {
                            // For tax-inclusive bills, only the ischeckhastaxerror flag can raise
                            // this error. For other bills, only ischecknotaxerror can, so a
                            // mismatch is silently ignored when the relevant flag is off.
                            if (Boolean.TRUE.equals(bill.getBoolean("istax"))) {
                                // 含税时检查
                                if ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKHASTAXERROR))) {
                                    String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，含税时“金额”和“价税合计”计算不正确。", "BillAmountValidator_7", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), i + 1, materialmasterid.get("name"), materialmasterid.get("number"));
                                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                                }
                            } else if ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKNOTAXERROR))) {
                                // 不含税时检查
                                String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，不含税时“金额”和“价税合计”计算不正确。", "BillAmountValidator_8", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), i + 1, materialmasterid.get("name"), materialmasterid.get("number"));
                                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                            }
                        }
                        // 本位币金额、本位币价税合计计算不正确
                        if ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKCURRENCYERROR))) {
                            // Compares the three base-currency fields, which the recalculation
                            // derives through the exchange rate and the currency precision.
                            if (BigDecimalUtil.equals(billentry.getBigDecimal("curamount"),
                                    (BigDecimal) result.get(amountInfo.getProperytMappingName("CURAMOUNT"))) == false
                                    || BigDecimalUtil.equals(billentry.getBigDecimal("curtaxamount"),
                                    (BigDecimal) result.get(amountInfo.getProperytMappingName("CURTAXAMOUNT"))) == false
                                    || BigDecimalUtil.equals(billentry.getBigDecimal("curamountandtax"),
                                    (BigDecimal) result.get(amountInfo.getProperytMappingName("CURAMOUNTANDTAX"))) == false) {
                                String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“金额”和“价税合计”的本位币计算不正确。", "BillAmountValidator_9", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo), i + 1, materialmasterid.get("name"), materialmasterid.get("number"));
                                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                            }
                        }
                        // Totals add the stored row values, not the recomputed ones, and null
                        // values are skipped. Summing happens whether or not any check flag is
                        // set.
                        if (billentry.getBigDecimal("amount") != null) {
                            totalAmount = totalAmount.add(billentry.getBigDecimal("amount"));
                        }
                        if (billentry.getBigDecimal("taxamount") != null) {
                            totalTaxAmount = totalTaxAmount.add(billentry.getBigDecimal("taxamount"));
                        }
                        if (billentry.getBigDecimal("amountandtax") != null) {
                            totalAllAmount = totalAllAmount.add(billentry.getBigDecimal("amountandtax"));
                        }

                        // 数量、金额、税额、折扣额、价税合计的方向需一致
                        if ((StatusEnum.AUDIT.getValue().equals(billStatus)
                                || StatusEnum.SUBMIT.getValue().equals(billStatus))
                                && "true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKAMOUNTDIRECTION))) {
                            // The rule is applied only when all five values are present; a row
                            // with any of them null is not checked.
                            if (qty != null && taxAmount != null && discountAmount != null && amount != null && amountAndTax != null) {
                                // The error is raised when at least one value is negative and at
                                // least one is positive; zeros count for neither side. Qty -2 with
                                // amount 100 fails, while qty -2, amount -100 and tax 0 passes.
                                if ((qty.compareTo(BigDecimal.ZERO) < 0
                                        || taxAmount.compareTo(BigDecimal.ZERO) < 0
                                        || discountAmount.compareTo(BigDecimal.ZERO) < 0
                                        || amount.compareTo(BigDecimal.ZERO) < 0
                                        || amountAndTax.compareTo(BigDecimal.ZERO) < 0)
                                        &&
                                        (qty.compareTo(BigDecimal.ZERO) > 0
                                                || taxAmount.compareTo(BigDecimal.ZERO) > 0
                                                || discountAmount.compareTo(BigDecimal.ZERO) > 0
                                                || amount.compareTo(BigDecimal.ZERO) > 0
                                                || amountAndTax.compareTo(BigDecimal.ZERO) > 0)) {
                                    String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：“数量”、“金额”、“税额”、“折扣额”、“价税合计”的方向需一致。", "BillAmountValidator_10", "mpscmm-mspur", new Object[0]), bill.get(billNo), i+1);
                                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                                }
                            }
                        }
                    }
                }
            }
            // 检查单据头的金额或价税合计不正确
            if ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKTOTALERROR))) {
                // Row sums are rounded HALF_UP to the settlement precision before the comparison.
                // With precision 2, a sum of 10.005 becomes 10.01, which must then equal the
                // header value.
                totalAmount = totalAmount.setScale(settleAmtPrecision, RoundingMode.HALF_UP);
                totalTaxAmount = totalTaxAmount.setScale(settleAmtPrecision, RoundingMode.HALF_UP);
                totalAllAmount = totalAllAmount.setScale(settleAmtPrecision, RoundingMode.HALF_UP);
                // A mismatch in any of the three header totals gives a single message for the
                // bill.
                if (BigDecimalUtil.equals(bill.getBigDecimal("totalamount"), totalAmount) == false
                        || BigDecimalUtil.equals(bill.getBigDecimal("totaltaxamount"), totalTaxAmount) == false
                        || BigDecimalUtil.equals(bill.getBigDecimal("totalallamount"), totalAllAmount) == false) {
                    String tipMsg = String.format(ResManager.loadKDString("%1$s，单据头的金额或价税合计不正确。", "BillAmountValidator_11", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(billNo));
                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                }
            }
        }
    }
}
