/*
 * Holds operator group type codes, such as CGZ, which the example's purchase group uses.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 业务组类型
 */
public enum OperatorGrpTypeEnum {
    /** 采购组 */
    PURCHASEGRP("CGZ"),
    /** 销售组 */
    SALEGRP("XSZ");

    private final String value;

    OperatorGrpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
