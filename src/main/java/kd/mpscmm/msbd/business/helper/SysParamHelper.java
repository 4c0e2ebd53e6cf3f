/*
 * Reads an app parameter from the platform cache by app, org view type, organization and key.
 */
package kd.mpscmm.msbd.business.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 系统参数
 */
public class SysParamHelper {

    /**
     * 取应用在组织下的系统参数
     */
    public static Object getSysParam(String appId, String orgViewType, Long orgId, String paramKey) {
        return SystemParamServiceHelper.loadAppParameterFromCache(appId, orgViewType, orgId, paramKey);
    }
}
