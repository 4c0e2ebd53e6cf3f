/*
 * Runs BillAmountValidator for "submit" on the shared purchase-order bill from ValidatorTestBase,
 * changes a few fields at a time, and matches the returned messages as regular expressions. The
 * customparameter JSON switches optional checks on or sets the org function. AMOUNT_PARAMETER is
 * the usual setting. Cases cover row and header amounts, local currency, exchange rate and type,
 * tax-rate validity, amount direction and the fields the validator asks to load.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.AMOUNT_PARAMETER;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.ref;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;

public class BillAmountValidatorTest extends ValidatorTestBase {

    /**
     * customparameter is a raw JSON string. null sends no parameter.
     */
    private List<String> run(String customparameter) {
        return validate(new BillAmountValidator(), "submit", customparameter, bill);
    }

    @Test
    public void wrongAmountAndTaxIsReportedOnItsRow() {
        // The untouched bill is checked first, so a later message can be traced to the change that
        // caused it.
        assertMessages(run(AMOUNT_PARAMETER));
        row(1).set("amountandtax", new BigDecimal("2440.81"));
        // One wrong row total also breaks the header sum, so two messages come back.
        assertMessages(run(AMOUNT_PARAMETER), "第2行.*含税时“金额”和“价税合计”计算不正确", "单据头的金额或价税合计不正确");
    }

    @Test
    public void wrongPriceLocalAmountsAndTotals() {
        // Three separate errors in one run: the price of row 2, the local amount of row 1 and the
        // header tax total. Each one is reported.
        row(1).set("price", new BigDecimal("1201"));
        row(0).set("curamount", new BigDecimal("7100.01"));
        bill.set("totaltaxamount", new BigDecimal("410.00"));
        assertMessages(run(AMOUNT_PARAMETER), "第1行.*本位币计算不正确", "第2行.*“单价”和“含税单价”计算不正确",
                "单据头的金额或价税合计不正确");
    }

    @Test
    public void localCurrencyMustBeOrgBaseCurrency() {
        // Gives org 100 currency 2 as its base currency, so the bill's local currency no longer
        // matches the org.
        SaveServiceHelper.save(new DynamicObject[] { object("bd_accountingsysbase", "id", 1L, "baseacctorg",
                ref(100L, "bos_org"), "basecurrency", ref(2L, "bd_currency"), "exratetable", ref(1L, "bd_exratetable")) });
        assertMessages(run(AMOUNT_PARAMETER), "本位币“人民币”不是采购组织的本位币");
        // The org role named in the message follows the orgfunction parameter.
        assertMessages(run("{\"orgfunction\":\"sal\"}"), "本位币“人民币”不是销售组织的本位币");
        // 未指定组织职能时按组织是否采购组织
        assertMessages(run(null), "不是采购组织的本位币");
    }

    @Test
    public void exchangeTypeMustMatchRateInForce() {
        // Adds a later rate from currency 2 to currency 1 with exchangetype "2", while the message
        // shows that the bill uses "1".
        SaveServiceHelper.save(new DynamicObject[] { object("bd_exrate", "id", 2L, "exratetable",
                ref(1L, "bd_exratetable"), "orgcur", ref(2L, "bd_currency"), "cur", ref(1L, "bd_currency"),
                "excval", new BigDecimal("0.14"), "exchangetype", "2", "effectdate", Date.valueOf("2027-01-01"),
                "expirydate", Date.valueOf("2027-12-31")) });
        // Moves the exchange-rate date into that later period, so the new rate is the one in
        // force.
        bill.set("exratedate", Date.valueOf("2027-03-01"));
        assertMessages(run(AMOUNT_PARAMETER), "换算方式“1”与系统当前设置不一致");
    }

    @Test
    public void sameCurrencyNeedsRateOne() {
        // Makes the settlement currency equal to the local currency while the bill keeps its rate,
        // which is then rejected.
        bill.set("settlecurrency", ref(1L, "bd_currency"));
        assertMessages(run(AMOUNT_PARAMETER), "“结算币别”与“本位币”相同，汇率必须为1");
    }

    @Test
    public void taxRateMustBeInForceOnBillDate() {
        // Both rows are reported, even with a null parameter, so this check does not need to be
        // switched on.
        bill.set("biztime", Date.valueOf("2019-12-31"));
        assertMessages(run(null), "第1行：“订单日期”未在税率“V13”的有效日期范围内", "第2行：“订单日期”未在税率");
    }

    @Test
    public void quantityAndAmountsMustHaveOneDirection() {
        // Only row 1 turns negative, so its quantity no longer has the same sign as its amounts.
        row(0).set("qty", new BigDecimal("-10"));
        assertMessages(run("{\"ischeckamountdirection\":\"true\"}"), "第1行：“数量”、“金额”、“税额”、“折扣额”、“价税合计”的方向需一致");
        // With billstatus "A", the same bill passes, so the direction check depends on the status.
        bill.set("billstatus", "A");
        assertMessages(run("{\"ischeckamountdirection\":\"true\"}"));
    }

    @Test
    public void mappedMaterialFieldIsLoaded() {
        BillAmountValidator validator = new BillAmountValidator();
        // The value under the "material" key is added to the fields from preparePropertys, without
        // running any validation.
        validator.setValidation(Collections.singletonMap("customparameter", "{\"material\":\"materialid\"}"));
        assertTrue(validator.preparePropertys().contains("materialid"));
    }

    @Test
    public void withoutTaxWrongAmountIsReported() {
        // On a tax-excluded bill with both flags on, the untouched bill passes and a wrong row 2
        // amount is reported as a tax-excluded error. Switched back to tax-included, the bill is
        // not checked by the tax-excluded rule.
        bill.set("istax", false);
        String customparameter = "{\"ischeckhastaxerror\":\"true\",\"ischecknotaxerror\":\"true\"}";
        assertMessages(run(customparameter));
        row(1).set("amount", new BigDecimal("2160.01"));
        assertMessages(run(customparameter), "第2行.*不含税时“金额”和“价税合计”计算不正确");
        // 含税单据不按不含税检查
        bill.set("istax", true);
        assertMessages(run("{\"ischecknotaxerror\":\"true\"}"));
    }
}
