/*
 * 平台替身：金蝶云苍穹 ResManager 的替身，按本项目的调用编写。
 * 只有中文资源，直接返回传入的中文文本。
 */
package kd.bos.dataentity.resource;

/**
 * 多语言资源管理
 */
public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return description;
    }
}
