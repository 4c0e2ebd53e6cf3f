/*
 * 平台替身：金蝶云苍穹系统参数服务的替身，按本项目的调用编写。
 * 只按调用方设定的参数回答，参数管理本身不重建。
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统参数服务
 */
public class SystemParamServiceHelper {

    private static final Map<String, Object> PARAMS = new HashMap<>();

    /**
     * 读取应用在某组织视图某组织下的参数
     */
    public static Object loadAppParameterFromCache(String appId, String viewType, Long orgId, String key) {
        return PARAMS.get(key(appId, viewType, orgId, key));
    }

    /**
     * 设定参数
     */
    public static void setAppParameter(String appId, String viewType, Long orgId, String key, Object value) {
        PARAMS.put(key(appId, viewType, orgId, key), value);
    }

    private static String key(String appId, String viewType, Long orgId, String key) {
        return appId + "/" + viewType + "/" + orgId + "/" + key;
    }
}
