/*
 * Walks a POS plan through DesignPosActivity: an amount and a count are typed, days are picked in
 * PickTimeActivity, a preview is generated and the plan is submitted to the server. The screens
 * report to each other over EventBus, so Recorder is registered on the default bus before each
 * test and unregistered after it, and the test reads the captured events in order. logInWithACard
 * creates and logs in a user and adds a credit card on the server; that card's JSON becomes the
 * CardBean handed to the screen. PlanRoutes holds the submitted plan for the checks at the end.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apiserver.ApiState;
import apiserver.CardRoutes;
import apiserver.PlanRoutes;

/** POS planning with the day picker, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class PlanningScreensTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusBean event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(PosAdjustEvent event) {
            events.add(event);
        }
    }

    private final Recorder recorder = new Recorder();
    private PlanRoutes plans;
    private CardBean card;

    @Before
    public void logInWithACard() throws Exception {
        ApiState.User u = api.server.state.addUser("13800000011", "Ann", "pw", "1001", null);
        api.server.state.login(u);
        BaseApplication.setUser_id(u.userId);
        // Once login has run, u.key holds the key the app must send.
        BaseApplication.setKey(u.key);
        plans = PlanRoutes.of(api.server.state);
        // The bean is filled from the server card's JSON, so the screen uses the same card id that
        // canPlanning is asked about at the end.
        card = (CardBean) new CardBean().trans(CardRoutes.of(api.server.state)
                .addCard(u.userId, "6225880012345678", "Ann", "13800000011", 5, 23).toJson());
        EventBus.getDefault().register(recorder);
    }

    @After
    public void unregister() {
        // Without this, the default bus would keep a recorder from a finished test registered.
        EventBus.getDefault().unregister(recorder);
    }

    /**
     * Returns midnight (local time) on the given day of the month after now, the value the picker
     * reports for that day after moving one month ahead. If today is in month M, nextMonthDay(10)
     * is day 10 of month M+1 at 00:00:00.000.
     */
    private static Calendar nextMonthDay(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static void clickDay(Activity picker, String day) {
        // Searches only the day cells currently laid out as children of the RecyclerView and
        // clicks the first one with that text, idling so the click takes effect. It fails if no
        // laid-out cell shows that day.
        RecyclerView days = (RecyclerView) picker.findViewById(R.id.recycler_view_days);
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView cell = (TextView) days.getChildAt(i).findViewById(R.id.text_view_day);
            if (cell.getText().toString().equals(day)) {
                cell.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private DesignPosActivity openPos() {
        // A bare host activity receives the intent from actionStart, which then builds the real
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DesignPosActivity.actionStart(host, card);
        return Robolectric.buildActivity(DesignPosActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void posPlanOverPickedDaysIsPreviewedThenSaved() {
        DesignPosActivity pos = openPos();
        ((EditText) pos.findViewById(R.id.edit_text_money)).setText("3000");
        ((EditText) pos.findViewById(R.id.edit_text_count)).setText("3");

        pos.findViewById(R.id.text_view_dates).performClick();
        Intent pick = shadowOf(pos).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PickTimeActivity.class, pick).setup().get();
        // Moves the picker one month ahead, matching nextMonthDay, and idles so that month's day
        // cells are laid out before clickDay looks for them.
        picker.findViewById(R.id.text_view_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickDay(picker, "10");
        clickDay(picker, "20");
        picker.findViewById(R.id.text_view_sure).performClick();
        // The picker answers the screen that opened it, with the days' midnights.
        EventBusBean days = (EventBusBean) recorder.events.get(0);
        // The event targets DesignPosActivity with type 0, and its object is the list of picked
        // midnights in milliseconds.
        assertEquals(DesignPosActivity.class.getName(), days.getCla());
        assertEquals(0, days.getType());
        List<Long> expected = new ArrayList<>();
        expected.add(nextMonthDay(10).getTimeInMillis());
        expected.add(nextMonthDay(20).getTimeInMillis());
        assertEquals(expected, days.getObject());
        // The dates field shows the picked day numbers joined by a comma.
        assertEquals("10,20", ((TextView) pos.findViewById(R.id.text_view_dates)).getText().toString());

        ((Spinner) pos.findViewById(R.id.spinner_merchant)).setSelection(1);
        pos.findViewById(R.id.text_view_generate).performClick();
        assertEquals("规划成功", ShadowToast.getTextOfLatestToast());
        RecyclerView preview = (RecyclerView) pos.findViewById(R.id.recycler_view);
        // With count 3 and two days picked, the preview holds six rows, and the saved plan keeps
        // the same six items.
        assertEquals(6, preview.getAdapter().getItemCount());

        pos.findViewById(R.id.text_view_submit).performClick();
        assertEquals("规划提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pos.isFinishing());
        // Submitting posts a PosAdjustEvent as the last recorded event.
        assertTrue(recorder.events.get(recorder.events.size() - 1) instanceof PosAdjustEvent);
        PlanRoutes.Plan plan = plans.plans.values().iterator().next();
        // The saved plan is marked isPos "11", and canPlanning for this card then returns 2.
        assertEquals("11", plan.isPos);
        assertEquals(6, plan.items.size());
        assertTrue(plan.items.get(0).business.startsWith("餐饮商户"));
        assertEquals(2, plans.canPlanning(card.getId()));
    }
}
