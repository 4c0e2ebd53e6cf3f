/*
 * Checks the discount fields of each row in a bill's "billentry" collection and adds an
 * error-level message for each rule a row breaks. preparePropertys names the header and row fields
 * the checks read, and validate then walks every bill in dataEntities and every row in it. The
 * bill's "istax" flag decides whether prices are compared through "priceandtax" or "price". The
 * rules are independent, so one row can collect several messages, and a failing row does not stop
 * the checks on later rows or bills.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.enums.DiscountTypeEnum;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * Runs as a platform validator, so the host framework calls preparePropertys before validate and
 * collects the messages added here.
 */
public class DiscountValidator extends AbstractValidator {
    @Override
    public Set<String> preparePropertys() {
        // Starts from the parent's property set and makes a new one only when CommonUtils.isNull
        // flags it, so any parent entries are kept.
        Set<String> set = super.preparePropertys();
        if (CommonUtils.isNull(set))
        {
            set = new HashSet<>();
        }
        // These are the header and row fields that validate compares; each is added once because
        // the result is a set.
        set.add("istax");
        set.add("discountrate");
        set.add("discounttype");
        set.add("priceandtax");
        set.add("price");
        set.add("ispresent");
        set.add("discountamount");
        set.add("amountandtax");
        return set;
    }

    @Override
    public void validate() {
        // Each ExtendedDataEntity holds one bill, and addMessage ties every error to that entity.
        for(ExtendedDataEntity extend : dataEntities) {
            DynamicObject bill = extend.getDataEntity();
            // Read once per bill, so the tax choice below applies to every row of the bill.
            Boolean istax = bill.getBoolean("istax");
            String billNo = bill.getString("billno");
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
            // A bill whose entry collection is null or empty gets no messages.
            if (entrys != null && entrys.size() > 0) {
                for (int i = 0; i < entrys.size(); i++) {
                    DynamicObject entry = entrys.get(i);
                    BigDecimal disCountRate = entry.getBigDecimal("discountrate");
                    String disCountType = entry.getString("discounttype");
                    Boolean ispresent = entry.getBoolean("ispresent");
                    // A row with no discount type skips every check below, including the gift and
                    // discount-amount checks.
                    if (disCountType != null) {
                        // Boolean.TRUE.equals treats a null flag as false, so such a bill uses the
                        // "price" branch below.
                        if (Boolean.TRUE.equals(istax)) {
                            // For unit and fixed discounts, the rate field holds an amount, so it
                            // may not exceed the tax-inclusive unit price. For example, a price of
                            // 10.00 with a rate of 10 passes, because only a strictly greater
                            // value fails, while a rate of 12 fails.
                            if (entry.getString("discounttype").equals(DiscountTypeEnum.UNITDIS.getValue())
                                    || entry.getString("discounttype").equals(DiscountTypeEnum.FIXEDDIS.getValue())) {
                                BigDecimal priceAndTax = entry.getBigDecimal("priceandtax");
                                if (disCountRate.compareTo(priceAndTax) > 0) {
                                    // The row is reported as i + 1, so the first row of the
                                    // collection shows as row 1.
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“单位折扣（率）”不能大于“含税单价”。","DiscountTypeValidator_0", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                            }
                        }
                        else if (entry.getString("discounttype").equals(DiscountTypeEnum.UNITDIS.getValue())
                                || entry.getString("discounttype").equals(DiscountTypeEnum.FIXEDDIS.getValue())) {
                            BigDecimal price = entry.getBigDecimal("price");
                            if (disCountRate.compareTo(price) > 0) {
                                String tip = String.format(
                                        ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“单位折扣（率）”不能大于“单价”。","DiscountTypeValidator_5", "mpscmm-msbd-opvalidate",new Object[0]),
                                        billNo, i + 1
                                );
                                addMessage(extend, tip, ErrorLevel.Error);
                            }
                        }
                        // A percentage rate must lie in 0 to 100 inclusive. 100 passes, 100.01
                        // fails the first test and -1 fails the second. Because of the else-if, a
                        // row gets at most one of these two messages.
                        if (entry.getString("discounttype").equals(DiscountTypeEnum.DISRATE.getValue())) {
                            if (disCountRate.compareTo(BigDecimalUtil.HUNDRED) > 0) {
                                String tip = String.format(
                                        ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“单位折扣(率)”不能大于100%3$s。","DiscountTypeValidator_10", "mpscmm-msbd-opvalidate",new Object[0]),
                                        billNo, i + 1,"%"
                                );
                                addMessage(extend, tip, ErrorLevel.Error);
                            } else if (disCountRate.compareTo(BigDecimal.ZERO) < 0) {
                                String tip = String.format(
                                        ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“单位折扣(率)”不能小于0。","DiscountTypeValidator_11", "mpscmm-msbd-opvalidate",new Object[0]),
                                        billNo, i + 1
                                );
                                addMessage(extend, tip, ErrorLevel.Error);
                            }
                        }
                        // With discount type "none", any rate that BigDecimalUtil.isNotBlank
                        // reports as having a value is an error.
                        if (entry.getString("discounttype").equals(DiscountTypeEnum.NULL.getValue()) && BigDecimalUtil.isNotBlank(disCountRate)) {
                            String tip = String.format(
                                    ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“折扣方式”为“无”，“单位折扣(率)”不能有值。","DiscountTypeValidator_12", "mpscmm-msbd-opvalidate",new Object[0]),
                                    billNo, i + 1
                            );
                            addMessage(extend, tip, ErrorLevel.Error);
                        }
                        // The gift rules apply only when "ispresent" is true, and the tax flag
                        // again picks the price field they test.
                        if (Boolean.TRUE.equals(istax)) {
                            BigDecimal priceAndTax = entry.getBigDecimal("priceandtax");
                            if (Boolean.TRUE.equals(ispresent)) {
                                // A zero price requires discount type "none" and a zero rate. A
                                // non-zero price requires the rate type with a rate of exactly
                                // 100. For example, priceandtax 5 with type DISRATE and rate 100
                                // passes. priceandtax 5 with a unit discount of 5 fails both the
                                // type rule and the rate rule, so it gets two messages.
                                if (priceAndTax.compareTo(BigDecimal.ZERO) == 0 && !disCountType.equals(DiscountTypeEnum.NULL.getValue())) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“含税单价”为0时，“折扣方式”必须为无。","DiscountTypeValidator_1", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                                if (priceAndTax.compareTo(BigDecimal.ZERO) != 0 && !disCountType.equals(DiscountTypeEnum.DISRATE.getValue())) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“含税单价”不为0时，“折扣方式”必须为折扣率。","DiscountTypeValidator_2", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                                // This rule and the type rule above can both fire on the same
                                // zero-price row.
                                if (priceAndTax.compareTo(BigDecimal.ZERO) == 0
                                        && disCountRate.compareTo(BigDecimal.ZERO) != 0 ) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“含税单价”为0时，“单位折扣(率)”必须为0。","DiscountTypeValidator_3", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                                // compareTo ignores scale, so a rate of 100.00 counts as exactly
                                // 100 here.
                                if (priceAndTax.compareTo(BigDecimal.ZERO) != 0 && disCountRate.compareTo(BigDecimalUtil.HUNDRED) != 0) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“含税单价”不为0时，“单位折扣(率)”必须为100。","DiscountTypeValidator_4", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                            }
                        } else {
                            // These are the same four gift rules as above, tested against the
                            // price without tax for bills that are not tax-inclusive.
                            BigDecimal price = entry.getBigDecimal("price");
                            if (Boolean.TRUE.equals(ispresent)) {
                                if (price.compareTo(BigDecimal.ZERO) == 0 && !disCountType.equals(DiscountTypeEnum.NULL.getValue())) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“单价”为0时，“折扣方式”必须为无。","DiscountTypeValidator_6", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                                if (price.compareTo(BigDecimal.ZERO) != 0 && !disCountType.equals(DiscountTypeEnum.DISRATE.getValue())) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“单价”不为0时，“折扣方式”必须为折扣率。","DiscountTypeValidator_7", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                                if (price.compareTo(BigDecimal.ZERO) == 0
                                        && disCountRate.compareTo(BigDecimal.ZERO) != 0) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“单价”为0时，“单位折扣(率)”必须为0。","DiscountTypeValidator_8", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                                if ( price.compareTo(BigDecimal.ZERO) != 0
                                        && disCountRate.compareTo(BigDecimalUtil.HUNDRED) != 0) {
                                    String tip = String.format(
                                            ResManager.loadKDString("%1$s,“物料明细”第%2$s行：“赠品”为是，“单价”不为0时，“单位折扣(率)”必须为100。","DiscountTypeValidator_9", "mpscmm-msbd-opvalidate",new Object[0]),
                                            billNo, i + 1
                                    );
                                    addMessage(extend, tip, ErrorLevel.Error);
                                }
                            }
                        }
                        // This check runs whatever the tax flag is. Its message gives only the row
                        // number, not the bill number.
                        BigDecimal discountamount = entry.getBigDecimal("discountamount");
                        BigDecimal amountandtax = entry.getBigDecimal("amountandtax");
                        // A row is skipped when either amount is null. Otherwise a non-gift row
                        // fails when its discount is positive while its total with tax is zero.
                        // For example, a discount amount of 3 with a total of 0 fails.
                        if (discountamount != null && amountandtax != null && !ispresent
                                && discountamount.compareTo(BigDecimal.ZERO) > 0
                                && amountandtax.compareTo(BigDecimal.ZERO) == 0) {
                            String tip = String.format(
                                    ResManager.loadKDString("“物料明细”第%1$s行：折扣额不为0但价税合计为0，请重新编辑或勾选为“赠品”。","IsPresentValidator_0", "mpscmm-msbd-opvalidate",new Object[0]),
                                    i + 1
                            );
                            // Messages accumulate on the entity and the loops go on, so one run
                            // reports every failing row of every bill.
                            addMessage(extend, tip, ErrorLevel.Error);
                        }
                    }
                }
            }
        }
    }
}
