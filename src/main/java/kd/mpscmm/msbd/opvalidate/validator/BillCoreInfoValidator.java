/*
 * Validates the core fields of each bill in a save or submit operation: its organization,
 * department, operator group and operator. preparePropertys makes sure these fields are loaded.
 * validate then works through each bill in turn. It first decides whether the bill is checked as
 * purchasing ("02") or sales ("03"), either from the custom parameter or from the organization's
 * flags. It then checks that the current user has permission for the organization. Next it reads
 * the organization's group-isolation system parameter and runs a cascade of checks: operator
 * group, then operator, then department. Each bill gets at most one error message.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.business.helper.OperatorGroupHelper;
import kd.mpscmm.msbd.business.helper.OrgHelper;
import kd.mpscmm.msbd.business.helper.SysParamHelper;
import kd.mpscmm.msbd.common.enums.OperatorGrpTypeEnum;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

public class BillCoreInfoValidator extends AbstractValidator {

    /**
     * Key read from the validation's customparameter string through MethodParameterUtil; the value
     * "pur" or "sal" (any case) forces the purchase or sales view, and any other value falls back
     * to the organization's own flags.
     */
    public static String PARA_ORGFUNCTION = "orgfunction";
    /**
     * Key read from the same customparameter string; department checking runs when this key is
     * absent or its value is "true" in any case, and any other value, such as "false", skips it.
     */
    public static String PARA_ISCHECKDEPT = "ischeckdept";

    private static final Log LOG = LogFactory.getLog(BillCoreInfoValidator.class);

    /**
     * Adds the five fields that validate reads to whatever the parent declares, so they are loaded
     * on each bill; when CommonUtils.isNull reports the parent's set as null, a new set is used
     * instead.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        if (CommonUtils.isNull(preparePropertys)) {
            preparePropertys = new HashSet<>();
        }
        preparePropertys.add("billno");
        preparePropertys.add("org");
        preparePropertys.add("dept");
        preparePropertys.add("operatorgroup");
        preparePropertys.add("operator");
        return preparePropertys;
    }

    @Override
    public void validate() {
        // With no bills there is nothing to check, and no messages are added.
        if (getDataEntities() == null || getDataEntities().length ==0) {
            return;
        }
        // Both the orgfunction and ischeckdept options are read from this one string below.
        String customparameter = (String) getValidation().get("customparameter");
        // 遍历循环判断 核心信息是否合规
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // 1、业务组织
            DynamicObject org = bill.getDynamicObject("org");
            // A bill with no organization is skipped with no message, so an empty organization is
            // left for other validators to report.
            if(org==null){
                continue;
            }
            // 2、部门
            DynamicObject dept = bill.getDynamicObject("dept");
            // 3、采购组
            DynamicObject operatorgroup = bill.getDynamicObject("operatorgroup");
            // 4、采购员 采购员对应的用户是否有权限
            DynamicObject operator = bill.getDynamicObject("operator");
            if (operator != null) {
                // 加载采购员信息，防止数据不完整
                operator = BusinessDataServiceHelper.loadSingleFromCache(operator.getPkValue(), "bd_operator");
            }
            // The user behind the operator, whose id is passed to the department check; it stays
            // null when there is no operator.
            DynamicObject operatorUser = operator == null ? null : operator.getDynamicObject("operatorid");
            // 5、业务对象，组织权限、基础参数取值用
            String entityName = bill.getDataEntityType().getName();
            // The entity object for the bill's type; its bizappid key is cast to String and used
            // as the application for the system parameter lookup, so that the isolation setting is
            // read per application.
            DynamicObject entityobj = BusinessDataServiceHelper.loadSingleFromCache(entityName, "bos_entityobject");
            DynamicObject bizapp = entityobj.getDynamicObject("bizappid");

            // Defaults that apply when neither the parameter nor the organization flags pick a
            // side; the message branches below test only "02" and "03", so with the default view
            // no group, operator or department error is reported.
            String operatorGrpType = OperatorGrpTypeEnum.PURCHASEGRP.getValue();
            // 组织视图类型：02 采购，03 销售
            String orgViewType = "15";
            // The current user, not the operator's user, is the one whose organization permission
            // is checked.
            long userId = UserServiceHelper.getCurrentUserId();
            // 业务组织id
            Long orgId = (Long) org.getPkValue();
            // 业务组织编码
            String orgNumber = org.getString("number");
            // 部门id
            Long deptId = dept == null ? null : (Long) dept.getPkValue();
            // 操作员对应用户id
            Long operatorUserId = operatorUser == null ? null : (Long) operatorUser.getPkValue();
            // 操作员组id
            Long operatorgroupId = operatorgroup == null ? null : (Long) operatorgroup.getPkValue();

            //业务组织指定，判断指定是何种组织
            if ("pur".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ORGFUNCTION))) {
                // An explicit orgfunction setting overrides the organization's own flags.
                operatorGrpType = OperatorGrpTypeEnum.PURCHASEGRP.getValue();
                orgViewType = "02";
            } else if ("sal".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ORGFUNCTION))) {
                operatorGrpType = OperatorGrpTypeEnum.SALEGRP.getValue();
                orgViewType = "03";
            } else {
                //业务组织未指定，判断当前组织的功能：采购或销售
                org = BusinessDataServiceHelper.loadSingleFromCache(org.getPkValue(), "bos_org",
                    "id,fispurchase,fissale");
                // The organization is reloaded with just its two flags; purchasing wins when both
                // are set, so an organization that both purchases and sells is checked as "02".
                if (org != null && org.getBoolean("fispurchase")) {
                    operatorGrpType = OperatorGrpTypeEnum.PURCHASEGRP.getValue();
                    orgViewType = "02";
                } else if (org != null && org.getBoolean("fissale")) {
                    operatorGrpType = OperatorGrpTypeEnum.SALEGRP.getValue();
                    orgViewType = "03";
                }
            }
            // 根据业务单据所属业务组织/采购员检查其所属权限组织
            boolean hasPermission = OrgHelper.checkHasPermissionOrg(entityName, orgViewType, orgId, userId);
            // When the permission check fails, the bill gets this single error and none of the
            // isolation, group, operator or department checks run for it.
            if (!hasPermission) {
                // 业务组织没有使用权限，请检查。
                this.addMessage(dataEntity, ResManager.loadKDString("业务组织没有使用权限，请检查。",
                        "BillCoreInfoValidator_0", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                continue;
            }

            // 采购销售组织只能选择当前采购组织的采购人员，采购组；采购人员必须是采购组的采购人员
            // 采购销售组织启用了业务组隔离的只能选择自己的采购组织
            Object operatorGroupIsolate =
                    SysParamHelper.getSysParam((String) bizapp.getPkValue(), orgViewType, orgId,
                            "foperatorgroupisolate");
            // 如果启用了业务隔离的话，采购员和采购组不能为空
            if (operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
                // Only a Boolean true counts as isolation enabled; a missing or non-Boolean
                // parameter leads to the final else branch. With isolation on, an empty operator
                // or an empty group (either one) gives this one message, and no further checks
                // run.
                if (operator == null || operatorgroup == null) {
                    // The message is chosen by view type, so with the default view an empty
                    // operator or group under isolation is not reported.
                    if ("02".equals(orgViewType)) {
                        this.addMessage(dataEntity, ResManager.loadKDString("当前采购组织已启用业务组隔离，请填写采购员。",
                                "BillCoreInfoValidator_1", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    } else if ("03".equals(orgViewType)) {
                        this.addMessage(dataEntity, ResManager.loadKDString("当前销售组织已启用业务组隔离，请填写销售员。",
                                "BillCoreInfoValidator_2", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    }
                } else {
                    // 校验采购组、采购员及部门
                    String isCheckDept = MethodParameterUtil.getValue(customparameter, PARA_ISCHECKDEPT);
                    // Under isolation the group must be valid for both the organization and the
                    // current user.
                    boolean checkOperatorGroup = false;
                    if (operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
                        checkOperatorGroup = OperatorGroupHelper.checkOperatorGroupByOrgAndUser(orgId, operatorGrpType,
                                UserServiceHelper.getCurrentUserId(), operatorgroupId);
                    } else {
                        checkOperatorGroup = OperatorGroupHelper.checkOperatorGroupByOrg(orgId, operatorGrpType,
                                operatorgroupId);
                    }
                    // An empty group passes this step, and so does a group that the helper
                    // accepts; otherwise the group error further below is reported.
                    if (operatorgroup == null || checkOperatorGroup) {
                        boolean checkOperator = false;
                        // The operator passes only if its own group id equals the bill's group id
                        // and checkOperator accepts it; for example, an operator whose
                        // operatorgrpid is 100 on a bill whose group id is 200 leaves
                        // checkOperator false.
                        Long operatorOperatorGroup = operator == null ? null : operator.getLong("operatorgrpid");
                        if (operatorOperatorGroup != null && operatorOperatorGroup.equals(operatorgroupId)) {
                            checkOperator = OperatorGroupHelper.checkOperator(operator);
                        }
                        // A missing operator or group bypasses the operator check. Under isolation
                        // both are present here, so this path depends on checkOperator.
                        if (operator == null || operatorgroup == null || checkOperator) {
                            // An absent ischeckdept option means the department is checked by
                            // default.
                            if (isCheckDept == null || "true".equalsIgnoreCase(isCheckDept)) {
                                // An empty department is not an error here.
                                if (dept != null) {
                                    // The department is validated against the organization and the
                                    // operator's user; operatorUserId is null when the bill has no
                                    // operator.
                                    boolean isRight = OrgHelper.checkDepartment(orgId, operatorUserId, deptId);
                                    if (!isRight) {
                                        // 采购部门不是采购组织可用的部门
                                        if ("02".equals(orgViewType)) {
                                            this.addMessage(dataEntity, String.format(
                                                    ResManager.loadKDString("采购部门“%1$s”不是采购组织“%2$s”下可用的采购部门。",
                                                            "BillCoreInfoValidator_7", "mpscmm-msbd-opvalidate",
                                                            new Object[0]), dept.getString("number"), orgNumber),
                                                    ErrorLevel.Error);
                                        } else if (("03".equals(orgViewType))) {
                                            this.addMessage(dataEntity, String.format(
                                                    ResManager.loadKDString("销售部门“%1$s”不是销售组织“%2$s”下可用的销售部门。",
                                                            "BillCoreInfoValidator_8", "mpscmm-msbd-opvalidate",
                                                            new Object[0]), dept.getString("number"), orgNumber),
                                                    ErrorLevel.Error);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached only when both operator and group are set and the operator
                            // failed the group-match or checkOperator test, so both numbers used
                            // in the message exist.
                            if ("02".equals(orgViewType)) {
                                // 采购员“%1$s”不是采购组“%2$s”下可用的采购员。
                                this.addMessage(dataEntity, String.format(
                                        ResManager.loadKDString("采购员“%1$s”不是采购组“%2$s”下可用的采购员。",
                                                "BillCoreInfoValidator_5", "mpscmm-msbd-opvalidate", new Object[0]),
                                        operator.getString("operatornumber"),
                                        operatorgroup.getString("number")), ErrorLevel.Error);
                            } else if ("03".equals(orgViewType)) {
                                // 销售员“%1$s”不是销售组“%2$s”下可用的销售员。
                                this.addMessage(dataEntity, String.format(
                                        ResManager.loadKDString("销售员“%1$s”不是销售组“%2$s”下可用的销售员。",
                                                "BillCoreInfoValidator_6", "mpscmm-msbd-opvalidate", new Object[0]),
                                        operator.getString("operatornumber"),
                                        operatorgroup.getString("number")), ErrorLevel.Error);
                            }
                        }
                    } else {
                        // Reached only when a non-empty group failed the helper check, so reading
                        // its number is guarded by the earlier null test.
                        if ("02".equals(orgViewType)) {
                            //采购组“%1$s”不是采购组织可用的采购组。
                            this.addMessage(dataEntity, String.format(
                                    ResManager.loadKDString("采购组“%1$s”不是采购组织可用的采购组。", "BillCoreInfoValidator_3",
                                            "mpscmm-msbd-opvalidate", new Object[0]),
                                    operatorgroup.getString("number")), ErrorLevel.Error);
                        } else if ("03".equals(orgViewType)) {
                            //销售组“%1$s”不是销售组织可用的销售组。
                            this.addMessage(dataEntity, String.format(
                                    ResManager.loadKDString("销售组“%1$s”不是销售组织可用的销售组。", "BillCoreInfoValidator_4",
                                            "mpscmm-msbd-opvalidate", new Object[0]),
                                    operatorgroup.getString("number")), ErrorLevel.Error);
                        }
                    }
                }
            } else {
                // 未启用业务组隔离的情况下
                String isCheckDept = MethodParameterUtil.getValue(customparameter, PARA_ISCHECKDEPT);
                // Without isolation, the operator and group may be empty. Each one is still
                // validated when present, following the same cascade as the isolated branch.
                boolean checkOperatorGroup = false;
                if (operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
                    checkOperatorGroup = OperatorGroupHelper.checkOperatorGroupByOrgAndUser(orgId, operatorGrpType,
                            UserServiceHelper.getCurrentUserId(), operatorgroupId);
                } else {
                    // In this branch the group is checked against the organization only, without
                    // reference to the current user.
                    checkOperatorGroup = OperatorGroupHelper.checkOperatorGroupByOrg(orgId, operatorGrpType,
                            operatorgroupId);
                }
                // An empty group skips the group check and goes straight to the operator and
                // department checks.
                if (operatorgroup == null || checkOperatorGroup) {
                    boolean checkOperator = false;
                    // The operator is accepted only when its recorded group matches the bill's
                    // group and checkOperator approves it.
                    Long operatorOperatorGroup = operator == null ? null : operator.getLong("operatorgrpid");
                    if (operatorOperatorGroup != null && operatorOperatorGroup.equals(operatorgroupId)) {
                        checkOperator = OperatorGroupHelper.checkOperator(operator);
                    }
                    // When either the operator or the group is empty, their pairing cannot be
                    // checked, so control goes on to the department check.
                    if (operator == null || operatorgroup == null || checkOperator) {
                        if (isCheckDept == null || "true".equalsIgnoreCase(isCheckDept)) {
                            if (dept != null) {
                                // Same department rule as the isolated branch: the department must
                                // suit the organization and the operator's user, and an empty
                                // operator passes a null user id.
                                boolean isRight = OrgHelper.checkDepartment(orgId, operatorUserId, deptId);
                                if (!isRight) {
                                    // 采购部门不是采购组织可用的部门
                                    if ("02".equals(orgViewType)) {
                                        this.addMessage(dataEntity, String.format(
                                                ResManager.loadKDString("采购部门“%1$s”不是采购组织“%2$s”下可用的采购部门。",
                                                        "BillCoreInfoValidator_7", "mpscmm-msbd-opvalidate",
                                                        new Object[0]), dept.getString("number"), orgNumber),
                                                ErrorLevel.Error);
                                    } else if (("03".equals(orgViewType))) {
                                        this.addMessage(dataEntity, String.format(
                                                ResManager.loadKDString("销售部门“%1$s”不是销售组织“%2$s”下可用的销售部门。",
                                                        "BillCoreInfoValidator_8", "mpscmm-msbd-opvalidate",
                                                        new Object[0]), dept.getString("number"), orgNumber),
                                                ErrorLevel.Error);
                                    }
                                }
                            }
                        }
                    } else {
                        // Both operator and group are non-null here, because a null in either
                        // would have taken the department path above.
                        if ("02".equals(orgViewType)) {
                            // 采购员“%1$s”不是采购组“%2$s”下可用的采购员。
                            this.addMessage(dataEntity, String.format(
                                    ResManager.loadKDString("采购员“%1$s”不是采购组“%2$s”下可用的采购员。",
                                            "BillCoreInfoValidator_5", "mpscmm-msbd-opvalidate", new Object[0]),
                                    operator.getString("operatornumber"),
                                    operatorgroup.getString("number")), ErrorLevel.Error);
                        } else if ("03".equals(orgViewType)) {
                            // 销售员“%1$s”不是销售组“%2$s”下可用的销售员。
                            this.addMessage(dataEntity, String.format(
                                    ResManager.loadKDString("销售员“%1$s”不是销售组“%2$s”下可用的销售员。",
                                            "BillCoreInfoValidator_6", "mpscmm-msbd-opvalidate", new Object[0]),
                                    operator.getString("operatornumber"),
                                    operatorgroup.getString("number")), ErrorLevel.Error);
                        }
                    }
                } else {
                    // The group was present but rejected for this organization; no operator or
                    // department check follows for this bill.
                    if ("02".equals(orgViewType)) {
                        //采购组“%1$s”不是采购组织可用的采购组。
                        this.addMessage(dataEntity, String.format(ResManager.loadKDString("采购组“%1$s”不是采购组织可用的采购组。",
                                "BillCoreInfoValidator_3", "mpscmm-msbd-opvalidate", new Object[0]),
                                operatorgroup.getString("number")), ErrorLevel.Error);
                    } else if ("03".equals(orgViewType)) {
                        //销售组“%1$s”不是销售组织可用的销售组。
                        this.addMessage(dataEntity, String.format(ResManager.loadKDString("销售组“%1$s”不是销售组织可用的销售组。",
                                "BillCoreInfoValidator_4", "mpscmm-msbd-opvalidate", new Object[0]),
                                operatorgroup.getString("number")), ErrorLevel.Error);
                    }
                }
            }
        }
    }
}
