/*
 * Checks, with one filtered load of bos_billtype, that a bill type id belongs to a given form.
 */
package kd.mpscmm.msbd.business.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 单据类型
 */
public class BillTypeHelper {

    /**
     * 单据类型是否属于该单据实体
     */
    public static boolean checkBillType(String formId, Long billTypeId) {
        // Both filters must match, and any returned row means true.
        return BusinessDataServiceHelper.load("bos_billtype", "id",
                new QFilter[] { new QFilter("id", "=", billTypeId), new QFilter("billformid", "=", formId) }).length > 0;
    }
}
