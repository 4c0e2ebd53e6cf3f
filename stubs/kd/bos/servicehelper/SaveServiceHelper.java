/*
 * 平台替身：金蝶云苍穹 SaveServiceHelper 的替身，按本项目的调用编写。
 * 按实体标识与主键存入内存数据库，同主键覆盖。
 */
package kd.bos.servicehelper;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 保存服务
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            BusinessDataServiceHelper.STORE.computeIfAbsent(obj.getDataEntityType().getName(), k -> new HashMap<>())
                    .put(obj.getPkValue(), obj);
        }
    }
}
