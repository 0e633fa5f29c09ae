/*
 * Checks how the beans parse data without any server involved. CardBean.trans is fed a hand-built
 * JSONObject, and BillBean derives its list date from the card stored in DataUtil. The day helper
 * produces local-midnight millis, which serve both as input (divided down to seconds) and as the
 * expected values.
 */
package com.dorvonix.datacubeper.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvonix.datacubeper.bean.BillBean;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** How the card and bill beans read the server's dates and empty amounts. */
@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    /**
     * Returns local midnight of a calendar day in millis. clear() wipes the current time-of-day
     * fields so that two calls for the same date compare equal. m is 1-based while Calendar months
     * are 0-based, so day(2024, 3, 5) sets month index 2.
     */
    private static long day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis();
    }

    @Test
    public void cardDatesAreSecondsAndEmptyAmountsBlank() throws Exception {
        // Dates go in as seconds (millis / 1000) and are expected back as millis. Amounts sent as
        // JSON null are expected back as empty strings.
        CardBean card = (CardBean) new CardBean().trans(new JSONObject()
                .put("bill_day_date", day(2024, 3, 5) / 1000).put("repay_day_date", day(2024, 3, 23) / 1000)
                .put("balance", JSONObject.NULL).put("surplusrepay", JSONObject.NULL)
                .put("is_over_repay", 1).put("repay_status", 1).put("can_planning", 2));
        assertEquals(day(2024, 3, 5), (long) card.getBill_day_date());
        assertEquals(day(2024, 3, 23), (long) card.getRepay_day_date());
        assertEquals("", card.getBalance());
        assertEquals("", card.getSurplusrepay());
        // The flag value 1 reads as true for both boolean getters, while can_planning keeps its
        // raw int value.
        assertTrue(card.isOver_repay() && card.isRepay_status());
        assertEquals(2, card.isCan_planning());
    }

    @Test
    public void billDateIsTheCardsBillDayInTheBillMonth() throws Exception {
        CardBean card = new CardBean();
        card.setBill_day_date(day(2024, 1, 31));
        // BillBean takes the bill day from this globally stored card, so the card must be set
        // before the beans are built.
        DataUtil.setCardBean(card);
        // The bill day 31 from the January date, applied to "2024-03", gives March 31.
        assertEquals(day(2024, 3, 31), (long) new BillBean(new JSONObject().put("bill_month", "2024-03")).getCurrentListDate());
        // a bill day past the month's end rolls into the next month
        assertEquals(day(2024, 5, 1), (long) new BillBean(new JSONObject().put("bill_month", "2024-04")).getCurrentListDate());
        // An empty bill_month yields 0 instead of a date.
        assertEquals(0L, (long) new BillBean(new JSONObject().put("bill_month", "")).getCurrentListDate());
    }
}
