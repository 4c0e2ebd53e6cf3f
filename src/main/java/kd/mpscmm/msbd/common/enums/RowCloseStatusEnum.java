/*
 * Holds the stored codes for an entry row's close status, read through getValue.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 行关闭状态
 */
public enum RowCloseStatusEnum {
    /** 正常 */
    UNROWCLOSE("A"),
    /** 已关闭 */
    ROWCLOSE("B");

    private final String value;

    RowCloseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
