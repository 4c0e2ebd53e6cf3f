/*
 * Converts a material's quantity from one unit to another, using MaterialHelper's conversion
 * lookup when the units differ, and rounds to the target unit's precision.
 */
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据数量
 */
public class BillQuantityHelper {

    /**
     * 按物料的单位换算关系，把源单位数量换算为目标单位数量，保留目标单位的精度
     *
     * @return 目标单位数量；数量为空或无换算关系时为null
     */
    public static BigDecimal getDesQtyConv(Long materialId, DynamicObject srcUnit, BigDecimal srcQty,
            DynamicObject desUnit) {
        if (srcQty == null) {
            return null;
        }
        int precision = desUnit.getInt("precision");
        // The same unit needs no lookup, only rounding.
        if (srcUnit.getPkValue().equals(desUnit.getPkValue())) {
            return srcQty.setScale(precision, RoundingMode.HALF_UP);
        }
        BigDecimal[] rate = MaterialHelper.getUnitConvRate(materialId, (Long) srcUnit.getPkValue(),
                (Long) desUnit.getPkValue());
        if (rate == null) {
            return null;
        }
        // Example: 2 Box to Pcs with rate {12, 1} gives 2 × 12 / 1 = 24 at precision 0.
        return srcQty.multiply(rate[0]).divide(rate[1], precision, RoundingMode.HALF_UP);
    }
}
