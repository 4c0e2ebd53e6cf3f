/*
 * Checks MaterialValidator on the submit operation against the base class's fresh purchase order.
 * The untouched order gives no messages. Each test then edits entry rows, and expects one message
 * for each row that breaks a material rule, matched as regex fragments in row order.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class MaterialValidatorTest extends ValidatorTestBase {

    @Test
    public void rowNeedsMaterialOrMaterialGroup() {
        // The untouched bill must pass first. Only after the entry at index 1 loses its material
        // does the check fire, and it reports that entry as row 2 because messages count rows from
        // 1.
        assertMessages(validate(new MaterialValidator(), "submit", null, bill));
        row(1).set("material", null);
        assertMessages(validate(new MaterialValidator(), "submit", null, bill), "“物料明细”第2行：物料不能为空");
    }

    @Test
    public void disposableMaterialAndMaterialGroupNeedName() {
        // Row 1 names its disposable material and row 2 uses a material group with no name set. So
        // the first pass expects only row 2's message.
        ref(700L, "bd_material").set("isdisposable", true);
        row(0).set("materialname", "定制螺丝");
        row(1).set("material", null);
        row(1).set("materialgroup", object("bd_materialgroup", "id", 1L));
        assertMessages(validate(new MaterialValidator(), "submit", null, bill), "第2行：物料分类的物料名称不允许为空");
        // A single space must count as an empty name. With row 2 now named, only row 1 is
        // reported, the reverse of the pass before.
        row(0).set("materialname", " ");
        row(1).set("materialname", "紧固件");
        assertMessages(validate(new MaterialValidator(), "submit", null, bill), "第1行：品类物料的物料名称不允许为空");
    }
}
