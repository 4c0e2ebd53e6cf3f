/*
 * 平台替身：金蝶云苍穹 QFilter 的替身，按本项目的调用编写。
 * 只支持 "=" ：属性值，或其引用资料的id，等于比较值。
 */
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 查询条件
 */
public class QFilter {

    private final String property;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException(cp);
        }
        this.property = property;
        this.value = value;
    }

    /**
     * 数据包是否满足条件
     */
    public boolean match(DynamicObject obj) {
        Object actual = obj.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        return Objects.equals(actual, value);
    }
}
