/*
 * Checks that BillCoreInfoValidator verifies org permission, operator-group isolation, the
 * operator group, the operator and the department, all for the org function set by the
 * customparameter or taken from the org's purchase and sale flags. setUp prepares a second group
 * (201, type XSZ, operator 301 who is user 10) and org 102 as a wrong department. isolate switches
 * isolation on for org 100. Tests then change the current user, the bill fields or the stored base
 * data and match the messages.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class BillCoreInfoValidatorTest extends ValidatorTestBase {

    private static final String PUR = "{\"orgfunction\":\"pur\"}";

    private static final String SAL = "{\"orgfunction\":\"sal\"}";

    @BeforeEach
    public void setUp() {
        // 销售组织视图：权限，销售组 201（其业务员 301 为用户 10）
        PermissionServiceHelper.grant(10L, "03", "pm", "pm_purorderbill", 100L);
        SystemParamServiceHelper.setAppParameter("pm", "03", 100L, "foperatorgroupisolate", false);
        // Org 102, numbered 2000, is not under org 100 and is used later as a wrong department.
        SaveServiceHelper.save(new DynamicObject[] {
            object("bd_operatorgroup", "id", 201L, "number", "XSZ-01", "operatorgrouptype", "XSZ", "org",
                    ref(100L, "bos_org")),
            object("bd_operator", "id", 301L, "operatornumber", "XSY-01", "operatorgrpid", 201L, "operatorid",
                    ref(10L, "bos_user")),
            object("bos_org", "id", 102L, "number", "2000") });
    }

    private List<String> run(String customparameter) {
        return validate(new BillCoreInfoValidator(), "submit", customparameter, bill);
    }

    /**
     * Sets isolation on for both "02" and "03", so either org function sees it.
     */
    private void isolate() {
        SystemParamServiceHelper.setAppParameter("pm", "02", 100L, "foperatorgroupisolate", true);
        SystemParamServiceHelper.setAppParameter("pm", "03", 100L, "foperatorgroupisolate", true);
    }

    @Test
    public void orgWithoutPermissionIsReported() {
        assertMessages(run(PUR));
        // User 11 gets no grant in this test, so the org has no usable permission for that user.
        UserServiceHelper.setCurrentUserId(11L);
        assertMessages(run(PUR), "业务组织没有使用权限");
    }

    @Test
    public void isolatedOrgNeedsOperator() {
        isolate();
        // With isolation on and no operator, the message names the operator role of the chosen
        // function.
        bill.set("operator", null);
        assertMessages(run(PUR), "当前采购组织已启用业务组隔离，请填写采购员");
        assertMessages(run(SAL), "当前销售组织已启用业务组隔离，请填写销售员");
    }

    @Test
    public void operatorGroupMustBeOfOrgAndType() {
        // The bill's own group CGZ-01 is rejected for sales, and group 201 (type XSZ) is rejected
        // for purchase.
        assertMessages(run(SAL), "销售组“CGZ-01”不是销售组织可用的销售组");
        bill.set("operatorgroup", ref(201L, "bd_operatorgroup"));
        assertMessages(run(PUR), "采购组“XSZ-01”不是采购组织可用的采购组");
        // Giving group 201 the purchase type is not enough: it now belongs to org 102, so it is
        // still rejected.
        ref(201L, "bd_operatorgroup").set("operatorgrouptype", "CGZ");
        ref(201L, "bd_operatorgroup").set("org", ref(102L, "bos_org"));
        assertMessages(run(PUR), "采购组“XSZ-01”不是采购组织可用的采购组");
    }

    @Test
    public void operatorMustBeValidInGroup() {
        ref(300L, "bd_operator").set("invalid", true);
        assertMessages(run(PUR), "采购员“CGY-01”不是采购组“CGZ-01”下可用的采购员");
        bill.set("operatorgroup", ref(201L, "bd_operatorgroup"));
        assertMessages(run(SAL), "销售员“CGY-01”不是销售组“XSZ-01”下可用的销售员");
    }

    @Test
    public void departmentMustBeUnderOrg() {
        bill.set("dept", ref(102L, "bos_org"));
        assertMessages(run(PUR), "采购部门“2000”不是采购组织“1000”下可用的采购部门");
        // Group 201 and operator 301 are set so that only the department error is left for sales.
        bill.set("operatorgroup", ref(201L, "bd_operatorgroup"));
        bill.set("operator", ref(301L, "bd_operator"));
        assertMessages(run(SAL), "销售部门“2000”不是销售组织“1000”下可用的销售部门");
        // ischeckdept "false" turns off the department check.
        assertMessages(run("{\"orgfunction\":\"sal\",\"ischeckdept\":\"false\"}"));
    }

    @Test
    public void isolatedGroupNeedsCurrentUserAsOperator() {
        isolate();
        // The default current user passes with isolation on. User 12, granted only under "02", has
        // the group CGZ-01 rejected.
        assertMessages(run(PUR));
        UserServiceHelper.setCurrentUserId(12L);
        PermissionServiceHelper.grant(12L, "02", "pm", "pm_purorderbill", 100L);
        assertMessages(run(PUR), "采购组“CGZ-01”不是采购组织可用的采购组");
    }

    @Test
    public void orgFunctionFollowsOrgWhenNotSet() {
        // With no orgfunction, org 100's flags decide. After fispurchase is cleared and fissale is
        // set, the same wrong department is reported as a sales department.
        bill.set("dept", ref(102L, "bos_org"));
        assertMessages(run(null), "采购部门“2000”");
        ref(100L, "bos_org").set("fispurchase", false);
        ref(100L, "bos_org").set("fissale", true);
        bill.set("operatorgroup", ref(201L, "bd_operatorgroup"));
        bill.set("operator", ref(301L, "bd_operator"));
        assertMessages(run(null), "销售部门“2000”");
    }
}
