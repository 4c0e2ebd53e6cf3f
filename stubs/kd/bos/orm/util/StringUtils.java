/*
 * 平台替身：金蝶云苍穹 kd.bos.orm.util.StringUtils 的替身，按本项目的调用编写。
 */
package kd.bos.orm.util;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
