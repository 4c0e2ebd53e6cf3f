/*
 * Checks TaxRateValidator on submit. The fresh order passes, and then each row whose background
 * tax-rate percent disagrees with its tax rate is reported, in row order.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.validate;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

public class TaxRateValidatorTest extends ValidatorTestBase {

    @Test
    public void taxRatePercentMustMatchTaxRate() {
        assertMessages(validate(new TaxRateValidator(), "submit", null, bill));
        // Row 2 gets a percent of 10 that differs from its rate, and row 1 loses its rate but
        // keeps its percent. Both rows are reported, row 1 first.
        row(1).set("taxrate", new BigDecimal("10"));
        row(0).set("taxrateid", null);
        assertMessages(validate(new TaxRateValidator(), "submit", null, bill),
                "“物料明细”第1行：“税率”为空时，后台“税率%”字段值也应该为空", "“物料明细”第2行：后台“税率%”字段值与“税率”字段的值不一致");
        // Clearing both percents leaves row 1 with neither value, which is consistent. Row 2 still
        // has its rate and no percent, so only row 2 is reported.
        row(0).set("taxrate", null);
        row(1).set("taxrate", null);
        assertMessages(validate(new TaxRateValidator(), "submit", null, bill), "第2行：后台“税率%”字段值与“税率”字段的值不一致");
    }
}
