/*
 * Exercises the bill page against one card holding three trades, placed 1, 40 and 41 days back so
 * they span more than one month. It checks the header texts derived from bill day 5 and repay day
 * 23, both list pages, and the repaid-mark toggle. It also checks the share button's toast and the
 * reload after the edit screen returns: first with a changed fixed line, then after the card has
 * been deleted on the server. The server Card object is the routes' own state, so changes made to
 * it show up on the page's next reload.
 */
package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import apiserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Reads the text of the TextView with this id under root; the cast fails if the view is of
     * another type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Rows (heads included) the visible page's list has. */
    private static int rows(BillActivity a, int page) {
        // For a fragment that has already been added, FragmentPagerAdapter.instantiateItem returns
        // the existing fragment, so this reads the live page's list rather than creating a new
        // one.
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.viewpager);
        View pageView = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .instantiateItem(pager, page)).getView();
        // Head rows count too. That is why the grouped page expects at least 4 rows for three
        // trades while the flat page expects exactly 3.
        return ((RecyclerView) pageView.findViewById(R.id.show_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void showsHeaderBothPagesMarksRepaidAndEdits() throws Exception {
        CardsFixture f = new CardsFixture(api);
        CardRoutes.Card card = f.add(CardsFixture.ZS);
        CardsFixture.trade(card, 1, 1, "100.00");
        CardsFixture.trade(card, 40, 1, "50.00");
        CardsFixture.trade(card, 41, 2, "20.00");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BillActivity.actionStart(home, CardsFixture.bean(card));
        BillActivity a = Robolectric.buildActivity(BillActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs the main-looper tasks queued during setup, so the header and the lists are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View head = a.findViewById(R.id.show_head);
        // All but the last four digits of the number are masked; 0019 comes from ZS, and the
        // holder name follows.
        assertEquals("- - - - - - - -   0019张三", text(head, R.id.show_mess));
        assertEquals("标记已还清", text(a.getWindow().getDecorView(), R.id.show_sign));
        assertEquals("账单日：每月5日", text(head, R.id.show_account));
        Calendar due = Calendar.getInstance();
        // The expected due date is the 23rd of the current month once bill day 5 has been reached,
        // and otherwise the 23rd of the previous month. For example, on the 3rd of a month it is
        // the 23rd of the month before.
        if (due.get(Calendar.DAY_OF_MONTH) < 5) due.add(Calendar.MONTH, -1);
        due.set(Calendar.DAY_OF_MONTH, 23);
        assertEquals("还款日：" + new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()), text(head, R.id.show_repay));

        // page 1: the trades grouped by statement; page 2: every trade
        assertTrue(rows(a, 0) >= 4);
        ((TabLayout) a.findViewById(R.id.show_tabLayout)).getTabAt(1).select();
        // Selecting the tab starts a smooth scroll that moves only when computeScroll runs. Twenty
        // rounds of 50 ms give it one second of looper time to settle on page 1.
        View pager = a.findViewById(R.id.viewpager);
        for (int i = 0; i < 20; i++) {
            // the pager's smooth scroll advances as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            pager.computeScroll();
        }
        // The flat page holds exactly the three trades, with no heads.
        assertEquals(3, rows(a, 1));

        click(a.findViewById(R.id.space2));
        assertEquals("已标记为已还清", ShadowToast.getTextOfLatestToast());
        assertEquals("标记未还清", text(a.getWindow().getDecorView(), R.id.show_sign));
        // The toggle writes through to the server card's repayed flag, not just to the button
        // text.
        assertTrue(card.repayed);

        click(a.findViewById(R.id.show_share));
        assertEquals("功能升级中", ShadowToast.getTextOfLatestToast());

        // show_edit opens AddCardActivity for a result, with type extra 2.
        click(head.findViewById(R.id.show_edit));
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.intent.getIntExtra("type", 0));
        // The server card is changed before the result is delivered, so the next assertion proves
        // the page reloads from the server on RESULT_OK instead of reusing the bean it was started
        // with.
        card.fixLine = "30000";
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals("固定额度：30000", text(head, R.id.show_fix));

        // the card deleted meanwhile: the reload tells the server's answer
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi()
                .requestCard(card.id, a.getString(R.string.slink_delete_card)).toBlocking().single();
        // The same result delivered again triggers a reload that now meets a deleted card.
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals("卡片不存在", ShadowToast.getTextOfLatestToast());
    }
}
