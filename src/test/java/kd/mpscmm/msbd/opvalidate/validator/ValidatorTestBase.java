/*
 * Gives every validator test its own bill: before each test the base data is saved again and a new
 * purchase order is built. row reads that order's entry rows, and assertMessages compares a
 * validator's message list with regex fragments.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample;

/**
 * 校验器测试：每个测试前重存基础资料，新建一张正确的采购订单
 */
public abstract class ValidatorTestBase {

    /**
     * Rebuilt before every test, so edits one test makes to its rows never reach the next test.
     */
    protected DynamicObject bill;

    @BeforeEach
    public void setUpBill() {
        PurOrderValidateExample.saveBaseData();
        bill = PurOrderValidateExample.newPurOrder();
    }

    protected DynamicObject row(int index) {
        // The index is zero-based, so row(1) is the entry that messages call row 2. An index past
        // the last row fails instead of returning null.
        return bill.getDynamicObjectCollection("billentry").get(index);
    }

    /**
     * 校验信息依次含有各正则片段，且条数相同
     */
    public static void assertMessages(List<String> messages, String... patterns) {
        // The count is checked first, so passing no patterns asserts that there are no messages at
        // all. messages::toString builds the failure text only when an assertion fails.
        assertEquals(patterns.length, messages.size(), messages::toString);
        for (int i = 0; i < patterns.length; i++) {
            // find() is used, not matches(), so a pattern need only occur somewhere in its
            // message. For example, "第2行：物料" matches text that starts with the entry name in
            // quotes.
            assertTrue(Pattern.compile(patterns[i]).matcher(messages.get(i)).find(), messages::toString);
        }
    }
}
