/*
 * 平台替身：金蝶云苍穹 DynamicObjectCollection 的替身，按本项目的调用编写。
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 动态实体数据包集合
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
