/*
 * 平台替身：金蝶云苍穹 ErrorLevel 的替身，按本项目的调用编写。
 */
package kd.bos.entity.validate;

/**
 * 校验信息级别
 */
public enum ErrorLevel {
    Error
}
