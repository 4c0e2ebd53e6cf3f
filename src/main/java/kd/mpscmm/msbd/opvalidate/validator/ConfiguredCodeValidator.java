/*
 * Checks configured codes on bill rows whose material has a master record, skipping rows without a
 * material or masterid. At submit or audit, when enabled, a row whose master has configproperties
 * "2" must carry a configured code; in any status, a code on such a row must belong to the same
 * master material. The must-input check is enabled by either the customparameter string or a
 * Boolean stored under the same key in the validation.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MetadataUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 * @desc:配置号校验
 */
public class ConfiguredCodeValidator extends AbstractValidator {

	/**
	 * 客户化参数：是否校验配置件必录
	 */
	public static String PARA_ISCHECKMUSTINPUT = "ischeckmustinput";
	
	@Override
	public Set<String> preparePropertys() {
		Set<String> preparePropertys = super.preparePropertys();
        if (CommonUtils.isNull(preparePropertys)) {
        	preparePropertys = new HashSet<>();
        }
        preparePropertys.add("billstatus");
        preparePropertys.add("material");//物料
        preparePropertys.add("configuredcode");//配置号
        return preparePropertys;
    }

	@Override
	public void validate() {

		String customparameter = (String) getValidation().get("customparameter");
		// May be null; Boolean.TRUE.equals below treats null as off.
		Boolean ischeckmustinput = (Boolean) getValidation().get(PARA_ISCHECKMUSTINPUT);

		for (ExtendedDataEntity extend : getDataEntities()) {
			DynamicObject bill = extend.getDataEntity();
			String billstatus = bill.getString("billstatus");
			DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
			if (entrys != null && entrys.size() > 0) {
				for (int i = 0; i < entrys.size(); i++) {
					DynamicObject entry = entrys.get(i);
					// 从物料主数据获取是否是配置件
					DynamicObject material = entry.getDynamicObject("material");
					// 如果物料为空，不处理
					if (material == null) {
						continue;
					}
					// 物料主数据
					DynamicObject masterId = material.getDynamicObject("masterid");
					// 如果物料主数据为空，不处理
					if (masterId == null) {
						continue;
					}
					
					// 配置号
					DynamicObject configuredcode = entry.getDynamicObject("configuredcode");

					// 未加载配置属性时从缓存读取
					if (!MetadataUtils.checkProperty(masterId, "configproperties")) {
						// Reloads the master with configproperties and number from cache, since
						// number is needed for the messages.
						masterId = BusinessDataServiceHelper.loadSingleFromCache(masterId.getPkValue(), "bd_material",
								"configproperties,number");
					}
					// 物料属性
					String configproperties = masterId.getString("configproperties");
					// 校验必录 提交和审核的时候校验
					if (StatusEnum.SUBMIT.getValue().equals(billstatus) || StatusEnum.AUDIT.getValue().equals(billstatus)) {
						// 客户化参数或校验配置开启时校验必录
						Boolean control = ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKMUSTINPUT)) 
										|| Boolean.TRUE.equals(ischeckmustinput));
						// A missing code is reported only for masters with configproperties "2"; i
						// + 1 gives the one-based row, e.g. entry index 0 is reported as row 1.
						if (control && configuredcode == null && "2".equals(configproperties)) {
							String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：物料“%2$s”的配置属性是配置件，请录入配置号。",
									"ConfiguredCodeValidator_0", "mpscmm-msbd-opvalidate", new Object[0]), i + 1,
									masterId.getString("number"));
							this.addMessage(extend, tipMsg, ErrorLevel.Error);
						}
					}
					
					// 配置号和物料主数据相对应
					if (configuredcode != null && "2".equals(configproperties)) {
						// Reloads the code with its material and number when material was not
						// loaded on it.
						if (!MetadataUtils.checkProperty(configuredcode, "material")) {
							configuredcode = BusinessDataServiceHelper.loadSingleFromCache(configuredcode.getPkValue(),
									"bd_configuredcode", "material,number");
						}
						// A code with no material passes without a message.
						if (configuredcode.getDynamicObject("material") != null) {
							// Masters are matched by primary key, e.g. master 1002 against a code
							// whose material is 1001 is reported with both numbers.
							if (!masterId.getPkValue().equals(configuredcode.getDynamicObject("material").getPkValue())) {
								String tipMsg = String.format(
										ResManager.loadKDString("“物料明细”第%1$s行：物料“%2$s”和配置号“%3$s”不匹配，请检查数据。",
												"ConfiguredCodeValidator_1", "mpscmm-msbd-opvalidate", new Object[0]),
										i + 1, masterId.getString("number"), configuredcode.getString("number"));
								this.addMessage(extend, tipMsg, ErrorLevel.Error);
							}
						}
					}

				}
			}
		}
	}
}
