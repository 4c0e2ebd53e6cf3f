/*
 * Holds the stored codes for a bill's close status, read through getValue.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 关闭状态
 */
public enum BizCloseStatusEnum {
    /** 正常 */
    UNCLOSE("A"),
    /** 已关闭 */
    CLOSE("B");

    private final String value;

    BizCloseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
