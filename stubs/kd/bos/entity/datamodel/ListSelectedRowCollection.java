/*
 * 平台替身：金蝶云苍穹 ListSelectedRowCollection 的替身，按本项目的调用编写。
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * 列表选中行集合
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    public Object[] getEntryPrimaryKeyValues() {
        return this.stream().map(ListSelectedRow::getEntryPrimaryKeyValue).toArray();
    }
}
