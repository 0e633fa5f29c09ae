/*
 * Drives the manual bookkeeping screen from start to finish. A card is added on the API
 * replacement, and its bill page is opened by replaying the intent that BillActivity.actionStart
 * fires from a bare host activity. Tapping show_share on that page starts AddPayActivity. The test
 * checks that a zero amount is refused, and that a valid entry reaches the server card as a single
 * trade with the typed amount and summary.
 */
package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static com.dorvonix.datacubeper.cards.CardsFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ShadowEnvType;
import com.dorvonix.datacubeper.ui.activity.AddPayActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import apiserver.CardRoutes;

/** 记账 on the bill page, which a test build offers (EnvType.isTest() is fixed at false in the source). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnvType.class, instrumentedPackages = "com.dorvonix.datacubeper.others")
public class AddPayTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void recordsRepaymentOnCurrentCard() throws Exception {
        // The shadowed EnvType values must be in place before any activity is built, because the
        // activities read them while they run.
        ShadowEnvType.build(1, true);
        CardsFixture f = new CardsFixture(api);
        CardRoutes.Card card = f.add(CardsFixture.ZS);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BillActivity.actionStart(home, CardsFixture.bean(card));
        // The intent captured from actionStart is replayed here, so the bill page receives the
        // card bean exactly as actionStart packed it.
        Activity bill = Robolectric.buildActivity(BillActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(bill.findViewById(R.id.show_share));
        Activity a = Robolectric.buildActivity(AddPayActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();

        // A zero amount fails the amount check, so the only effect is the toast read below.
        type(a, R.id.show_money, "0");
        click(a.findViewById(R.id.show_submit));
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        click(a.findViewById(R.id.show_back));
        type(a, R.id.show_money, "88.5");
        type(a, R.id.show_type, "还信用卡");
        click(a.findViewById(R.id.show_submit));

        assertEquals("记账成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // card is the object the server routes themselves mutate, so the new trade shows up here
        // without any reload. Exactly one trade also proves that the refused zero submit sent
        // nothing.
        assertEquals(1, card.trades.size());
        // Type 2 is the repayment kind in the numbering that CardsFixture.trade uses.
        assertEquals(2, card.trades.get(0).type);
        assertEquals(new BigDecimal("88.5"), card.trades.get(0).money);
        assertEquals("还信用卡", card.trades.get(0).summary);
    }
}
