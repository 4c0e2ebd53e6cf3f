/*
 * 平台替身：金蝶云苍穹 DynamicObjectType 的替身，按本项目的调用编写。
 * 属性在该类型的数据包首次赋值时登记。
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态实体类型
 */
public class DynamicObjectType {

    private final String name;

    private final Map<String, DynamicProperty> properties = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 取属性，类型没有该属性时返回null
     */
    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    /**
     * 登记属性
     */
    public void registerProperty(String name) {
        properties.computeIfAbsent(name, DynamicProperty::new);
    }
}
