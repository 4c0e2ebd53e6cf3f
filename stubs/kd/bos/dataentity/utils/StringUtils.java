/*
 * 平台替身：金蝶云苍穹 kd.bos.dataentity.utils.StringUtils 的替身，按本项目的调用编写。
 */
package kd.bos.dataentity.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
