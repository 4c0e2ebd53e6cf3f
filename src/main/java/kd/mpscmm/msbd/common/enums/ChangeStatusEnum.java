/*
 * Holds the stored codes for a bill's change status, read through getValue.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 变更状态
 */
public enum ChangeStatusEnum {
    /** 正常 */
    UNCHANGE("A"),
    /** 已变更 */
    CHANGED("B");

    private final String value;

    ChangeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
