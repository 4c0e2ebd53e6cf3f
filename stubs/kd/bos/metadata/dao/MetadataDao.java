/*
 * 平台替身：金蝶云苍穹 MetadataDao 的替身，按本项目的调用编写。
 * 只读出调用方登记的元数据。
 */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * 元数据读取
 */
public class MetadataDao {

    private static final Map<String, Object> METAS = new HashMap<>();

    public static Object readMeta(String id, MetaCategory category) {
        return METAS.get(category + ":" + id);
    }

    /**
     * 登记元数据
     */
    public static void save(String id, MetaCategory category, Object meta) {
        METAS.put(category + ":" + id, meta);
    }
}
