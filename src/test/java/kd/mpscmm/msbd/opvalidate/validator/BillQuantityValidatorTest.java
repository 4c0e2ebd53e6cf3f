/*
 * Runs BillQuantityValidator for "submit" with QUANTITY_PARAMETER on the shared bill. It changes
 * row units and quantities, or the material's auxiliary-unit settings, and matches the per-row
 * messages that check quantity, base unit, base quantity, auxiliary unit and unit conversions
 * against material 700.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.QUANTITY_PARAMETER;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class BillQuantityValidatorTest extends ValidatorTestBase {

    private List<String> run() {
        return validate(new BillQuantityValidator(), "submit", QUANTITY_PARAMETER, bill);
    }

    @Test
    public void zeroQuantityIsReported() {
        assertMessages(run());
        row(0).set("qty", BigDecimal.ZERO);
        // The message includes the bill number, the entry name, the row and the material. The
        // brackets are escaped because the patterns are regular expressions.
        assertMessages(run(), "CGDD-0001，“物料明细”第1行：物料“螺丝\\(M-001\\)”,数量不能为空或0");
    }

    @Test
    public void baseUnitAndBaseQuantity() {
        // Row 1 gets unit 801, which is not the material's base unit, and row 2 loses its base
        // quantity. Each row gets its own message.
        row(0).set("baseunit", ref(801L, "bd_measureunits"));
        row(1).set("baseqty", null);
        assertMessages(run(), "第1行.*“基本单位”不是物料中设置的基本单位", "第2行.*“基本单位”和“基本数量”不允许为空");
        // Row 1 goes back to base unit 800 but its base quantity of 11 differs from its quantity.
        // Row 2's base quantity of 30 does not match the unit conversion.
        row(0).set("baseunit", ref(800L, "bd_measureunits"));
        row(0).set("baseqty", new BigDecimal("11"));
        row(1).set("baseqty", new BigDecimal("30"));
        assertMessages(run(), "第1行.*“计量单位”与“基本单位”相等但“数量”与“基本数量”不等", "第2行.*“计量单位”与“基本单位”换算结果不一致");
    }

    @Test
    public void unitWithoutConversionIsReported() {
        // Unit 802 is created with precision 0 and is not among the material's usable units.
        row(1).set("unit", object("bd_measureunits", "id", 802L, "precision", 0));
        assertMessages(run(), "第2行.*“计量单位”不在可用的计量单位范围内");
    }

    @Test
    public void auxiliaryUnitAndQuantity() {
        DynamicObject material = ref(700L, "bd_material");
        // The material gets auxiliary unit 801 and conversion direction "A".
        material.set("auxptyunit", ref(801L, "bd_measureunits"));
        material.set("unitconvertdir", "A");
        row(0).set("auxunit", ref(800L, "bd_measureunits"));
        row(0).set("auxqty", BigDecimal.ONE);
        row(1).set("auxunit", ref(801L, "bd_measureunits"));
        row(1).set("auxqty", new BigDecimal("2"));
        // Row 1's auxiliary unit 800 is not the material's. Row 2's auxiliary quantity of 2
        // passes, but 3 does not match the conversion.
        assertMessages(run(), "第1行.*“辅助单位”不是物料中设置的辅助单位");
        row(1).set("auxqty", new BigDecimal("3"));
        assertMessages(run(), "第1行.*“辅助单位”不是", "第2行.*“计量单位”与“辅助单位”换算结果不一致");
    }

    @Test
    public void mappedMaterialFieldIsLoaded() {
        BillQuantityValidator validator = new BillQuantityValidator();
        // The "material" key maps the material to field materialid, which must then be among the
        // fields to load.
        validator.setValidation(Collections.singletonMap("customparameter", "{\"material\":\"materialid\"}"));
        assertTrue(validator.preparePropertys().contains("materialid"));
    }

    @Test
    public void rowWithoutMaterialIsReported() {
        row(1).set("material", null);
        assertMessages(run(), "第2行：“物料”不能为空");
    }
}
