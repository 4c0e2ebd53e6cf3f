/*
 * Checks BillQuantityHelper.getDesQtyConv, which converts a quantity of material 700 between units
 * 800 and 801 using the base data saved by saveBaseData, with the result scaled to the target
 * unit's precision.
 */
package kd.mpscmm.msbd.business.helper;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.saveBaseData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class BillQuantityHelperTest {

    @Test
    public void convertsBothWaysToTargetPrecision() {
        saveBaseData();
        DynamicObject pcs = ref(800L, "bd_measureunits");
        DynamicObject box = ref(801L, "bd_measureunits");
        DynamicObject box2 = object("bd_measureunits", "id", 801L, "precision", 2);
        assertEquals(new BigDecimal("36"), BillQuantityHelper.getDesQtyConv(700L, box, new BigDecimal("3"), pcs));
        assertEquals(new BigDecimal("3"), BillQuantityHelper.getDesQtyConv(700L, pcs, new BigDecimal("36"), box));
        // 13/12 = 1.0833, which becomes 1.08 when the target unit's precision is 2. With the
        // stored unit 801, the next line gets 1 for the same input.
        assertEquals(new BigDecimal("1.08"), BillQuantityHelper.getDesQtyConv(700L, pcs, new BigDecimal("13"), box2));
        assertEquals(new BigDecimal("1"), BillQuantityHelper.getDesQtyConv(700L, pcs, new BigDecimal("13"), box));
        // For material 701, the helper returns null instead of a quantity.
        assertNull(BillQuantityHelper.getDesQtyConv(701L, pcs, new BigDecimal("36"), box));
    }
}
