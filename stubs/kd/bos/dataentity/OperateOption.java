/*
 * 平台替身：金蝶云苍穹 OperateOption 的替身，按本项目的调用编写。
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作选项：操作的自定义变量
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
