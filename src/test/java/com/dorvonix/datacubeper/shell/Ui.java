/*
 * Test helpers that drive the app's tabbed screens under Robolectric by tapping views, reading
 * texts and picking up the activities those taps start. Every action idles the paused main looper
 * afterwards, so posted work such as fragment transactions and click handlers has run before the
 * next look-up. page finds a tab's view by fragment class, and row lays a RecyclerView out large
 * and returns the child holding a text. Compound helpers chain these steps: tabs builds
 * BaseActivity, tab switches the bottom navigation, row plus click taps a list entry, and next
 * checks and builds the started activity.
 */
package com.dorvonix.datacubeper.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.news.share.ui.ShareNewFragment;
import com.dorvonix.datacubeper.ui.fragment.MineFragment;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Taps and look-ups on the app's screens. */
public class Ui {

    /** Taps after the no-double-click window. */
    public static void click(View v) {
        // Moving the looper clock 1100 ms before the tap keeps consecutive clicks in a test at
        // least that far apart; idle(0) afterwards runs only tasks already due, such as those the
        // click posted.
        idle(1100);
        v.performClick();
        idle(0);
    }

    public static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs every task due by then; with
        // 0 it runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The cast is unchecked: an id that is not a TextView throws ClassCastException. Nothing is
     * idled, so work posted by text listeners waits for the next idle.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, checked and opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once, and a later next or started for the same start gets the following one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The recorded intent is handed to the new activity, so it gets the same extras the app
        // sent; setup runs it through create, start and resume before idle runs its posted work.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return a;
    }

    /** The class of the screen started last (null if none). */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static BaseActivity tabs() {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle(0);
        return base;
    }

    public static void tab(BaseActivity base, int itemId) {
        ((BottomNavigationView) base.findViewById(R.id.show_navi)).setSelectedItemId(itemId);
        idle(0);
    }

    /** Opens the tabs and taps this row of the Mine page (page 4); the screen it starts is next. */
    public static BaseActivity mineRow(String title) {
        BaseActivity base = tabs();
        tab(base, R.id.show_mine);
        // The Mine page is searched through its show_recycler list; the activity started by the
        // tap stays recorded, so the caller's next or started reads it.
        click(row((RecyclerView) page(base, MineFragment.class).findViewById(R.id.show_recycler), title));
        return base;
    }

    /** Taps the item with this title in the home page's menu. */
    public static void homeMenu(BaseActivity main, String title) {
        RecyclerView home = (RecyclerView) page(main, HomeNewFragment.class).findViewById(R.id.recycler_view);
        // The menu grid sits inside the home list's first child, so this needs that list laid out
        // and that child to be the menu holder.
        click(row((RecyclerView) home.getChildAt(0).findViewById(R.id.recycler_view_menu), title));
    }

    /** The screen the Mine tab's row with this title opens. */
    public static <T extends Activity> T fromMine(String title, Class<T> type) {
        return next(mineRow(title), type);
    }

    /** The screen a view of the share tab opens. */
    public static <T extends Activity> T fromShareTab(int id, Class<T> type) {
        BaseActivity main = tabs();
        tab(main, R.id.show_discover);
        click(page(main, ShareNewFragment.class).findViewById(id));
        return next(main, type);
    }

    /** The view of the tab page of this class. */
    public static View page(BaseActivity base, Class<?> type) {
        // The first fragment of the class wins; getView is null for one whose view is not created,
        // and a later findViewById on it would throw.
        for (android.support.v4.app.Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static View find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so texts under it never match. The
        // match is on the full text, not a substring.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the list out tall enough for all its rows and returns the row showing this text. */
    public static View row(android.support.v7.widget.RecyclerView list, String text) {
        // Exact 4000×4000 measure and layout make the RecyclerView bind enough rows to fill 4000
        // px, so rows below the normal screen exist as children. Rows past that height would still
        // be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        // An empty text only matches a visible TextView with empty text; otherwise null comes back
        // instead of an error, which count uses just to force the layout.
        if (text.isEmpty()) return null;
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }

    /** How many rows of the list have a view of this id. */
    public static int count(android.support.v7.widget.RecyclerView list, int id) {
        row(list, "");
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) n++;
        }
        return n;
    }

    /** The visible texts under root, one a line. */
    public static String texts(View root) {
        if (root.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Empty TextViews add no line; children follow in depth-first order, so the listing reads
        // top-down through the tree.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }
}
