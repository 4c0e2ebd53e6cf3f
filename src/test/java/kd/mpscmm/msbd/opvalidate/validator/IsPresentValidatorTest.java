/*
 * Checks IsPresentValidator: a row that is not a gift and has a non-zero discount but a zero total
 * is reported unless it is marked as a gift. On the change forms listed, rows of a given change
 * type are skipped.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class IsPresentValidatorTest extends ValidatorTestBase {

    private static final String MESSAGE = "第1行：折扣额不为0但价税合计为0，请重新编辑或勾选为“赠品”";

    /**
     * 变更单据：一行折扣额不为0、价税合计为0的非赠品
     */
    private static List<String> runOnChangeBill(String formId, String changeTypeKey, String changeType) {
        DynamicObject changeBill = object(formId);
        changeBill.getDynamicObjectCollection("billentry").add(object("billentry", "discountamount", BigDecimal.TEN,
                "amountandtax", BigDecimal.ZERO, "ispresent", false, changeTypeKey, changeType));
        return validate(new IsPresentValidator(), "submit", null, changeBill);
    }

    @Test
    public void discountWithZeroTotalMustBeGift() {
        assertMessages(validate(new IsPresentValidator(), "submit", null, bill));
        row(1).set("amountandtax", BigDecimal.ZERO);
        assertMessages(validate(new IsPresentValidator(), "submit", null, bill), "第2行：折扣额不为0但价税合计为0");
        row(1).set("ispresent", true);
        assertMessages(validate(new IsPresentValidator(), "submit", null, bill));
    }

    @Test
    public void changeBillsSkipChangedRows() {
        // Each entry gives a form, its change-type field and a value that is skipped.
        String[][] skipped = { { "conm_xpurcontract", "billentrychangetype", "C" },
            { "pm_xpurorderbill", "entrychangetype", "B" }, { "sm_xsalorder", "entrychangetype", "C" },
            { "pm_xspurorderbill", "entrychangetype", "C" } };
        for (String[] change : skipped) {
            assertMessages(runOnChangeBill(change[0], change[1], change[2]));
        }
        // Change type "B" is not skipped on sm_xssalorder, and "C" on pm_purorderbill is still
        // checked.
        assertMessages(runOnChangeBill("sm_xssalorder", "entrychangetype", "B"), MESSAGE);
        assertMessages(runOnChangeBill("pm_purorderbill", "entrychangetype", "C"), MESSAGE);
    }
}
