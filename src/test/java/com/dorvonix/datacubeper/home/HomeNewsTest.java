/*
 * Checks the message centre and the bank news against the API replacement and the local ClintDB.
 * The read test seeds server notices for this user, for another user and for the system, plus
 * local unread rows in Tbl_Message and Tbl_News. Opening a row in NewsActivity must flip only that
 * row's read flag, in the matching table. The news test adds a bank article and checks that
 * BankingActivity lists that type and opens the article's URL in WebUrlActivity, then that a stale
 * key surfaces the server's message. laidOut forces a fixed measure and layout so the RecyclerView
 * binds rows that row() can fetch.
 */
package com.dorvonix.datacubeper.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes.ClintDBTbName;
import com.dorvonix.datacubeper.ui.activity.BankingActivity;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiState;
import apiserver.HomeRoutes;

/** The message centre's read marks and the bank news, with the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private ApiState.User logIn() {
        // Stores the id and key in BaseApplication, so the app's requests run as this user.
        ApiState.User u = api.server.state.addUser("13900000001", "Ann", "pw", "1001", null);
        BaseApplication.setUser_id(u.userId);
        BaseApplication.setKey(api.server.state.login(u));
        return u;
    }

    private static RecyclerView laidOut(AppCompatActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // An exact 480x1600 measure followed by layout makes the RecyclerView create holders for
        // the visible rows. Without it, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only rows the last layout bound have a holder; for any other position this throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int unread(ClintDB db, ClintDBTbName table) {
        // Counts the rows whose read column equals the string "0", that is, the unread ones.
        Cursor cursor = db.selectData(table, new String[]{ClintDB.state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void openingAMessageMarksItReadSoTheBadgeDrops() {
        ApiState.User u = logIn();
        HomeRoutes home = HomeRoutes.of(api.server);
        // Clears any preset news, so the counts below cover only the notices added here.
        home.news.clear();
        HomeRoutes.News done = home.addNews(HomeRoutes.NOTICE, u.userId, "计划已执行", "您的还款计划今日已执行", "");
        HomeRoutes.News mine = home.addNews(HomeRoutes.NOTICE, u.userId, "提现到账", "100.00 元已到账", "");
        home.addNews(HomeRoutes.NOTICE, "someone-else", "别人的消息", "-", "");
        HomeRoutes.News sys = home.addNews(HomeRoutes.SYS_NEWS, null, "系统升级", "今晚升级", "");
        // The unread rows the home badge keeps for these ids.
        ClintDB db = new ClintDB(RuntimeEnvironment.getApplication());
        // The local unread rows are keyed by mess_id, which is the id the page uses when it marks
        // a row read.
        for (String id : new String[]{done.id, mine.id}) db.insertData(ClintDBTbName.Tbl_Message, row(id));
        db.insertData(ClintDBTbName.Tbl_News, row(sys.id));

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = laidOut(activity);
        // Only this user's two notices are listed; the other user's notice and the system news are
        // absent.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // The newest notice comes first: mine was added after done, so it sits at position 0.
        assertEquals("提现到账", ((TextView) first.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_unread).getVisibility());

        first.performClick();
        // Only mine's row flips. done stays unread, and Tbl_News is untouched.
        assertEquals(1, unread(db, ClintDBTbName.Tbl_Message));
        assertEquals(1, unread(db, ClintDBTbName.Tbl_News));
        Cursor read = db.selectData(ClintDBTbName.Tbl_Message, new String[]{ClintDB.state("mess_id", ClintDB.ClintDBStateType.StateType_Equal, mine.id)}, null);
        read.moveToFirst();
        assertEquals("1", read.getString(read.getColumnIndex("read")));
        read.close();
        // Laid out again, so the rebound row reflects the cleared mark.
        assertEquals(View.GONE, row(laidOut(activity), 0).findViewById(R.id.view_unread).getVisibility());

        // The system tab lists the system news and marks them in their own table.
        activity.findViewById(R.id.radio_button_sys).performClick();
        // The tab switch changes the adapter's contents, so the list is laid out again before rows
        // are fetched.
        list = laidOut(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // The system row is marked in Tbl_News, while the remaining unread message row stays as it
        // was.
        assertEquals(0, unread(db, ClintDBTbName.Tbl_News));
        assertEquals(1, unread(db, ClintDBTbName.Tbl_Message));
    }

    /**
     * Builds one unread local row. read is stored as the string "0", which matches the unread
     * query.
     */
    private static ContentValues row(String id) {
        ContentValues values = new ContentValues();
        values.put("mess_id", id);
        values.put("read", "0");
        return values;
    }

    @Test
    public void bankNewsOfTheTypeOpenTheirArticle() {
        logIn();
        HomeRoutes.of(api.server).addNews(HomeRoutes.BANK_CONSULT, null, "分期手续费怎么算", "-", "http://news.example/bank/9.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankingActivity.class).putExtra("type", 2);
        BankingActivity activity = Robolectric.buildActivity(BankingActivity.class, intent).setup().get();
        RecyclerView list = laidOut(activity);
        // Only type 2's articles, newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 is the article added here, since newest comes first; the count of 2 means the
        // server state already held one more type-2 article.
        row(list, 0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebUrlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("分期手续费怎么算", web.getStringExtra("title"));
        assertEquals("http://news.example/bank/9.html", web.getStringExtra("url"));

        // A lost session gets the server's message.
        BaseApplication.setKey("stale");
        // A second page with the same intent; the server refuses the stale key, and the toast
        // carries its message.
        Robolectric.buildActivity(BankingActivity.class, intent).setup();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
