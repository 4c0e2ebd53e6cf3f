/*
 * 平台替身：金蝶云苍穹 BusinessDataServiceHelper 的替身，按本项目的调用编写。
 * 从内存中的数据库读取 SaveServiceHelper 保存的数据。
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * 业务数据服务
 */
public class BusinessDataServiceHelper {

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    /**
     * 内存数据库：实体标识 -> 主键 -> 数据包
     */
    static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    /**
     * 新建实体的数据包，同一实体共用一个类型
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(TYPES.computeIfAbsent(entityName, DynamicObjectType::new));
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return STORE.getOrDefault(entityName, new HashMap<>()).get(pk);
    }

    /**
     * 只取主键与所选属性（逗号分隔）
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        DynamicObject stored = loadSingleFromCache(pk, entityName);
        if (stored == null) {
            return null;
        }
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entityName));
        obj.set("id", stored.getPkValue());
        for (String name : selectProperties.split(",")) {
            obj.set(name, stored.get(name));
        }
        return obj;
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, new HashMap<>()).values().stream()
                .filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.match(obj)))
                .toArray(DynamicObject[]::new);
    }
}
