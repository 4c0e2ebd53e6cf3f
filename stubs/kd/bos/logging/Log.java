/*
 * 平台替身：金蝶云苍穹 Log 的替身，按本项目的调用编写。
 */
package kd.bos.logging;

/**
 * 日志
 */
public interface Log {
}
