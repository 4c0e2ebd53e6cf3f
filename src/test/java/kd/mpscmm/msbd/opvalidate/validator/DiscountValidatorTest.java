/*
 * Checks DiscountValidator on the shared bill for the discount rate limits, a unit discount
 * against the price, the gift rules, and a discount on a row whose total is zero. It compares with
 * the tax-included price on tax-included bills and with the price on tax-excluded bills.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DiscountValidatorTest extends ValidatorTestBase {

    /**
     * Takes name and value pairs, so propertyValues must have an even length.
     */
    private void setRow(int index, Object... propertyValues) {
        for (int i = 0; i < propertyValues.length; i += 2) {
            row(index).set((String) propertyValues[i], propertyValues[i + 1]);
        }
    }

    private List<String> run() {
        return validate(new DiscountValidator(), "submit", null, bill);
    }

    @Test
    public void discountRateMustBeWithinHundredPercent() {
        assertMessages(run());
        // A negative rate and a rate over 100 are each reported on their own row.
        setRow(0, "discounttype", "A", "discountrate", new BigDecimal("-5"));
        setRow(1, "discountrate", new BigDecimal("120"));
        assertMessages(run(), "CGDD-0001,“物料明细”第1行：“单位折扣\\(率\\)”不能小于0", "第2行：“单位折扣\\(率\\)”不能大于100%");
    }

    @Test
    public void unitDiscountMustNotExceedPrice() {
        // Type "B" with 114 exceeds the tax-included price, and type "NULL" must not have a rate.
        setRow(0, "discounttype", "B", "discountrate", new BigDecimal("114"));
        setRow(1, "discounttype", "NULL");
        assertMessages(run(), "第1行：“单位折扣（率）”不能大于“含税单价”", "第2行：“折扣方式”为“无”，“单位折扣\\(率\\)”不能有值");
        // On a tax-excluded bill, type "C" with 101 is compared with the price. Row 2's zero rate
        // clears its "NULL" error.
        bill.set("istax", false);
        setRow(0, "discounttype", "C", "discountrate", new BigDecimal("101"));
        setRow(1, "discountrate", BigDecimal.ZERO);
        assertMessages(run(), "第1行：“单位折扣（率）”不能大于“单价”");
    }

    @Test
    public void giftRules() {
        // Row 1 is a gift with a non-zero price and row 2 is a gift with zero prices. Each needs a
        // given discount type and rate, which gives four messages.
        setRow(0, "ispresent", true, "discountrate", BigDecimal.ZERO);
        setRow(1, "ispresent", true, "priceandtax", BigDecimal.ZERO, "price", BigDecimal.ZERO);
        assertMessages(run(), "第1行：“赠品”为是，“含税单价”不为0时，“折扣方式”必须为折扣率",
                "第1行：“赠品”为是，“含税单价”不为0时，“单位折扣\\(率\\)”必须为100", "第2行：“赠品”为是，“含税单价”为0时，“折扣方式”必须为无",
                "第2行：“赠品”为是，“含税单价”为0时，“单位折扣\\(率\\)”必须为0");
        bill.set("istax", false);
        assertMessages(run(), "第1行：“赠品”为是，“单价”不为0时，“折扣方式”必须为折扣率", "第1行：“赠品”为是，“单价”不为0时，“单位折扣\\(率\\)”必须为100",
                "第2行：“赠品”为是，“单价”为0时，“折扣方式”必须为无", "第2行：“赠品”为是，“单价”为0时，“单位折扣\\(率\\)”必须为0");
        // Type "A" with 100 for the priced gift, and type "NULL" with 0 for the free gift, pass.
        setRow(0, "discounttype", "A", "discountrate", new BigDecimal("100"));
        setRow(1, "discounttype", "NULL", "discountrate", BigDecimal.ZERO);
        assertMessages(run());
    }

    @Test
    public void discountWithZeroTotalMustBeGift() {
        // A zero total with a discount on a row that is not a gift is reported.
        setRow(1, "amountandtax", BigDecimal.ZERO);
        assertMessages(run(), "第2行：折扣额不为0但价税合计为0，请重新编辑或勾选为“赠品”");
    }
}
