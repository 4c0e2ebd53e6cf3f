/*
 * Null-tolerant BigDecimal checks that compare by numeric value, so differences in scale never
 * matter.
 */
package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;

/**
 * BigDecimal工具类
 */
public class BigDecimalUtil {

    public static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * 按数值比较是否相等，null视为0
     */
    public static boolean equals(BigDecimal value1, BigDecimal value2) {
        // Because compareTo ignores scale, 1.0 and 1.00 are equal here, and null equals 0.00.
        return nullToZero(value1).compareTo(nullToZero(value2)) == 0;
    }

    /**
     * 为null或0
     */
    public static boolean isBlank(BigDecimal value) {
        return value == null || value.compareTo(BigDecimal.ZERO) == 0;
    }

    public static boolean isNotBlank(BigDecimal value) {
        return !isBlank(value);
    }

    /**
     * 不为null且等于0
     */
    public static boolean isZero(BigDecimal value) {
        // Unlike isBlank, null returns false here, so only a real zero passes.
        return value != null && value.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * 不为null且不等于0
     */
    public static boolean isNotZero(BigDecimal value) {
        // Null also returns false, so isNotZero(null) and isZero(null) are both false.
        return value != null && value.compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * null视为0
     */
    public static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
