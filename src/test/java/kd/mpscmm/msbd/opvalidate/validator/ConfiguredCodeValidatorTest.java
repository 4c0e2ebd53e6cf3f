/*
 * Checks ConfiguredCodeValidator: a configured material must have a configured code when the
 * must-input check is on, and a row's code must belong to the row's material. setUp makes material
 * 700 configured and gives only row 1 a code of that material.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.SaveServiceHelper;

public class ConfiguredCodeValidatorTest extends ValidatorTestBase {

    @BeforeEach
    public void setUp() {
        // Value "2" makes material 700 a configured part, as the messages show.
        ref(700L, "bd_material").set("configproperties", "2");
        row(0).set("configuredcode",
                object("bd_configuredcode", "id", 1L, "number", "CFG-01", "material", ref(700L, "bd_material")));
    }

    @Test
    public void configuredPartNeedsConfiguredCodeOnSubmit() {
        // Without ischeckmustinput, a missing code is not reported.
        assertMessages(validate(new ConfiguredCodeValidator(), "submit", null, bill));
        String customparameter = "{\"ischeckmustinput\":\"true\"}";
        assertMessages(validate(new ConfiguredCodeValidator(), "submit", customparameter, bill),
                "“物料明细”第2行：物料“M-001”的配置属性是配置件，请录入配置号");
        // The same flag passed in the validation map under PARA_ISCHECKMUSTINPUT as a Boolean also
        // works.
        Map<String, Object> validation = new HashMap<>();
        validation.put(ConfiguredCodeValidator.PARA_ISCHECKMUSTINPUT, true);
        assertMessages(validate(new ConfiguredCodeValidator(), "submit", validation, new OperateOption(), bill),
                "第2行：物料“M-001”的配置属性是配置件");
        // A save of a bill in status "A" skips the check.
        bill.set("billstatus", "A");
        assertMessages(validate(new ConfiguredCodeValidator(), "save", customparameter, bill));
    }

    @Test
    public void configuredCodeMustBelongToMaterial() {
        // CFG-02 belongs to material 701, so row 2's material does not match it.
        row(1).set("configuredcode",
                object("bd_configuredcode", "id", 2L, "number", "CFG-02", "material", object("bd_material", "id", 701L)));
        assertMessages(validate(new ConfiguredCodeValidator(), "submit", null, bill),
                "第2行：物料“M-001”和配置号“CFG-02”不匹配");
    }

    @Test
    public void unloadedMaterialAndConfiguredCodeAreReadFromCache() {
        // 引用只带主键：物料的配置属性、配置号的物料从缓存读取
        DynamicObject master = new DynamicObject(new DynamicObjectType("bd_material"));
        master.set("id", 700L);
        DynamicObject code = new DynamicObject(new DynamicObjectType("bd_configuredcode"));
        code.set("id", 2L);
        SaveServiceHelper.save(new DynamicObject[] { object("bd_configuredcode", "id", 2L, "number", "CFG-02",
                "material", object("bd_material", "id", 701L)) });
        // The row material is a purchase record 711 whose masterid carries only id 700. Row 2 also
        // uses the stored CFG-02, which carries only its id.
        row(0).set("material", object("bd_materialpurchaseinfo", "id", 711L, "masterid", master));
        row(0).set("configuredcode", null);
        row(1).set("material", row(0).get("material"));
        row(1).set("configuredcode", code);
        assertMessages(validate(new ConfiguredCodeValidator(), "submit", "{\"ischeckmustinput\":\"true\"}", bill),
                "第1行：物料“M-001”的配置属性是配置件", "第2行：物料“M-001”和配置号“CFG-02”不匹配");
    }
}
