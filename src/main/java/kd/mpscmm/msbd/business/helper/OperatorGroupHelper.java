/*
 * Validates operator groups. checkOperatorGroupByOrg matches a group by id, organization and group
 * type, and checkOperatorGroupByOrgAndUser also needs an operator record for the user in that
 * group that is not invalid.
 */
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 业务组与业务员
 */
public class OperatorGroupHelper {

    /**
     * 业务组是否为该组织下该类型的业务组
     */
    public static boolean checkOperatorGroupByOrg(Long orgId, String operatorGrpType, Long operatorGroupId) {
        return BusinessDataServiceHelper.load("bd_operatorgroup", "id",
                new QFilter[] { new QFilter("id", "=", operatorGroupId), new QFilter("org", "=", orgId),
                        new QFilter("operatorgrouptype", "=", operatorGrpType) }).length > 0;
    }

    /**
     * 业务组是否为该组织下该类型的业务组，且用户是其中可用的业务员
     */
    public static boolean checkOperatorGroupByOrgAndUser(Long orgId, String operatorGrpType, Long userId,
            Long operatorGroupId) {
        // The group check runs first, so a group outside the organization or type skips the
        // operator lookup.
        if (!checkOperatorGroupByOrg(orgId, operatorGrpType, operatorGroupId)) {
            return false;
        }
        DynamicObject[] operators = BusinessDataServiceHelper.load("bd_operator", "id,invalid",
                new QFilter[] { new QFilter("operatorgrpid", "=", operatorGroupId),
                        new QFilter("operatorid", "=", userId) });
        // One valid record is enough; no records, or only invalid ones, give false.
        for (DynamicObject operator : operators) {
            if (checkOperator(operator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 业务员是否可用
     */
    public static boolean checkOperator(DynamicObject operator) {
        return !operator.getBoolean("invalid");
    }
}
