/*
 * 平台替身：金蝶云苍穹 LogFactory 的替身，按本项目的调用编写。
 */
package kd.bos.logging;

/**
 * 日志工厂
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log() {
        };
    }
}
