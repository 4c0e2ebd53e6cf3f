/*
 * Holds the stored codes for an entry row's terminate status, read through getValue.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 行终止状态
 */
public enum RowTerminateStatusEnum {
    /** 正常 */
    UNROWTERMINATE("A"),
    /** 已终止 */
    ROWTERMINATE("B");

    private final String value;

    RowTerminateStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
