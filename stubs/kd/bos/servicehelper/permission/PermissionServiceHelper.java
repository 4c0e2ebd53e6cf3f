/*
 * 平台替身：金蝶云苍穹权限服务的替身，按本项目的调用编写。
 * 只按调用方的授权回答，权限管理本身不重建。
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限服务
 */
public class PermissionServiceHelper {

    private static final Map<String, List<Long>> PERM_ORGS = new HashMap<>();

    /**
     * 用户在某应用某业务对象上，指定组织视图下有权限的组织
     */
    public static List<Long> getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum) {
        return PERM_ORGS.getOrDefault(key(userId, orgViewType, appId, entityNum), new ArrayList<>());
    }

    /**
     * 授予组织权限
     */
    public static void grant(long userId, String orgViewType, String appId, String entityNum, Long orgId) {
        PERM_ORGS.computeIfAbsent(key(userId, orgViewType, appId, entityNum), k -> new ArrayList<>()).add(orgId);
    }

    private static String key(long userId, String orgViewType, String appId, String entityNum) {
        return userId + "/" + orgViewType + "/" + appId + "/" + entityNum;
    }
}
