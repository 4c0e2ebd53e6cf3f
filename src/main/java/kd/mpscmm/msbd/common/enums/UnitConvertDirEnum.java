/*
 * Holds the stored code for a unit conversion direction, read through getValue.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 单位换算方向
 */
public enum UnitConvertDirEnum {
    /** 基本单位换算辅助单位 */
    UINVANDU2ND("A");

    private final String value;

    UnitConvertDirEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
