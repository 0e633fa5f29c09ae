/*
 * Robolectric tests of the plan hub and the plannable-card list. The first test seeds a
 * trade-closed card whose plan has items at noon today and three days later. It opens
 * DesignActivity from the account tab header and checks the today page, the plans page reached
 * through the segment control, and the closed-trade bar. The second test opens
 * PlanCardListActivity in the POS plan type and checks that a row shows the due day and bill cycle
 * computed from the card.
 */
package com.dorvonix.datacubeper.tabs;

import static com.dorvonix.datacubeper.tabs.TabsFixture.card;
import static com.dorvonix.datacubeper.tabs.TabsFixture.find;
import static com.dorvonix.datacubeper.tabs.TabsFixture.launch;
import static com.dorvonix.datacubeper.tabs.TabsFixture.row;
import static com.dorvonix.datacubeper.tabs.TabsFixture.started;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tab;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tap;
import static com.dorvonix.datacubeper.tabs.TabsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.plan.ui.PlanCardListActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.TradeCloseActivity;
import com.dorvonix.datacubeper.widget.DeactivatedViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import apiserver.ApiState;
import apiserver.CardRoutes;

/** The plan hub (DesignActivity: today / plans) as the card tab opens it, and the plannable-card rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlanHubTest {

    /**
     * JUnit creates a new test instance, and so a new rule and server, for every test.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    private ApiState.User user;

    @Before
    public void signIn() {
        user = api.signIn("13800000061");
    }

    @Test
    public void todayAndPlanSegmentsListTheirItemsAndTheClosedBarLeadsOn() throws Exception {
        CardRoutes.Card c = card(api.server, user, "6225880012341111", 5, 25);
        // Noon in local time keeps the first item on today's date whenever the test runs;
        // milliseconds are left as they are but dropped by the division by 1000.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        // Times are seconds since the epoch; later is 3 × 86400 = 259200 seconds after noon today.
        long today = noon.getTimeInMillis() / 1000, later = today + 3 * 86400;
        TabsFixture.plan(api.server, user, c, today, later);
        c.tradeClosed = true;
        BaseActivity main = launch();
        View head = tab(main, R.id.show_account);
        // The account tab header counts 2 for this seed before the hub is opened.
        assertEquals("2", ((TextView) head.findViewById(R.id.show_num)).getText().toString());
        tap(head.findViewById(R.id.show_today));
        Intent open = started(main, DesignActivity.class);
        // The hub is built from the intent the tab sent, so it gets the same extras.
        DesignActivity hub = Robolectric.buildActivity(DesignActivity.class, open).setup().get();
        TabsFixture.idle();
        DeactivatedViewPager pages = (DeactivatedViewPager) hub.findViewById(R.id.viewpager);
        // Expected times use yyyy-MM-dd HH:mm in the default time zone; later is multiplied back
        // to milliseconds before formatting.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String at = f.format(noon.getTime()), after = f.format(later * 1000);

        View todayList = pages.getChildAt(0);
        // The today page lists today's spend and repayment rows for the 1111 card, and the item
        // three days later must be absent.
        View spend = row(todayList, "消费 - 招商银行[1111]");
        assertEquals(at, ((TextView) spend.findViewById(R.id.show_time)).getText().toString());
        text(spend, "自动");
        text(spend, "未操作");
        text(spend, "500.00");
        text(todayList, "还款 - 招商银行[1111]");
        assertNull(find(todayList, after));

        // Tapping the segment moves the pager to index 1, whose page lists both the later time and
        // today's time.
        tap(text(hub.findViewById(R.id.show_seg), "智能规划"));
        assertEquals(1, pages.getCurrentItem());
        text(pages.getChildAt(1), after);
        text(pages.getChildAt(1), at);

        // The hub repeats the tab's closed-trade bar with the same count in fail_num.
        text(hub.getWindow().getDecorView(), "紧急：有1张卡片交易关闭，请前往处理！");
        tap(hub.findViewById(R.id.show_bottom));
        assertEquals(1, started(hub, TradeCloseActivity.class).getIntExtra("fail_num", 0));
    }

    @Test
    public void plannableCardRowsShowTheCardsDueDayAndCycle() throws Exception {
        CardRoutes.Card c = card(api.server, user, "6225880012341111", 5, 25);
        // The TYPE_POS_PLAN extra selects the POS variant of the card list.
        Intent intent = new Intent().putExtra("type", PlanCardListActivity.TYPE_POS_PLAN);
        View list = Robolectric.buildActivity(PlanCardListActivity.class, intent).setup().get().findViewById(R.id.recycler_view);
        TabsFixture.idle();
        View row = row(list, "[1111]");
        // The expected due day is the card's due date for the bill date at the current time,
        // formatted as MM-dd.
        assertEquals(new SimpleDateFormat("MM-dd").format(c.dueDate(c.billDate(System.currentTimeMillis())).getTime()),
                ((TextView) row.findViewById(R.id.show_time)).getText().toString());
        assertEquals("账单周期：" + TabsFixture.cycle(c), ((TextView) row.findViewById(R.id.show_repay)).getText().toString());
        // In this list the rows hide the import and planning controls that the card tab shows.
        assertEquals(View.GONE, row.findViewById(R.id.show_syn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.show_manager).getVisibility());
    }
}
