/*
 * Looks up currency data: the base currency and exchange rate table set for an organization's
 * accounting system, and the exchange rate in force between two currencies on a date. Both methods
 * return maps that stay empty when nothing is found, so callers must check for missing keys.
 */
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.common.enums.ExchangeTypeEnum;

/**
 * 币别与汇率
 */
public class CurrencyHelper {

    /**
     * 取组织核算体系中的本位币和汇率表
     *
     * @return baseCurrencyID 本位币id，exRateTableID 汇率表id；组织未设置时为空
     */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        Map<String, Long> result = new HashMap<>(2);
        DynamicObject[] baseInfos = BusinessDataServiceHelper.load("bd_accountingsysbase", "basecurrency,exratetable",
                new QFilter[] { new QFilter("baseacctorg", "=", orgId) });
        // Only the first matching record is read.
        if (baseInfos.length > 0) {
            result.put("baseCurrencyID", (Long) baseInfos[0].getDynamicObject("basecurrency").getPkValue());
            result.put("exRateTableID", (Long) baseInfos[0].getDynamicObject("exratetable").getPkValue());
        }
        return result;
    }

    /**
     * 取汇率表中原币到目标币在指定日期生效的汇率
     *
     * @return exchangetype 换算方式，exchangerate 汇率；无生效汇率时为空
     */
    public static Map<String, Object> getExChangeRateMap(Long orgCurrencyId, Long currencyId, Long exRateTableId,
            Date date) {
        Map<String, Object> result = new HashMap<>(2);
        // 同一币别汇率为1
        if (orgCurrencyId.equals(currencyId)) {
            result.put("exchangetype", ExchangeTypeEnum.DIRECT.getValue());
            result.put("exchangerate", BigDecimal.ONE);
            return result;
        }
        DynamicObject[] exRates = BusinessDataServiceHelper.load("bd_exrate", "exchangetype,excval,effectdate,expirydate",
                new QFilter[] { new QFilter("exratetable", "=", exRateTableId), new QFilter("orgcur", "=", orgCurrencyId),
                        new QFilter("cur", "=", currencyId) });
        for (DynamicObject exRate : exRates) {
            // The range includes both ends, a null date matches nothing, and the first record in
            // range wins. Example: the saved USD to CNY record at 7.1 gives exchangetype "1" and
            // exchangerate 7.1.
            if (date != null && !exRate.getDate("effectdate").after(date) && !exRate.getDate("expirydate").before(date)) {
                result.put("exchangetype", exRate.getString("exchangetype"));
                result.put("exchangerate", exRate.getBigDecimal("excval"));
                break;
            }
        }
        return result;
    }
}
