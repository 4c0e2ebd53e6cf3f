/*
 * Checks each bill's "billentry" rows and reports an error on any row whose discountamount is
 * positive, whose amountandtax is exactly zero and whose ispresent flag is false. preparePropertys
 * adds these row fields, along with the change-type fields, to the set of properties to load, and
 * validate reads them. Depending on the bill's entity name, rows with certain change-type values
 * are skipped before the amount check.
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
import kd.bos.orm.util.StringUtils;
import kd.mpscmm.msbd.common.utils.CommonUtils;

public class IsPresentValidator extends AbstractValidator{
    @Override
    public Set<String> preparePropertys() {
        // Keeps the properties requested by the base class and adds the five row fields read in
        // validate; a null base set is replaced by a new empty one.
        Set<String> set = super.preparePropertys();
        if (CommonUtils.isNull(set))
        {
            set = new HashSet<>();
        }
        set.add("billentrychangetype");
        set.add("entrychangetype");
        set.add("discountamount");
        set.add("amountandtax");
        set.add("ispresent");
        return set;
    }

    @Override
    public void validate() {
        for(ExtendedDataEntity extend : dataEntities) {
            DynamicObject bill = extend.getDataEntity();
            if (bill != null) {
                DynamicObjectCollection billentrys = bill.getDynamicObjectCollection("billentry");
                // Stays empty when the bill has no entity type, so none of the three skip checks
                // below match and every row goes to the amount check.
                String dataEntityName = "";
                if (bill.getDataEntityType() != null) {
                    dataEntityName = bill.getDataEntityType().getName();
                }
                // i is zero-based and the message shows i + 1, so the first row is reported as row
                // 1.
                for (int i = 0; i < billentrys.size(); i++) {
                    DynamicObject entry = billentrys.get(i);
                    if (entry != null) {
                        // For these two contract entities, rows whose billentrychangetype is "C"
                        // are skipped.
                        if (!StringUtils.isEmpty(dataEntityName) && (dataEntityName.equals("conm_xpurcontract") || dataEntityName.equals("conm_xsalcontract"))) {
                            String billentrychangetype = entry.getString("billentrychangetype");
                            if (!StringUtils.isEmpty(billentrychangetype) && "C".equals(billentrychangetype)) {
                                continue;
                            }
                        }

                        // For these two order entities, "C" or "B" in entrychangetype skips the
                        // row; the next pair skips only "C".
                        if (!StringUtils.isEmpty(dataEntityName) && (dataEntityName.equals("sm_xsalorder") || dataEntityName.equals("pm_xpurorderbill"))) {
                            String entrychangetype = entry.getString("entrychangetype");
                            if (!StringUtils.isEmpty(entrychangetype) && ("C".equals(entrychangetype) || "B".equals(entrychangetype))) {
                                continue;
                            }
                        }

                        if (!StringUtils.isEmpty(dataEntityName) && (dataEntityName.equals("sm_xssalorder") || dataEntityName.equals("pm_xspurorderbill"))) {
                            String entrychangetype = entry.getString("entrychangetype");
                            if (!StringUtils.isEmpty(entrychangetype) && "C".equals(entrychangetype)) {
                                continue;
                            }
                        }
                        BigDecimal discountamount = entry.getBigDecimal("discountamount");
                        BigDecimal amountandtax = entry.getBigDecimal("amountandtax");
                        Boolean ispresent = entry.getBoolean("ispresent");
                        // compareTo ignores scale, so 0.00 counts as zero. Example: discountamount
                        // 5, amountandtax 0.00 and ispresent false raise an error; the same row
                        // with ispresent true, or with amountandtax 0.01, passes. A null in any of
                        // the three fields also passes.
                        if (discountamount != null && amountandtax != null
                                && ispresent != null && !ispresent
                                && discountamount.compareTo(BigDecimal.ZERO) > 0
                                && amountandtax.compareTo(BigDecimal.ZERO) == 0) {
                            String tip = String.format(
                                    ResManager.loadKDString("“物料明细”第%1$s行：折扣额不为0但价税合计为0，请重新编辑或勾选为“赠品”。","IsPresentValidator_0", "mpscmm-msbd-opvalidate",new Object[0]),
                                    i + 1
                            );
                            // Adds one Error-level message per failing row on that row's bill and
                            // keeps looping, so every failing row is reported.
                            addMessage(extend, tip, ErrorLevel.Error);
                        }
                    }
                }
            }
        }
    }
}
