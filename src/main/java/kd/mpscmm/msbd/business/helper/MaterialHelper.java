/*
 * Decides whether a unit suits a material and finds unit conversion factors in
 * bd_multimeasureunit. It tries the stored direction first, then the reverse with numerator and
 * denominator swapped.
 */
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料
 */
public class MaterialHelper {

    /**
     * 计量单位是否为物料可用的单位：基本单位，或物料有其与基本单位的换算关系
     */
    public static boolean checkUnit(Long materialId, Long baseUnitId, Long unitId) {
        // A unit equal to the base unit needs no lookup; otherwise a conversion in either
        // direction is enough.
        return unitId.equals(baseUnitId) || getUnitConvRate(materialId, unitId, baseUnitId) != null;
    }

    /**
     * 取物料从源单位到目标单位的换算关系（bd_multimeasureunit：1 measureunitid = numerator / denominator desmuid），
     * 正反向均可用
     *
     * @return {分子, 分母}，源单位数量 × 分子 / 分母 = 目标单位数量；无换算关系时为null
     */
    static BigDecimal[] getUnitConvRate(Long materialId, Long srcUnitId, Long desUnitId) {
        DynamicObject[] convs = loadUnitConv(materialId, srcUnitId, desUnitId);
        if (convs.length > 0) {
            // Only the first record is used.
            return new BigDecimal[] { convs[0].getBigDecimal("numerator"), convs[0].getBigDecimal("denominator") };
        }
        convs = loadUnitConv(materialId, desUnitId, srcUnitId);
        if (convs.length > 0) {
            // Example: with 1 Box = 12 / 1 Pcs stored, Pcs to Box finds no forward record, so the
            // reverse gives {1, 12} and 24 × 1 / 12 = 2.
            return new BigDecimal[] { convs[0].getBigDecimal("denominator"), convs[0].getBigDecimal("numerator") };
        }
        return null;
    }

    private static DynamicObject[] loadUnitConv(Long materialId, Long measureUnitId, Long desUnitId) {
        return BusinessDataServiceHelper.load("bd_multimeasureunit", "numerator,denominator",
                new QFilter[] { new QFilter("materialid", "=", materialId),
                        new QFilter("measureunitid", "=", measureUnitId), new QFilter("desmuid", "=", desUnitId) });
    }
}
