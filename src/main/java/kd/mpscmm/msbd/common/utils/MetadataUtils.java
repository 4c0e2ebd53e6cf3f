/*
 * Reports whether a data object's entity type declares the named property, without reading its
 * value.
 */
package kd.mpscmm.msbd.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 元数据工具类
 */
public class MetadataUtils {

    /**
     * 数据包的实体类型是否有该属性
     */
    public static boolean checkProperty(DynamicObject obj, String propertyName) {
        return obj.getDataEntityType().getProperty(propertyName) != null;
    }
}
