/*
 * Checks that BillAmountHelper.calAmount turns one BillAmountInfo into unit prices, row amounts
 * and local-currency amounts, for tax-included and tax-excluded rows and for each discount type.
 * Every test starts from the same input built by info, changes at most the tax flag, discount type
 * and rate or the indirect-rate flag, and compares the returned map through assertAmounts.
 */
package kd.mpscmm.msbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.mpscmm.msbd.common.pojo.BillAmountInfo;

public class BillAmountHelperTest {

    /**
     * Fixed input: quantity 2, price 100, tax-included price 113, tax rate 13, exchange rate 7,
     * and precision 2 for settlement and local amounts.
     */
    private static BillAmountInfo info(boolean tax, String discountType, String discountRate) {
        BillAmountInfo info = new BillAmountInfo();
        info.setTax(tax);
        info.setQty(new BigDecimal("2"));
        info.setPrice(new BigDecimal("100"));
        info.setPriceAndTax(new BigDecimal("113"));
        info.setTaxRate(new BigDecimal("13"));
        info.setDiscountType(discountType);
        info.setDiscountRate(new BigDecimal(discountRate));
        info.setExChangeRate(new BigDecimal("7"));
        info.setSettleAmtPrecision(2);
        info.setCurrencyAmtPrecision(2);
        return info;
    }

    /**
     * Values are compared with compareTo, so 200 and 200.00 count as equal. Only the first
     * expected.length keys are checked, in this fixed order, which lets the tax-excluded test stop
     * after amountandtax.
     */
    private static void assertAmounts(Map<String, Object> result, String... expected) {
        String[] keys = { "price", "priceandtax", "amount", "taxamount", "amountandtax", "curamount", "curtaxamount",
            "curamountandtax" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(0, new BigDecimal(expected[i]).compareTo((BigDecimal) result.get(keys[i])), keys[i]);
        }
    }

    @Test
    public void taxIncludedUnitDiscountRoundsHalfUp() {
        // 价税合计 = 2×113 - 2×13 = 200，税额 = 200×13/113 = 23.0088
        for (String discountType : new String[] { "B", "C" }) {
            // Types B and C give the same result here. The local amounts equal the rounded row
            // amounts times 7: 176.99×7 = 1238.93, 23.01×7 = 161.07 and 200×7 = 1400.
            assertAmounts(BillAmountHelper.calAmount(info(true, discountType, "13")), "100", "113", "176.99", "23.01",
                    "200.00", "1238.93", "161.07", "1400.00");
        }
    }

    @Test
    public void taxExcludedRateDiscount() {
        // 金额 = 2×100 - 15%，税额 = 170×13%
        assertAmounts(BillAmountHelper.calAmount(info(false, "A", "15")), "100", "113", "170.00", "22.10", "192.10");
    }

    @Test
    public void noDiscountTypeIgnoresRateAndIndirectRateDivides() {
        // With type "NULL", the rate of 15 has no effect: amount 200, tax 26, total 226.
        BillAmountInfo info = info(false, "NULL", "15");
        info.setIndirectExRate(true);
        // An indirect rate divides by 7, and each key is rounded on its own. 200/7 = 28.571 gives
        // 28.57, 26/7 = 3.714 gives 3.71, and 226/7 = 32.286 gives 32.29, which is not 28.57 +
        // 3.71.
        assertAmounts(BillAmountHelper.calAmount(info), "100", "113", "200.00", "26.00", "226.00", "28.57", "3.71",
                "32.29");
    }
}
