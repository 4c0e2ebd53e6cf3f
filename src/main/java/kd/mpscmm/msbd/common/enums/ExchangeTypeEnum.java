/*
 * Holds the exchange rate conversion codes, and isIndirectRate tests a stored code against the
 * indirect one.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 汇率换算方式
 */
public enum ExchangeTypeEnum {
    /** 直接汇率 */
    DIRECT("1"),
    /** 间接汇率 */
    INDIRECT("2");

    private final String value;

    ExchangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 是否间接汇率
     */
    public static boolean isIndirectRate(String value) {
        // Calling equals on the constant makes a null code return false instead of throwing.
        return INDIRECT.getValue().equals(value);
    }
}
