/*
 * Checks each row of a configured entry so that its tax-rate number matches the rate on the
 * tax-rate record it references. Field names come from the validation's "customparameter" string,
 * looked up with MethodParameterUtil under the keys "billentry", "taxrateid" and "taxrate".
 * preparePropertys and validate look these up the same way, so the fields requested for loading
 * are the ones validate later reads. Each failing row adds an Error-level message to its bill.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 * 校验规则：分录“税率%”字段值须与“税率”资料的税率一致
 */
public class TaxRateValidator extends AbstractValidator {
    @Override
    public Set<String> preparePropertys() {
        // Starts from the base set; a new set replaces it when CommonUtils.isNull reports it as
        // null.
        Set<String> preparePropertys = super.preparePropertys();
        if (CommonUtils.isNull(preparePropertys)) {
            preparePropertys = new HashSet<>();
        }
        // Both the reference field and the number field are requested so that the entry rows carry
        // them when validate reads them.
        String customparameter = (String)this.getValidation().get("customparameter");
        String taxrateid = MethodParameterUtil.getProperytMappingValue(customparameter, "taxrateid");
        String taxrate = MethodParameterUtil.getProperytMappingValue(customparameter, "taxrate");

        //分录字段
        preparePropertys.add(taxrateid);
        preparePropertys.add(taxrate);
        return preparePropertys;
    }

    @Override
    public void validate() {
        // Nothing to check when no bills are passed in.
        if (getDataEntities() == null || getDataEntities().length == 0) {
            return;
        }
        String customparameter = (String)this.getValidation().get("customparameter");
        String billentry = MethodParameterUtil.getProperytMappingValue(customparameter, "billentry");
        String taxrateid = MethodParameterUtil.getProperytMappingValue(customparameter, "taxrateid");
        String taxrate = MethodParameterUtil.getProperytMappingValue(customparameter, "taxrate");
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection(billentry);
            // Bills whose entry has no rows are skipped.
            if (entrys == null || entrys.size() == 0) {
                continue;
            }
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                DynamicObject taxrateId = entry.getDynamicObject(taxrateid);
                BigDecimal taxrateValue = entry.getBigDecimal(taxrate);
                // compareTo ignores scale, so 13 and 13.00 count as equal; a null number always
                // fails when a reference is set.
                if(taxrateId != null && (taxrateValue == null || taxrateValue.compareTo(taxrateId.getBigDecimal("taxrate")) != 0)){
                    // The index i is zero-based, so i+1 gives the displayed row number; %% prints
                    // a literal percent sign.
                    addMessage(dataEntity, String.format(ResManager.loadKDString("“物料明细”第%1$s行：后台“税率%%”字段值与“税率”字段的值不一致。", "TaxRateValidator_0", "mpscmm-msbd-opvalidate"),i+1), ErrorLevel.Error);
                }
                // With no reference, a null or zero number passes; only a nonzero value is
                // reported.
                if(taxrateId == null && taxrateValue != null && BigDecimalUtil.isNotZero(taxrateValue)){
                    addMessage(dataEntity, String.format(ResManager.loadKDString("“物料明细”第%1$s行：“税率”为空时，后台“税率%%”字段值也应该为空。", "TaxRateValidator_1", "mpscmm-msbd-opvalidate"),i+1), ErrorLevel.Error);
                }
            }
        }
    }
}
