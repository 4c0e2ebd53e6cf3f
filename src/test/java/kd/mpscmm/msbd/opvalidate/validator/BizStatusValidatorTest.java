/*
 * Checks BizStatusValidator against the status fields of the shared bill for each operation key:
 * save, submit, delete, unaudit, bizclose, bizunclose and the row operations. run sends only the
 * key. runOnRow2 also passes a list selection, so the row operations check only the entry row
 * whose primary key is 2.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class BizStatusValidatorTest extends ValidatorTestBase {

    private List<String> run(String operateKey) {
        return validate(new BizStatusValidator(), operateKey, null, bill);
    }

    /**
     * 列表上选中第2行执行行操作
     */
    private List<String> runOnRow2(String operateKey) {
        OperateOption option = new OperateOption();
        // Row 2 is selected through "bos_listselectedrowcollection", which names the billentry
        // entry and primary key 2.
        option.setVariableValue("bos_listselectedrowcollection",
                "[{\"entryEntityKey\":\"billentry\",\"entryPrimaryKeyValue\":2}]");
        // This overload takes an empty validation map and the option that carries the selection.
        return validate(new BizStatusValidator(), operateKey, new HashMap<>(), option, bill);
    }

    private void setRow2(String rowCloseStatus, String rowTerminateStatus) {
        row(1).set("rowclosestatus", rowCloseStatus);
        row(1).set("rowterminatestatus", rowTerminateStatus);
    }

    @Test
    public void saveChecksStatusFieldsOfAuditedBill() {
        // An audited bill that has an auditor and an audit date passes save.
        bill.set("billstatus", "C");
        bill.set("auditor", ref(10L, "bos_user"));
        bill.set("auditdate", Date.valueOf("2026-12-01"));
        assertMessages(run("save"));
        // Setting close, cancel and change status to "B" makes the person and date of each one
        // required, which gives six messages.
        bill.set("closestatus", "B");
        bill.set("cancelstatus", "B");
        bill.set("changestatus", "B");
        assertMessages(run("save"), "关闭人不能为空", "关闭日期不能为空", "作废人不能为空", "作废日期不能为空", "变更人不能为空",
                "变更日期不能为空");
        // Close status "A" with a closer set is an error of its own. Clearing the auditor of a
        // bill with status "C" also reports the missing auditor.
        bill.set("closestatus", "A");
        bill.set("closer", ref(10L, "bos_user"));
        bill.set("auditor", null);
        assertMessages(run("save"), "关闭状态为正常，关闭人应为空", "作废人不能为空", "作废日期不能为空", "变更人不能为空",
                "变更日期不能为空", "审核人不能为空");
    }

    @Test
    public void submitAndDeleteOfCancelledBill() {
        assertMessages(run("submit"));
        bill.set("cancelstatus", "B");
        // A cancelled bill cannot be submitted or deleted.
        assertMessages(run("submit"), "只有未作废的数据才能提交");
        assertMessages(run("delete"), "只能删除未作废的数据");
    }

    @Test
    public void unauditAndUncloseFollowCloseStatus() {
        // The bill's own close status blocks bizunclose. After "B", unaudit is blocked and
        // bizunclose passes.
        assertMessages(run("bizunclose"), "关闭状态必须为已关闭才能反关闭");
        bill.set("closestatus", "B");
        assertMessages(run("unaudit"), "关闭状态必须为正常才能反审核");
        assertMessages(run("bizunclose"));
    }

    @Test
    public void bizcloseNeedsOpenAuditedBill() {
        // The base bill is not in status "C", so bizclose fails until the status is changed.
        assertMessages(run("bizclose"), "单据状态必须为已审核才能关闭");
        bill.set("billstatus", "C");
        assertMessages(run("bizclose"));
        bill.set("closestatus", "B");
        assertMessages(run("bizclose"), "关闭状态必须为正常才能关闭");
    }

    @Test
    public void rowterminateChecksSelectedRow() {
        assertMessages(runOnRow2("rowterminate"));
        // The row close status is checked first, then the row terminate status. A closed bill gets
        // its own message.
        setRow2("B", "A");
        assertMessages(runOnRow2("rowterminate"), "“物料明细”第2行：关闭状态必须是正常才能终止");
        setRow2("B", "B");
        assertMessages(runOnRow2("rowterminate"), "第2行：终止状态必须是正常才能终止");
        bill.set("closestatus", "B");
        assertMessages(runOnRow2("rowterminate"), "已关闭的单据无法执行行终止操作");
    }

    @Test
    public void rowunterminateChecksSelectedRow() {
        // rowunterminate needs row 2 terminated and open, and the bill open.
        assertMessages(runOnRow2("rowunterminate"), "第2行：终止状态必须是终止才能反终止");
        setRow2("B", "B");
        assertMessages(runOnRow2("rowunterminate"), "第2行：关闭状态必须是正常才能反终止");
        bill.set("closestatus", "B");
        assertMessages(runOnRow2("rowunterminate"), "已关闭的单据无法执行行反终止操作");
    }

    @Test
    public void rowuncloseChecksSelectedRow() {
        // rowunclose needs row 2 closed and the bill open. When row 2 is closed but not
        // terminated, the operation passes.
        assertMessages(runOnRow2("rowunclose"), "第2行：关闭状态必须是关闭才能反关闭");
        setRow2("B", "A");
        assertMessages(runOnRow2("rowunclose"));
        bill.set("closestatus", "B");
        assertMessages(runOnRow2("rowunclose"), "已关闭的单据无法执行行反关闭操作");
    }
}
