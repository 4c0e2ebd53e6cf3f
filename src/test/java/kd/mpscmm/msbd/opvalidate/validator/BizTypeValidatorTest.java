/*
 * Checks BizTypeValidator on the shared bill: that a bill type is present, that the bill type and
 * the business type match the form, and that the business type is allowed by the bill-type
 * parameter of the form. It also checks each row's line type, its service attribute and the
 * material against it, and that an amount-based line has a positive total.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.addBaseDataRow;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.servicehelper.SaveServiceHelper;

public class BizTypeValidatorTest extends ValidatorTestBase {

    private List<String> run(String customparameter) {
        return validate(new BizTypeValidator(), "submit", customparameter, bill);
    }

    @Test
    public void billTypeIsRequired() {
        assertMessages(run(null));
        bill.set("billtype", null);
        assertMessages(run(null), "单据类型不能为空");
    }

    @Test
    public void bizTypeAndBillTypeMustMatchForm() {
        // A missing business type is reported on its own. A bill type whose billformid is
        // sm_salorder does not match this bill's form.
        bill.set("biztype", null);
        assertMessages(run(null), "业务类型不能为空");
        bill.set("biztype", ref(500L, "bd_biztype"));
        bill.set("billtype", object("bos_billtype", "id", 401L, "billformid", "sm_salorder"));
        assertMessages(run(null), "单据类型与单据实体不匹配");
    }

    @Test
    public void bizTypeMustBeAllowedByBillTypeParameter() {
        // Business type 501 is not allowed by the bill type's parameter, so it is rejected.
        DynamicObject otherBizType = object("bd_biztype", "id", 501L);
        bill.set("biztype", otherBizType);
        assertMessages(run(null), "业务类型与单据类型不匹配");
        // 销售单据与其他单据：各自的单据类型参数，未设置参数时不限制
        MetadataDao.save("conm_purcontract", MetaCategory.Entity,
                new EntityMetadata(new BillEntity("conm_billtypeparam")));
        // Parameters 402 and 403 each allow only business type 500.
        DynamicObject salParam = object("sm_billtypeparam", "id", 402L);
        DynamicObject conmParam = object("conm_billtypeparam", "id", 403L);
        addBaseDataRow(salParam, "biztypes", 500L);
        addBaseDataRow(conmParam, "biztypes", 500L);
        // Bill types 402 and 403 point to the two forms, and conm_purcontract gets an entity
        // object.
        SaveServiceHelper.save(new DynamicObject[] { salParam, conmParam,
            object("bos_billtype", "id", 402L, "billformid", "sm_salorder"),
            object("bos_billtype", "id", 403L, "billformid", "conm_purcontract"),
            object("bos_entityobject", "id", "conm_purcontract", "dentityid", "conm_purcontract") });
        for (String formId : new String[] { "sm_salorder", "conm_purcontract" }) {
            DynamicObject billType = ref(formId.startsWith("sm_") ? 402L : 403L, "bos_billtype");
            // Builds a new bill for each form, so it carries only the bill type and the business
            // type. Type 501 is rejected and type 500 passes.
            bill = object(formId, "billtype", billType, "biztype", otherBizType);
            assertMessages(run(null), "业务类型与单据类型不匹配");
            bill.set("biztype", ref(500L, "bd_biztype"));
            assertMessages(run(null));
        }
        // After the metadata is switched to conm_other, business type 501 passes on the
        // conm_purcontract bill.
        MetadataDao.save("conm_purcontract", MetaCategory.Entity, new EntityMetadata(new BillEntity("conm_other")));
        bill.set("biztype", otherBizType);
        assertMessages(run(null));
    }

    @Test
    public void lineTypeAndItsServiceAttribute() {
        row(0).set("linetype", null);
        // The line type carries only id 600 and is not loaded, so its service attribute is
        // reported as not referenced.
        DynamicObject unloaded = new DynamicObject(new DynamicObjectType("bd_linetype"));
        unloaded.set("id", 600L);
        row(1).set("linetype", unloaded);
        assertMessages(run(null), "第1行：行类型不能为空", "第2行：行类型的业务属性没有被引用");
        row(0).set("linetype", object("bd_linetype", "id", 600L, "serviceattribute", null));
        // Line type 600 has no service attribute. Line type 601 is not one of the line types of
        // business type 500.
        row(1).set("linetype", object("bd_linetype", "id", 601L, "serviceattribute", ref(900L, "bd_serviceattribute")));
        assertMessages(run(null), "第1行：行类型的业务属性不能为空", "第2行：行类型与当前单据的业务类型不匹配");
    }

    @Test
    public void materialMustMatchLineTypeServiceAttribute() {
        row(0).set("material", null);
        // 物料字段直接引用物料主档
        row(1).set("material", ref(700L, "bd_material"));
        DynamicObject expense = object("bd_serviceattribute", "id", 901L, "number", "3001");
        DynamicObject service = object("bd_serviceattribute", "id", 902L, "number", "2001");
        // Adds line types 601 and 602 to business type 500, so only the material check is left for
        // row 2.
        addBaseDataRow(ref(500L, "bd_biztype"), "linetypes", 601L);
        addBaseDataRow(ref(500L, "bd_biztype"), "linetypes", 602L);
        row(1).set("linetype", object("bd_linetype", "id", 602L, "serviceattribute", service));
        assertMessages(run(null), "第1行：物料不能为空", "第2行：行类型与物料的业务属性不匹配");
        // ischeckmatematchlinetype "false" turns off the material check, but the empty-material
        // check still runs.
        assertMessages(run("{\"ischeckmatematchlinetype\":\"false\"}"), "第1行：物料不能为空");
        // Line type 601 with attribute 3001 passes for material 700.
        row(1).set("linetype", object("bd_linetype", "id", 601L, "serviceattribute", expense));
        assertMessages(run(null), "第1行：物料不能为空");
    }

    @Test
    public void amountBasedLineTypeNeedsPositiveAmount() {
        // Line type 600 gets controlcriterion "1", and row 2's zero total is reported. With
        // billstatus "A", the check does not run.
        ref(600L, "bd_linetype").set("controlcriterion", "1");
        row(1).set("amountandtax", BigDecimal.ZERO);
        assertMessages(run(null), "第2行：行类型为金额基准时价税合计必须大于0");
        bill.set("billstatus", "A");
        assertMessages(run(null));
    }
}
