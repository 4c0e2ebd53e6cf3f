/*
 * Validates each bill's bill type, business type and every billentry row, and records each failure
 * as an Error message on that bill instead of throwing. The header checks form an else-if chain,
 * so a bill gets at most one header message, and its rows are examined only after the business
 * type matches the bill type. Each row runs its own chain that stops at the first failure through
 * continue; the amount check at the end runs only for submitted or audited bills. preparePropertys
 * names the fields validate reads, and the validation's customparameter string can switch off the
 * material-to-line-type match.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.business.helper.BillTypeHelper;
import kd.mpscmm.msbd.business.helper.BizTypeHelper;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MetadataUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 * 1.单据类型或业务类型为空，或单据类型与单据实体不匹配，或单据类型和业务类型不匹配，报错
 * 2.行类型为空，或行类型的业务属性没有被引用或为空，或与当前单据的业务类型不匹配，报错
 * 3.物料为空，报错
 * 4.物料的masterid没有被引用（masterid为空），或物料的业务属性没有被引用（serviceattribute为空），或行类型与物料的业务属性不匹配，报错
 * 5.提交或审核时，行类型为金额基准且价税合计不大于0，报错
 */
public class BizTypeValidator extends AbstractValidator
{
	/**
	 * 客户化参数：是否校验物料和行类型的业务属性是否匹配
	 */
	public static String PARA_ISCHECKMATEMATCHLINETYPE = "ischeckmatematchlinetype";
	/**
	 * Adds the field keys read in validate to the parent's set; a null parent set is replaced with
	 * a new one so the keys are never lost.
	 */
	@Override
	public Set<String> preparePropertys() {
		Set<String> preparePropertys = super.preparePropertys();
        if (CommonUtils.isNull(preparePropertys)) {
        	preparePropertys = new HashSet<>();
        }
        preparePropertys.add("billstatus");
        preparePropertys.add("billtype");//单据类型
        preparePropertys.add("biztype"); //业务类型
        preparePropertys.add("linetype");//行类型
        preparePropertys.add("material");//物料
        preparePropertys.add("materialmasterid");//物料
        return preparePropertys;
    }
	public void validate() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) return;
        
        // Read once for all bills, then parsed again for each row that reaches the
        // material-to-line-type match.
        String customparameter = (String)this.getValidation().get("customparameter");
        
        for (ExtendedDataEntity dataEntity : dataEntities) {
        	DynamicObject bill = dataEntity.getDataEntity();
        	String formId = bill.getDataEntityType().getName();
        	String billStatus = bill.getString("billstatus");
            DynamicObject billtype = bill.getDynamicObject("billtype");
        	DynamicObject biztype = bill.getDynamicObject("biztype");
        	DynamicObjectCollection billentry = bill.getDynamicObjectCollection("billentry");
        	
        	// Stays null unless the resolution below finds a parameter form; either way it is
        	// passed to checkBizTypeInBillType.
        	String paramFormId = null;
        	// Bill type is tested before business type and the entity match because the later
        	// branches call billtype.getLong and biztype.getLong.
        	if(CommonUtils.isNull(billtype)) {
        		String tipMsg = ResManager.loadKDString("单据类型不能为空。", "BizTypeValidator_0", "mpscmm-msbd-opvalidate", new Object[0]);
        		this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
        	}else if(CommonUtils.isNull(biztype)) { 
        		String tipMsg = ResManager.loadKDString("业务类型不能为空。", "BizTypeValidator_1", "mpscmm-msbd-opvalidate", new Object[0]);
        		this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
        	}else if(!BillTypeHelper.checkBillType(formId, billtype.getLong("id"))) {
        		String tipMsg = ResManager.loadKDString("单据类型与单据实体不匹配，请修改。", "BizTypeValidator_2", "mpscmm-msbd-opvalidate", new Object[0]);
        		this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
        	}else {
            	// Forms are mapped by prefix: for example "mspur_order" or "sctm_x" resolve to
            	// pm_billtypeparameter and "sm_x" to sm_billtypeparam.
            	if (formId.startsWith("pm_") || formId.startsWith("mspur_") 
            			|| formId.startsWith("vmi_") || formId.startsWith("sctm_")) {
            		paramFormId = "pm_billtypeparameter";
            	}else if (formId.startsWith("sm_")) {
            		paramFormId = "sm_billtypeparam";
            	}else {
            		//从 bos_entityobject 读取元数据，根实体为单据实体时取其单据类型参数
                    DynamicObject entityobj = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_entityobject");
                    EntityMetadata meta = (EntityMetadata) MetadataDao.readMeta(entityobj.getString("dentityid"),
                    		MetaCategory.Entity);
                    if (meta.getRootEntity() instanceof BillEntity) {
                    	paramFormId = ((BillEntity) meta.getRootEntity()).getBillTypePara();
                    }
            	}
            	if(!BizTypeHelper.checkBizTypeInBillType(biztype.getLong("id"), 
            			formId, billtype.getLong("id"),paramFormId)) {
            		String tipMsg = ResManager.loadKDString("业务类型与单据类型不匹配，请修改。", "BizTypeValidator_3", "mpscmm-msbd-opvalidate", new Object[0]);
            		this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            	}else if(!CommonUtils.isNull(billentry)) {
            		// One-based row counter for messages; it is incremented before any continue,
            		// so row numbers match entry positions even after skipped rows.
            		int row = 0;
            		for(DynamicObject entry : billentry) {
            			row += 1;
            			DynamicObject linetype = entry.getDynamicObject("linetype");
            			
            			//linetype为空或并没有被引用，报错
            			if(CommonUtils.isNull(linetype)) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：行类型不能为空。", "BizTypeValidator_4", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}else if(!MetadataUtils.checkProperty(linetype, "serviceattribute")) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：行类型的业务属性没有被引用。", "BizTypeValidator_5", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}
            			
            			//如果linetype的业务属性为空，报错
            			DynamicObject serviceattribute = linetype.getDynamicObject("serviceattribute");
            			if(CommonUtils.isNull(serviceattribute)) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：行类型的业务属性不能为空。", "BizTypeValidator_6", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}
            			
            			//如果linetype与当前单据的biztype不匹配，报错
            			if(!BizTypeHelper.checkLineTypeInBizType(linetype.getLong("id"), biztype.getLong("id"))) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：行类型与当前单据的业务类型不匹配，请修改。", "BizTypeValidator_7", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}
            			
            			//material为空，报错
            			DynamicObject material = entry.getDynamicObject("material");
            			if(CommonUtils.isNull(material)) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：物料不能为空。", "BizTypeValidator_8", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}

                        // When the material field itself holds a bd_material object it is used as
                        // the master; any other material type is followed through its masterid.
                        DynamicObject materialmasterid = null;

                        if ("bd_material".equals(material.getDataEntityType().getName())) {
                            materialmasterid = material;
                        } else {
                            materialmasterid = material.getDynamicObject("masterid");
                        }

            			//如果物料的masterid为空或者没有被引用，报错
            			if(CommonUtils.isNull(materialmasterid)) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：物料的masterid没有被引用。", "BizTypeValidator_13", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}
            			
            			//如果物料的masterid的业务属性为空，报错
            			if(!MetadataUtils.checkProperty(materialmasterid, "serviceattribute")) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：物料的业务属性没有被引用。", "BizTypeValidator_9", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}
            			// Multi-valued reference: each element carries the referenced attribute id
            			// in fbasedataid_id, which is what the match below compares.
            			DynamicObjectCollection serviceattributes = materialmasterid.getDynamicObjectCollection("serviceattribute");
            			if(CommonUtils.isNull(serviceattributes)) {
            				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：物料的业务属性不能为空。", "BizTypeValidator_10", "mpscmm-msbd-opvalidate", new Object[0]),row);
            				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				continue;
            			}

            			// A missing parameter (null) leaves the match on; any value other than
            			// "true" in any letter case, such as "false", turns it off.
            			String isChecklineTypeMatch = MethodParameterUtil.getValue(customparameter,PARA_ISCHECKMATEMATCHLINETYPE);
            			if(isChecklineTypeMatch == null || "true".equalsIgnoreCase(isChecklineTypeMatch)) {
            				// 如果行类型与当前单据的物料的业务属性不匹配，报错
                			List<Long> serviceAttributeIds = serviceattributes.stream().map(dym-> dym.getLong("fbasedataid_id")).collect(Collectors.toList());
                			
                			// The line type's service attribute id must appear among the
                			// material's attribute ids, e.g. line attribute 12 passes against
                			// material ids [12, 15] and fails against [15]; line types that
                			// isExpenseItemLineType accepts skip this match.
                			if(!isExpenseItemLineType(linetype) && !serviceAttributeIds.contains(serviceattribute.getLong("id"))) {
                				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：行类型与物料的业务属性不匹配，请修改。",
                						"BizTypeValidator_11", "mpscmm-msbd-opvalidate", new Object[0]),row);
                				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                				continue;
                			}
            			}
            			
            			//控制准则为金额基准时，价税合计金额必须大于0
            			if(StatusEnum.AUDIT.getValue().equals(billStatus) || StatusEnum.SUBMIT.getValue().equals(billStatus)) {
            				// If controlcriterion was not loaded with the line type it is reloaded
            				// from cache by primary key; the result may be null, hence the null
            				// test below.
            				if(!MetadataUtils.checkProperty(linetype, "controlcriterion")) {
            					linetype = BusinessDataServiceHelper.loadSingleFromCache(linetype.getPkValue(), "bd_linetype", "controlcriterion");
            				}
            				// compareTo <= 0 rejects zero and negatives: amountandtax 0.00 fails,
            				// 0.01 passes, when controlcriterion is "1".
            				if(linetype != null && "1".equals(linetype.getString("controlcriterion")) 
            						&& entry.getBigDecimal("amountandtax").compareTo(BigDecimal.ZERO) <= 0) {
    	        				String tipMsg = String.format(ResManager.loadKDString("“物料明细”第%1$s行：行类型为金额基准时价税合计必须大于0。",
    	        						"BizTypeValidator_12","mpscmm-msbd-opvalidate",new Object[0]),row);
    	        				// No continue is needed since this is the row's last check.
    	        				this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            				}
            			}
            		}
            		
            	}
        	}
        }
	}

	/**
	 * 是否是费用类型行类型
	 * 业务属性为费用项
	 */
	private boolean isExpenseItemLineType(DynamicObject lineType) {
		// Returns true only when the line type's service attribute has number "3001"; a null line
		// type or null attribute gives false.
		if (lineType == null) return false;
		DynamicObject attr = lineType.getDynamicObject("serviceattribute");
		if (attr == null) return false;

		if ("3001".equals(attr.getString("number"))) {
			return true;
		}

		return false;
	}

}
