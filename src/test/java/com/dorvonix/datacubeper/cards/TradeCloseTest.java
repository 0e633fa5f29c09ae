/*
 * Checks the list of cards whose trading was closed. Two cards are added, but only the JT card is
 * flagged closed with an amount left to repay, so the page shows one row for it. Tapping replan on
 * that row hands the card and the amount over through DataUtil, and starts DesignSureActivity with
 * the replanning flag.
 */
package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.ui.activity.TradeCloseActivity;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
public class TradeCloseTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsClosedCardsAndReplansWithLeftMoney() {
        CardsFixture f = new CardsFixture(api);
        f.add(CardsFixture.ZS);
        CardRoutes.Card closed = f.add(CardsFixture.JT);
        // Server-side flags that the page reads when it loads, so they are set before the page is
        // built.
        closed.tradeClosed = true;
        closed.failMoney = "3000.00";

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TradeCloseActivity.actionStart(home, 1);
        Activity a = Robolectric.buildActivity(TradeCloseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("有1张卡片交易关闭，请重新规划", ((TextView) a.findViewById(R.id.show_mess)).getText().toString());
        RecyclerView list = a.findViewById(R.id.show_recycler);
        // Only the closed card is listed; the open ZS card is left out.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("待还金额：3000.00", ((TextView) row.findViewById(R.id.show_money)).getText().toString());

        click(row.findViewById(R.id.show_replan));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DesignSureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("replanning", false));
        // The chosen card and its failMoney reach the next screen through DataUtil, not through
        // intent extras.
        assertEquals(closed.id, DataUtil.getCardBean().getId());
        assertEquals("3000.00", DataUtil.getMess());
    }
}
