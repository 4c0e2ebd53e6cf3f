/*
 * 平台替身：金蝶云苍穹 MetaCategory 的替身，按本项目的调用编写。
 */
package kd.bos.metadata.dao;

/**
 * 元数据类别
 */
public enum MetaCategory {
    Entity
}
