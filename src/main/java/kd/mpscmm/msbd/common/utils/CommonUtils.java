/*
 * Treats null, and collections, maps, strings and arrays of zero length, as empty in one check.
 */
package kd.mpscmm.msbd.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * 判断对象是否为空：null，或空的集合、Map、数组、字符串
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof String) {
            return ((String) obj).isEmpty();
        }
        // Reflection also covers primitive arrays; any other object, such as a number, counts as
        // non-empty.
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }
}
