/*
 * 平台替身：金蝶云苍穹 ListSelectedRow 的替身，按本项目的调用编写。
 */
package kd.bos.entity.datamodel;

/**
 * 列表选中行：分录标识与分录id
 */
public class ListSelectedRow {

    private String entryEntityKey;

    private Object entryPrimaryKeyValue;

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
}
