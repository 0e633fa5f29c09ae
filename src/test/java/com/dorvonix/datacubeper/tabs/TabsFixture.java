package com.dorvonix.datacubeper.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import apiserver.ApiServer;
import apiserver.ApiState;
import apiserver.CardRoutes;
import apiserver.PlanRoutes;

/** The app's main screen and its five tabs, as a user reaches them. */
final class TabsFixture {

    private TabsFixture() {
    }

    static BaseActivity launch() {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        return a;
    }

    /** Taps a bottom-navigation item; returns the page it shows. */
    static View tab(BaseActivity a, int itemId) {
        tap(a.findViewById(R.id.show_navi).findViewById(itemId));
        return ((android.support.v4.app.FragmentPagerAdapter) a.getViewPager().getAdapter())
                .getItem(a.getViewPager().getCurrentItem()).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap one second after the last (the app's listeners drop double taps). */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        idle();
    }

    /** The shown TextView with that text (trimmed). */
    static TextView text(View root, String text) {
        TextView t = find(root, text);
        assertNotNull("no view shows " + text, t);
        return t;
    }

    /** The list row (a RecyclerView child) showing that text. */
    static View row(View page, String text) {
        View v = text(page, text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The started screen, checked to be of that class. */
    static Intent started(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A card of the user, as the cards area keeps it (the planning area sees it too). */
    static CardRoutes.Card card(ApiServer s, ApiState.User u, String num, int billDay, int repayDay) throws Exception {
        CardRoutes.Card c = CardRoutes.of(s.state).addCard(u.userId, num, "张三", u.mobile, billDay, repayDay);
        PlanRoutes.of(s.state).cards.put(c.id, c.toJson());
        return c;
    }

    /** The card's bill cycle as its rows show it: bill day to the day before the next one, "MM.dd-MM.dd". */
    static String cycle(CardRoutes.Card c) {
        java.util.Calendar day = c.billDate(System.currentTimeMillis());
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM.dd");
        String from = f.format(day.getTime());
        day.add(java.util.Calendar.MONTH, 1);
        day.add(java.util.Calendar.DATE, -1);
        return from + "-" + f.format(day.getTime());
    }

    /** A waiting automatic plan of the card: a spend and a repayment of 500.00 at each time (seconds). */
    static PlanRoutes.Plan plan(ApiServer s, ApiState.User u, CardRoutes.Card c, long... times) throws Exception {
        PlanRoutes.Plan p = new PlanRoutes.Plan();
        p.id = "p" + c.id;
        p.cardId = c.id;
        p.userId = u.userId;
        p.isPos = "10";
        for (long t : times) {
            for (String type : new String[]{"xiaofei", "huankuan"}) {
                PlanRoutes.Item i = new PlanRoutes.Item();
                i.id = p.id + "-" + p.items.size();
                i.planId = p.id;
                i.cardId = c.id;
                i.doneType = type;
                i.isPos = "10";
                i.amount = new java.math.BigDecimal("500.00");
                i.time = t;
                p.items.add(i);
            }
        }
        PlanRoutes.of(s.state).plans.put(p.id, p);
        c.canPlanning = 2;
        PlanRoutes.of(s.state).cards.put(c.id, c.toJson());
        return p;
    }

    /** A form call to the API replacement as the app makes it, for data set up elsewhere. */
    static String post(ApiState.User u, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("user_id=" + u.userId + "&key=" + u.key);
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
