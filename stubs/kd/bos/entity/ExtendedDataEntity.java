/*
 * 平台替身：金蝶云苍穹 ExtendedDataEntity 的替身，按本项目的调用编写。
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验器收到的一张单据
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
