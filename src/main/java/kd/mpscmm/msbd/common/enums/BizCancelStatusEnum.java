/*
 * Holds the stored codes for a bill's cancel status, read through getValue.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 作废状态
 */
public enum BizCancelStatusEnum {
    /** 未作废 */
    UNCANCEL("A"),
    /** 已作废 */
    CANCEL("B");

    private final String value;

    BizCancelStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
