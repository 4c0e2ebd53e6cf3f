/*
 * Checks that CurrencyHelper.getExChangeRateMap chooses, for an original and a target currency,
 * the rate in the given rate table that is in force on a date. It returns a map with
 * "exchangerate", or an empty map when no rate applies.
 */
package kd.mpscmm.msbd.business.helper;

import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.object;
import static kd.mpscmm.msbd.opvalidate.example.PurOrderValidateExample.saveBaseData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;

public class CurrencyHelperTest {

    @Test
    public void rateInForceOnTheDateIsChosen() {
        saveBaseData();
        // Adds a second rate, 7.2 from currency 2 to currency 1, in table 9. It is valid only from
        // its effective date to its expiry date.
        SaveServiceHelper.save(new DynamicObject[] { object("bd_exrate", "id", 3L, "exratetable", 9L, "orgcur", 2L,
                "cur", 1L, "excval", new BigDecimal("7.2"), "exchangetype", "1",
                "effectdate", Date.valueOf("2026-06-01"), "expirydate", Date.valueOf("2026-12-31")) });
        // Table 1 still gives the 7.1 rate from saveBaseData on this date.
        assertEquals(new BigDecimal("7.1"), CurrencyHelper.getExChangeRateMap(2L, 1L, 1L, Date.valueOf("2026-12-31"))
                .get("exchangerate"));
        // The effective date itself falls inside the range.
        assertEquals(new BigDecimal("7.2"), CurrencyHelper.getExChangeRateMap(2L, 1L, 9L, Date.valueOf("2026-06-01"))
                .get("exchangerate"));
        // The day before the effective date finds no rate and gives an empty map, not an
        // exception.
        assertTrue(CurrencyHelper.getExChangeRateMap(2L, 1L, 9L, Date.valueOf("2026-05-31")).isEmpty());
        // The lookup has a direction: swapping the two currencies finds nothing.
        assertTrue(CurrencyHelper.getExChangeRateMap(1L, 2L, 1L, Date.valueOf("2026-12-01")).isEmpty());
        // When both currencies are the same, the rate is 1, even with a null date.
        assertEquals(BigDecimal.ONE, CurrencyHelper.getExChangeRateMap(1L, 1L, 1L, null).get("exchangerate"));
    }
}
