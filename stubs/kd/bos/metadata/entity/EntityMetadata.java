/*
 * 平台替身：金蝶云苍穹 EntityMetadata 的替身，按本项目的调用编写。
 */
package kd.bos.metadata.entity;

/**
 * 实体元数据
 */
public class EntityMetadata {

    private final Object rootEntity;

    public EntityMetadata(Object rootEntity) {
        this.rootEntity = rootEntity;
    }

    public Object getRootEntity() {
        return rootEntity;
    }
}
