/*
 * Answers membership questions on multi-select base data fields through containsBaseData: whether
 * a business type is listed in a bill type parameter, and whether a line type is listed in a
 * business type.
 */
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 业务类型
 */
public class BizTypeHelper {

    /**
     * 业务类型是否为单据类型参数中可用的业务类型；无单据类型参数时不限制
     *
     * @param paramFormId 单据类型参数表单，其数据的id为单据类型id
     */
    public static boolean checkBizTypeInBillType(Long bizTypeId, String formId, Long billTypeId, String paramFormId) {
        if (paramFormId == null) {
            return true;
        }
        DynamicObject billTypeParam = BusinessDataServiceHelper.loadSingleFromCache(billTypeId, paramFormId,
                "biztypes");
        // A null parameter form or a missing parameter record imposes no restriction.
        return billTypeParam == null || containsBaseData(billTypeParam, "biztypes", bizTypeId);
    }

    /**
     * 行类型是否为业务类型中可用的行类型
     */
    public static boolean checkLineTypeInBizType(Long lineTypeId, Long bizTypeId) {
        DynamicObject bizType = BusinessDataServiceHelper.loadSingleFromCache(bizTypeId, "bd_biztype", "linetypes");
        // Unlike the check above, a missing business type gives false.
        return bizType != null && containsBaseData(bizType, "linetypes", lineTypeId);
    }

    /**
     * 多选基础资料字段是否包含该资料
     */
    private static boolean containsBaseData(DynamicObject obj, String key, Long baseDataId) {
        // Compares each row's fbasedataid_id; an empty collection gives false.
        return obj.getDynamicObjectCollection(key).stream()
                .anyMatch(row -> baseDataId.equals(row.getLong("fbasedataid_id")));
    }
}
