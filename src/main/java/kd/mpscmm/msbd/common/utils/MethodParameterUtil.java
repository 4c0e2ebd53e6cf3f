/*
 * Reads keys from a parameter string holding a JSON object; the mapping lookup goes through
 * getValue and falls back to the key itself.
 */
package kd.mpscmm.msbd.common.utils;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 校验器客户化参数（customparameter）工具类
 * 客户化参数为JSON对象，如：{"billentry":"billentry","orgfunction":"pur","ischeckpriceerror":"true"}
 */
public class MethodParameterUtil {

    /**
     * 取字段标识的映射值，未配置时返回标识本身
     */
    public static String getProperytMappingValue(String customparameter, String key) {
        String value = getValue(customparameter, key);
        // With no configured mapping, key billentry returns billentry.
        return StringUtils.isBlank(value) ? key : value;
    }

    /**
     * 取参数值，未配置时返回null
     */
    @SuppressWarnings("unchecked")
    public static String getValue(String customparameter, String key) {
        if (StringUtils.isBlank(customparameter)) {
            return null;
        }
        Map<String, Object> parameters = SerializationUtils.fromJsonString(customparameter, Map.class);
        // A value that is not a JSON string, such as a number, makes this cast throw
        // ClassCastException.
        return (String) parameters.get(key);
    }
}
