/*
 * Checks that a bill's business statuses allow the current operation, choosing the checks by the
 * operation key and reporting each problem as an Error-level message on the offending entity
 * without changing any data. preparePropertys adds the status, operator and date fields that
 * validate reads to the property set taken from the superclass. On save, audited bills must have
 * each close, cancel and change status agree with its operator and date fields. Other operations
 * reject bills whose cancel or close status forbids them. The row operations read the selected
 * entry rows from the operation option and check each matching entry's row close and row terminate
 * status.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.enums.BizCancelStatusEnum;
import kd.mpscmm.msbd.common.enums.BizCloseStatusEnum;
import kd.mpscmm.msbd.common.enums.ChangeStatusEnum;
import kd.mpscmm.msbd.common.enums.RowCloseStatusEnum;
import kd.mpscmm.msbd.common.enums.RowTerminateStatusEnum;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MetadataUtils;

/**
 * 业务状态校验
 *
 */
public class BizStatusValidator extends AbstractValidator {

    /**
     * Starts from the superclass's property set and adds the bill-level status fields plus the
     * entry-level rowclosestatus and rowterminatestatus, which only the row operations in validate
     * read from entry rows.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // When CommonUtils.isNull reports the inherited set as null or empty, a new set is used,
        // so the add calls below never run against null.
        if (CommonUtils.isNull(preparePropertys)) {
            preparePropertys = new HashSet<>();
        }
        preparePropertys.add("billstatus");
        preparePropertys.add("cancelstatus");
        preparePropertys.add("canceler");
        preparePropertys.add("canceldate");
        preparePropertys.add("changestatus");
        preparePropertys.add("changer");
        preparePropertys.add("changedate");
        preparePropertys.add("closestatus");
        preparePropertys.add("closer");
        preparePropertys.add("closedate");
        preparePropertys.add("rowclosestatus");
        preparePropertys.add("rowterminatestatus");
        return preparePropertys;
    }

    /**
     * Returns without messages when there are no entities, then runs the loop for the operation
     * key. Keys with no case, and "audit", add nothing. Every message is tied to its own
     * ExtendedDataEntity, and the save case can add several messages to one bill.
     */
    public void validate() {
        if (this.getDataEntities() == null || this.getDataEntities().length == 0) {
            return;
        }
        switch (this.getOperateKey()) {
            case "save":
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String billstatus = bill.getString("billstatus");
                    // Only audited bills are checked on save; a bill in any other status passes,
                    // whatever its close, cancel or change fields hold.
                    if (StatusEnum.AUDIT.getValue().equals(billstatus)) {
                        // The close block runs only when MetadataUtils.checkProperty reports that
                        // the bill has a closestatus field, so bill types without close fields
                        // skip it rather than reading missing properties.
                        if (MetadataUtils.checkProperty(bill, "closestatus")) {
                            String closeStatus = bill.getString("closestatus");
                            DynamicObject closer = bill.getDynamicObject("closer");
                            Date closedate = bill.getDate("closedate");
                            // 校验数据合理性
                            if (BizCloseStatusEnum.UNCLOSE.getValue().equals(closeStatus)) {
                                if (closer != null) {
                                    this.addMessage(data, ResManager.loadKDString("关闭状态为正常，关闭人应为空。", "BizStatusValidator_16", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                                if (closedate != null) {
                                    this.addMessage(data, ResManager.loadKDString("关闭状态为正常，关闭日期应为空。", "BizStatusValidator_17", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                            }
                            if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                                if (closer == null) {
                                    this.addMessage(data, ResManager.loadKDString("关闭状态为已关闭，关闭人不能为空。", "BizStatusValidator_18", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                                if (closedate == null) {
                                    this.addMessage(data, ResManager.loadKDString("关闭状态为已关闭，关闭日期不能为空。", "BizStatusValidator_19", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                            }
                        }
                        // Applies the same pairing rule to the cancel fields: uncanceled needs an
                        // empty canceler and canceldate, and canceled needs both filled. It is
                        // guarded the same way, so bill types without cancelstatus skip it.
                        if (MetadataUtils.checkProperty(bill, "cancelstatus")) {
                            String cancelstatus = bill.getString("cancelstatus");
                            DynamicObject canceler = bill.getDynamicObject("canceler");
                            Date canceldate = bill.getDate("canceldate");
                            // 校验数据合理性
                            if (BizCancelStatusEnum.UNCANCEL.getValue().equals(cancelstatus)) {
                                if (canceler != null) {
                                    this.addMessage(data, ResManager.loadKDString("作废状态为未作废，作废人应为空。", "BizStatusValidator_20", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                                if (canceldate != null) {
                                    this.addMessage(data, ResManager.loadKDString("作废状态为未作废，作废日期应为空。", "BizStatusValidator_21", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                            }
                            if (BizCancelStatusEnum.CANCEL.getValue().equals(cancelstatus)) {
                                if (canceler == null) {
                                    this.addMessage(data, ResManager.loadKDString("作废状态为已作废，作废人不能为空。", "BizStatusValidator_22", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                                if (canceldate == null) {
                                    this.addMessage(data, ResManager.loadKDString("作废状态为已作废，作废日期不能为空。", "BizStatusValidator_23", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                            }
                        }
                        // Applies the same pairing rule to the change fields. Unchanged requires
                        // changer and changedate to be empty, and changed requires both to be set.
                        if (MetadataUtils.checkProperty(bill, "changestatus")) {
                            String changestatus = bill.getString("changestatus");
                            DynamicObject changer = bill.getDynamicObject("changer");
                            Date changedate = bill.getDate("changedate");
                            // 校验数据合理性
                            if (ChangeStatusEnum.UNCHANGE.getValue().equals(changestatus)) {
                                if (changer != null) {
                                    this.addMessage(data, ResManager.loadKDString("变更状态为正常，变更人应为空。", "BizStatusValidator_24", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                                if (changedate != null) {
                                    this.addMessage(data, ResManager.loadKDString("变更状态为正常，变更日期应为空。", "BizStatusValidator_25", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                            }
                            if (ChangeStatusEnum.CHANGED.getValue().equals(changestatus)) {
                                if (changer == null) {
                                    this.addMessage(data, ResManager.loadKDString("变更状态为已变更，变更人不能为空。", "BizStatusValidator_26", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                                if (changedate == null) {
                                    this.addMessage(data, ResManager.loadKDString("变更状态为已变更，变更日期不能为空。", "BizStatusValidator_27", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                                }
                            }
                        }
                        // Unlike the blocks above, auditor and auditdate are read with no property
                        // check, and every audited bill needs both to be filled.
                        if (bill.get("auditor") == null) {
                            this.addMessage(data, ResManager.loadKDString("单据状态为已审核，审核人不能为空。", "BizStatusValidator_28", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                        }
                        if (bill.get("auditdate") == null) {
                            this.addMessage(data, ResManager.loadKDString("单据状态为已审核，审核日期不能为空。", "BizStatusValidator_29", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                        }
                    }
                }
                break;
            // Submit rejects canceled bills. Bills whose type has no cancelstatus property pass,
            // because the getProperty check skips them.
            case "submit":
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    if (bill.getDynamicObjectType().getProperty("cancelstatus") != null) {
                        String cancelStatus = bill.getString("cancelstatus");
                        if (BizCancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                            this.addMessage(data, ResManager.loadKDString("只有未作废的数据才能提交。", "BizStatusValidator_1", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                        }
                    }
                }
                break;
            // Unaudit reads closestatus with no property check and blocks the operation only when
            // the bill is closed.
            case "unaudit":
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为正常才能反审核。", "BizStatusValidator_2", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    }
                }
                break;
            // The else-if gives each bill at most one message, with the close check winning. For
            // example, a bill that is already closed and also unaudited gets only the "must be
            // normal to close" message.
            case "bizclose":
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String billStatus = bill.getString("billstatus");
                    String closeStatus = bill.getString("closestatus");
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为正常才能关闭。", "BizStatusValidator_3", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    } else if (!StatusEnum.AUDIT.getValue().equals(billStatus)) {
                        this.addMessage(data, ResManager.loadKDString("单据状态必须为已审核才能关闭。", "BizStatusValidator_4", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    }
                }
                break;
            // Only the unclosed value blocks reopening. A closestatus that is empty or has any
            // other value passes.
            case "bizunclose":
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    if (BizCloseStatusEnum.UNCLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为已关闭才能反关闭。", "BizStatusValidator_5", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    }
                }
                break;
            // The selected rows are taken from the option variable "bos_listselectedrowcollection"
            // as JSON and turned into a ListSelectedRowCollection.
            case "rowterminate":
                // 获取选中的物料明细行
                String option = this.getOption().getVariableValue("bos_listselectedrowcollection");
                ListSelectedRowCollection selectedRows = SerializationUtils.fromJsonString(option, ListSelectedRowCollection.class);
                // The entry primary keys are copied into a list only to test for emptiness. When
                // no entry keys were selected, the break skips every check for this operation.
                List<Object> selRowList = new ArrayList<>(Arrays.asList(selectedRows.getEntryPrimaryKeyValues()));
                if (CommonUtils.isNull(selRowList)) {
                    break;
                }
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    // A closed bill gets one bill-level message, and its rows are not examined.
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("已关闭的单据无法执行行终止操作。", "BizStatusValidator_7", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    } else {
                        // Every selected row is checked against every bill. For each one, the
                        // entry collection named by its entry key is walked, and i counts the
                        // 1-based position used as the row number in the message. For example, a
                        // match on the third entry reports row 3. Selected rows that belong to
                        // other bills simply find no match here.
                        for (ListSelectedRow selectedRow : selectedRows) {
                            String entryEntityKey = selectedRow.getEntryEntityKey();
                            Object entryEntityId = selectedRow.getEntryPrimaryKeyValue();
                            int i = 0;
                            for (DynamicObject entry : bill.getDynamicObjectCollection(entryEntityKey)) {
                                i++;
                                // Ids are compared only when both are Long, and Long.equals
                                // compares by value. A non-Long id on either side never matches,
                                // so that row is not checked.
                                if (entryEntityId instanceof Long && entry.getPkValue() instanceof Long) {
                                    if (entryEntityId.equals(entry.getPkValue())) {
                                        String rowCloseStatus = entry.getString("rowclosestatus");
                                        String rowTerminateStatus = entry.getString("rowterminatestatus");
                                        // The terminate status is tested first and the close
                                        // status only in the else-if, so each matching row gets at
                                        // most one message. A row that is already terminated needs
                                        // no close check.
                                        if (RowTerminateStatusEnum.ROWTERMINATE.getValue().equals(rowTerminateStatus)) {
                                            String tip = String.format(ResManager.loadKDString("“物料明细”第%1$s行：终止状态必须是正常才能终止。", "BizStatusValidator_8", "mpscmm-msbd-opvalidate", new Object[0]), i);
                                            this.addMessage(data, tip, ErrorLevel.Error);
                                        } else if (RowCloseStatusEnum.ROWCLOSE.getValue().equals(rowCloseStatus)) {
                                            String tip = String.format(ResManager.loadKDString("“物料明细”第%1$s行：关闭状态必须是正常才能终止。", "BizStatusValidator_9", "mpscmm-msbd-opvalidate", new Object[0]), i);
                                            this.addMessage(data, tip, ErrorLevel.Error);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Mirrors rowterminate with the same option parsing, empty-selection break and
            // closed-bill rejection, but it requires each matching row to be terminated and not
            // closed.
            case "rowunterminate":
                // 获取选中的物料明细行
                String option1 = this.getOption().getVariableValue("bos_listselectedrowcollection");
                ListSelectedRowCollection selectedRows1 = SerializationUtils.fromJsonString(option1, ListSelectedRowCollection.class);
                List<Object> selRowList1 = new ArrayList<>(Arrays.asList(selectedRows1.getEntryPrimaryKeyValues()));
                if (CommonUtils.isNull(selRowList1)) {
                    break;
                }
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("已关闭的单据无法执行行反终止操作。", "BizStatusValidator_10", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    } else {
                        for (ListSelectedRow selectedRow : selectedRows1) {
                            String entryEntityKey = selectedRow.getEntryEntityKey();
                            Object entryEntityId = selectedRow.getEntryPrimaryKeyValue();
                            int i = 0;
                            for (DynamicObject entry : bill.getDynamicObjectCollection(entryEntityKey)) {
                                i++;
                                if (entryEntityId instanceof Long && entry.getPkValue() instanceof Long) {
                                    if (entryEntityId.equals(entry.getPkValue())) {
                                        String rowCloseStatus = entry.getString("rowclosestatus");
                                        String rowTerminateStatus = entry.getString("rowterminatestatus");
                                        // Only the unterminated value is rejected here. A blank or
                                        // other terminate status falls through to the row close
                                        // check.
                                        if (RowTerminateStatusEnum.UNROWTERMINATE.getValue().equals(rowTerminateStatus)) {
                                            String tip = String.format(ResManager.loadKDString("“物料明细”第%1$s行：终止状态必须是终止才能反终止。", "BizStatusValidator_11", "mpscmm-msbd-opvalidate", new Object[0]), i);
                                            this.addMessage(data, tip, ErrorLevel.Error);
                                        } else if (RowCloseStatusEnum.ROWCLOSE.getValue().equals(rowCloseStatus)) {
                                            String tip = String.format(ResManager.loadKDString("“物料明细”第%1$s行：关闭状态必须是正常才能反终止。", "BizStatusValidator_12", "mpscmm-msbd-opvalidate", new Object[0]), i);
                                            this.addMessage(data, tip, ErrorLevel.Error);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Follows the same selection and bill-level pattern. A closed bill blocks row unclose
            // before any rows are examined, and only the row close status of each matching entry
            // is checked.
            case "rowunclose":
                // 获取选中的物料明细行
                String option2 = this.getOption().getVariableValue("bos_listselectedrowcollection");
                ListSelectedRowCollection selectedRows2 = SerializationUtils.fromJsonString(option2, ListSelectedRowCollection.class);
                List<Object> selRowList2 = new ArrayList<>(Arrays.asList(selectedRows2.getEntryPrimaryKeyValues()));
                if (CommonUtils.isNull(selRowList2)) {
                    break;
                }
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("已关闭的单据无法执行行反关闭操作。", "BizStatusValidator_13", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                    } else {
                        for (ListSelectedRow selectedRow : selectedRows2) {
                            String entryEntityKey = selectedRow.getEntryEntityKey();
                            Object entryEntityId = selectedRow.getEntryPrimaryKeyValue();
                            int i = 0;
                            for (DynamicObject entry : bill.getDynamicObjectCollection(entryEntityKey)) {
                                i++;
                                if (entryEntityId instanceof Long && entry.getPkValue() instanceof Long) {
                                    if (entryEntityId.equals(entry.getPkValue())) {
                                        String rowCloseStatus = entry.getString("rowclosestatus");
                                        // A matching row is rejected only when its status equals
                                        // the unclosed value, and the message carries the row's
                                        // 1-based position. Any other row close value passes.
                                        if (RowCloseStatusEnum.UNROWCLOSE.getValue().equals(rowCloseStatus)) {
                                            String tip = String.format(ResManager.loadKDString("“物料明细”第%1$s行：关闭状态必须是关闭才能反关闭。", "BizStatusValidator_14", "mpscmm-msbd-opvalidate", new Object[0]), i);
                                            this.addMessage(data, tip, ErrorLevel.Error);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Delete rejects canceled bills, using the same getProperty guard as submit, so bill
            // types without cancelstatus are never blocked here.
            case "delete":
                // 校验数据合理性
                for (ExtendedDataEntity data : this.getDataEntities()) {
                    DynamicObject bill = data.getDataEntity();
                    if (bill.getDynamicObjectType().getProperty("cancelstatus") != null) {
                        String cancelStatus = bill.getString("cancelstatus");
                        if (BizCancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                            this.addMessage(data, ResManager.loadKDString("只能删除未作废的数据。", "BizStatusValidator_15", "mpscmm-msbd-opvalidate", new Object[0]), ErrorLevel.Error);
                        }
                    }
                }
                break;
            // Audit has a case but adds no messages, so it behaves the same as an operation key
            // with no case.
            case "audit":
                break;
        }
    }
}
