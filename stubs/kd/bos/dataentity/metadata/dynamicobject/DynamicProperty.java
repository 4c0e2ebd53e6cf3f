/*
 * 平台替身：金蝶云苍穹 DynamicProperty 的替身，按本项目的调用编写。
 */
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * 动态实体属性
 */
public class DynamicProperty {

    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }
}
