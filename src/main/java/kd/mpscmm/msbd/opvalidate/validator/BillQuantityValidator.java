/*
 * Checks the quantity and unit fields on each detail row of the bills being validated, and adds an
 * error message to the bill for every row that fails. The field keys for the detail rows, the
 * material and the bill number come from the validation's "customparameter" string. Each check
 * runs only when its switch in that string is "true", ignoring case. preparePropertys names the
 * fields the platform must load, and validate then reads them row by row. The first three row
 * checks exclude each other, and only a row that passes them reaches the base-quantity and
 * auxiliary checks.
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
import kd.mpscmm.msbd.business.helper.BillQuantityHelper;
import kd.mpscmm.msbd.business.helper.MaterialHelper;
import kd.mpscmm.msbd.common.enums.UnitConvertDirEnum;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 *<pre>
 * 单据数量校验器
 * 
 * 参数说明
 *      1、billentry为单据明细实体字段标识
 *      2、material为明细中的物料字段标识
 *      3、billno为单据编号字段标识
 *      4、ischeckqtynull、ischeckbaseunitnull、ischeckbaseuniterror、ischeckbaseqtyerror、
 *         ischeckauxuniterror、ischeckauxqtyerror为开关参数，值为true时启用对应校验
 * </pre>
 * 
 */
public class BillQuantityValidator extends AbstractValidator {

    /**
     * Switch keys looked up in customparameter by MethodParameterUtil.getValue; any value other
     * than "true" (case ignored) leaves that check off.
     */
    public static String PARA_ISCHECKQTYNULL = "ischeckqtynull";
    public static String PARA_ISCHECKBASEUNITNULL = "ischeckbaseunitnull";
    public static String PARA_ISCHECKBASEUNITERROR = "ischeckbaseuniterror";
    public static String PARA_ISCHECKBASEQTYERROR = "ischeckbaseqtyerror";
    public static String PARA_ISCHECKAUXUNITERROR = "ischeckauxuniterror";
    public static String PARA_ISCHECKAUXQTYERROR = "ischeckauxqtyerror";

    /**
     * Builds the set of fields to load for validate: the mapped bill-number and material keys plus
     * the row unit and quantity fields.
     */
    @Override
    public Set<String> preparePropertys() {
        // Starts from the superclass set; when CommonUtils.isNull reports it empty, a fresh set is
        // used so the adds below have a target.
        Set<String> preparePropertys = super.preparePropertys();
        if (CommonUtils.isNull(preparePropertys)) {
            preparePropertys = new HashSet<>(32);
        }

        String customparameter = (String)getValidation().get("customparameter");
        // The bill number is used only in messages, but it must be loaded so that bill.get(BILLNO)
        // returns a value.
        String BILLNO = MethodParameterUtil.getProperytMappingValue(customparameter, "billno");// 单据编号字段key值

        preparePropertys.add(BILLNO);
        preparePropertys.add(MethodParameterUtil.getProperytMappingValue(customparameter, "material"));
        // Unit and quantity fields are added under fixed names, unlike billno and material, so the
        // row entity must use exactly these keys.
        preparePropertys.add("qty");
        preparePropertys.add("unit");
        preparePropertys.add("baseqty");
        preparePropertys.add("baseunit");
        preparePropertys.add("auxqty");
        preparePropertys.add("auxunit");
        preparePropertys.add("billcretype");

        return preparePropertys;
    }

    /**
     * Walks every bill and every detail row in order, stopping at the first failing check for each
     * row.
     */
    @Override
    public void validate() {
        // With no entities there is nothing to report.
        if (getDataEntities() == null || getDataEntities().length == 0) {
            return;
        }
        String customparameter = (String)getValidation().get("customparameter");
        // Mapped keys are resolved once and reused for every bill and row.
        String BILLENTRY = MethodParameterUtil.getProperytMappingValue(customparameter, "billentry");// 单据明细实体字段key值
        String MATERIAL = MethodParameterUtil.getProperytMappingValue(customparameter, "material");// 物料字段key值
        String BILLNO = MethodParameterUtil.getProperytMappingValue(customparameter, "billno");// 单据编号字段key值

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            if (bill == null) {
                continue;
            }
            bill.getString("billcretype");

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection(BILLENTRY);
            // A bill without detail rows produces no messages.
            if (entrys == null || entrys.size() <= 0) {
                continue;
            }
            // 物料明细
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                DynamicObject material = entry.getDynamicObject(MATERIAL);
                // A row without a material gets only this error; none of the unit or quantity
                // checks run for it. The row number in the message is i + 1, so the first row
                // reads as row 1.
                if (CommonUtils.isNull(material)) {
                    String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：“物料”不能为空。",
                        "BillQuantityValidator_0", "mpscmm-msbd-opvalidate", new Object[0]), bill.get(BILLNO),
                        i + 1);
                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                } else {
                    DynamicObject materialmasterid = null;
                    // The row's material may be the material master itself or a record that points
                    // to it through masterid. In both cases the base and auxiliary units are read
                    // from the master.
                    if ("bd_material".equals(material.getDataEntityType().getName())) {
                        materialmasterid = material;
                    } else {
                        materialmasterid = material.getDynamicObject("masterid");
                    }
                    // If no master can be resolved, the row is passed without any further check.
                    if (materialmasterid != null) {
                        DynamicObject materialBaseUnit = materialmasterid.getDynamicObject("baseunit");
                        DynamicObject materialAuxUnit = materialmasterid.getDynamicObject("auxptyunit");

                        DynamicObject unit = entry.getDynamicObject("unit");
                        BigDecimal qty = entry.getBigDecimal("qty");

                        DynamicObject baseUnit = entry.getDynamicObject("baseunit");
                        BigDecimal baseQty = entry.getBigDecimal("baseqty");

                        DynamicObject auxUnit = entry.getDynamicObject("auxunit");
                        BigDecimal auxQty = entry.getBigDecimal("auxqty");

                        // 数量不能为空或0
                        if ("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKQTYNULL))
                            && BigDecimalUtil.isBlank(qty)) {
                            // A blank quantity, as judged by BigDecimalUtil.isBlank, ends the
                            // checks for this row, because every later check sits in the else
                            // branches.
                            String tipMsg = String.format(
                                ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”,数量不能为空或0。",
                                    "BillQuantityValidator_1", "mpscmm-msbd-opvalidate", new Object[0]),
                                bill.get(BILLNO), i + 1, materialmasterid.get("name"),
                                materialmasterid.get("number"));
                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        }
                        // 基本单位必须与物料中设置的基本单位一致
                        else if ("true"
                            .equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKBASEUNITERROR))
                            && materialBaseUnit != null && baseUnit != null
                            && !materialBaseUnit.getPkValue().equals(baseUnit.getPkValue())) {
                            // Units are compared by primary key, and only when both are present. A
                            // missing row base unit passes here and is left to the next check.
                            String tipMsg = String.format(ResManager.loadKDString(
                                "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“基本单位”不是物料中设置的基本单位。", "BillQuantityValidator_2",
                                "mpscmm-msbd-opvalidate", new Object[0]), bill.get(BILLNO), i + 1,
                                materialmasterid.get("name"), materialmasterid.get("number"));
                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        }
                        // 数量不为0且有计量单位时，基本单位和基本数量不能为空
                        else if ("true"
                            .equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKBASEUNITNULL))
                            && qty != null && !BigDecimalUtil.isZero(qty) && unit != null
                            && (baseUnit == null || baseQty == null || BigDecimalUtil.isZero(baseQty))) {
                            // Fires, for example, when qty is 5 and a unit is set but baseqty is 0
                            // or the base unit is empty. A zero or null qty skips this check.
                            String tipMsg = String.format(ResManager.loadKDString(
                                "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“基本单位”和“基本数量”不允许为空。", "BillQuantityValidator_3",
                                "mpscmm-msbd-opvalidate", new Object[0]), bill.get(BILLNO), i + 1,
                                materialmasterid.get("name"), materialmasterid.get("number"));
                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        } else {
                            // 基本单位、基本单位数量不为空，计量单位和基本单位一致时，数量应该等于基本数量
                            if ("true".equalsIgnoreCase(
                                MethodParameterUtil.getValue(customparameter, PARA_ISCHECKBASEQTYERROR))) {
                                // When the row unit equals the base unit, the two quantities must
                                // match. For example, a unit and base unit that are the same
                                // record, with qty 5 and baseqty 4, fails here. A null qty or
                                // baseqty also fails.
                                if (materialmasterid != null && unit != null && baseUnit != null
                                    && unit.getPkValue().equals(baseUnit.getPkValue()) && (qty == null || baseQty == null
                                        || !BigDecimalUtil.equals(qty, baseQty))) {
                                    String tipMsg = String.format(ResManager
                                        .loadKDString(
                                            "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“计量单位”与“基本单位”相等但“数量”与“基本数量”不等。",
                                            "BillQuantityValidator_4", "mpscmm-msbd-opvalidate", new Object[0]),
                                        bill.get(BILLNO), i + 1, materialmasterid.get("name"),
                                        materialmasterid.get("number"));
                                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                                    // The continue skips the auxiliary checks for this row, so
                                    // each row reports at most one base-quantity error.
                                    continue;
                                } else if (materialmasterid != null && unit != null && baseUnit != null
                                    && !unit.getPkValue().equals(baseUnit.getPkValue())) { // 当计量单位与基本单位不相等时，计量单位应该在可用的计量单位范围内
                                    // Asks MaterialHelper whether this unit is allowed for the
                                    // material alongside its base unit. The primary keys are cast
                                    // to Long.
                                    boolean checkUnit = MaterialHelper.checkUnit(materialmasterid.getLong("id"),
                                        (Long)baseUnit.getPkValue(), (Long)unit.getPkValue());
                                    if (!checkUnit) {
                                        String tipMsg = String.format(ResManager.loadKDString(
                                            "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“计量单位”不在可用的计量单位范围内。", "BillQuantityValidator_5",
                                            "mpscmm-msbd-opvalidate", new Object[0]), bill.get(BILLNO),
                                            i + 1, materialmasterid.get("name"),
                                            materialmasterid.get("number"));
                                        this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                                        // An unusable unit makes the conversion checks
                                        // meaningless, so the row stops here.
                                        continue;
                                    } else { // 当计量单位与基本单位不相等时，默认数量与基本数量需要可以互相转换，转换结果必须一致
                                        // 基本数量转换成数量
                                        BigDecimal desQty = BillQuantityHelper.getDesQtyConv(materialmasterid.getLong("id"),
                                            baseUnit, baseQty, unit);
                                        // 数量转换成基本数量
                                        BigDecimal desBaseQty = BillQuantityHelper.getDesQtyConv(materialmasterid.getLong("id"),
                                            unit, qty, baseUnit);
                                        // 数量与基本数量互相转换都不一致，才报错
                                        if (!BigDecimalUtil.equals(qty, desQty)
                                            && !BigDecimalUtil.equals(baseQty, desBaseQty)) {
                                            // An error is reported only when both directions
                                            // disagree. If converting baseqty into the row unit
                                            // reproduces qty, the row passes even when qty
                                            // converted back does not equal baseqty exactly, and
                                            // the reverse also holds.
                                            String tipMsg = String.format(ResManager.loadKDString(
                                                "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“计量单位”与“基本单位”换算结果不一致。",
                                                "BillQuantityValidator_6", "mpscmm-msbd-opvalidate", new Object[0]),
                                                bill.get(BILLNO), i + 1, materialmasterid.get("name"),
                                                materialmasterid.get("number"));
                                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                                            // Skips the auxiliary checks, the same as the other
                                            // base-quantity failures.
                                            continue;
                                        }
                                    }
                                }
                            }
                            // 辅助单位不为空时，辅助单位必须与物料中设置的辅助单位一致
                            if ("true".equalsIgnoreCase(
                                MethodParameterUtil.getValue(customparameter, PARA_ISCHECKAUXUNITERROR))
                                && materialAuxUnit != null && auxUnit != null
                                && !materialAuxUnit.getPkValue().equals(auxUnit.getPkValue())) {
                                // Runs only when both the material's auxiliary unit and the row's
                                // auxiliary unit are set, and compares their primary keys. Because
                                // of the else-if, a mismatch here stops the auxiliary quantity
                                // check below.
                                String tipMsg = String.format(ResManager.loadKDString(
                                    "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“辅助单位”不是物料中设置的辅助单位。", "BillQuantityValidator_7",
                                    "mpscmm-msbd-opvalidate", new Object[0]), bill.get(BILLNO), i + 1,
                                    materialmasterid.get("name"), materialmasterid.get("number"));
                                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                            }
                            // 辅助单位、辅助数量不为空且换算方向为UINVANDU2ND时，基本数量换算成辅助数量的结果应与辅助数量一致
                            else if ("true"
                                .equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKAUXQTYERROR))
                                && auxUnit != null && BigDecimalUtil.isNotBlank(auxQty)) {
                                // The conversion direction comes from the material master. The
                                // auxiliary quantity is checked only when this direction equals
                                // UINVANDU2ND's value; any other direction passes without a check.
                                String unitConvertDir = materialmasterid.getString("unitconvertdir");
                                if (baseQty != null && baseUnit != null && auxUnit != null && auxQty != null
                                    && UnitConvertDirEnum.UINVANDU2ND.getValue().equals(unitConvertDir)) {
                                    // 基本数量转换成辅助数量
                                    BigDecimal desQty = BillQuantityHelper.getDesQtyConv(materialmasterid.getLong("id"),
                                        baseUnit, baseQty, auxUnit);
                                    // Compares the stored auxiliary quantity with baseqty
                                    // converted into the auxiliary unit through
                                    // BillQuantityHelper, and any difference reports this row.
                                    if (auxQty != null && !BigDecimalUtil.equals(auxQty, desQty)) {
                                        String tipMsg = String.format(ResManager.loadKDString(
                                            "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“计量单位”与“辅助单位”换算结果不一致。",
                                            "BillQuantityValidator_8", "mpscmm-msbd-opvalidate", new Object[0]),
                                            bill.get(BILLNO), i + 1, materialmasterid.get("name"),
                                            materialmasterid.get("number"));
                                        this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

    }

}
