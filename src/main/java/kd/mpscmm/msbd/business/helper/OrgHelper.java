/*
 * Checks organization rules: whether a user's permitted organizations for an entity's app include
 * an org, and whether a department is that org or lies below it in the parent chain.
 */
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 业务组织
 */
public class OrgHelper {

    /**
     * 用户在业务对象所属应用中，对该组织视图下的组织是否有权限
     */
    public static boolean checkHasPermissionOrg(String entityNum, String orgViewType, Long orgId, long userId) {
        // The entity number serves as the primary key, and the app id comes from its bizappid.
        DynamicObject entityobj = BusinessDataServiceHelper.loadSingleFromCache(entityNum, "bos_entityobject",
                "bizappid");
        String appId = (String) entityobj.getDynamicObject("bizappid").getPkValue();
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entityNum).contains(orgId);
    }

    /**
     * 部门是否为该组织或其下级组织
     */
    public static boolean checkDepartment(Long orgId, Long userId, Long deptId) {
        DynamicObject dept = BusinessDataServiceHelper.loadSingleFromCache(deptId, "bos_org", "id,parent");
        // The walk starts at the department itself, so a department equal to the org passes; for
        // example, 101 reaches its parent 100.
        while (dept != null) {
            if (dept.getPkValue().equals(orgId)) {
                return true;
            }
            dept = dept.getDynamicObject("parent");
        }
        return false;
    }
}
