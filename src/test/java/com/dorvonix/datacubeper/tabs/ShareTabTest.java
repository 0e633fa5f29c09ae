/*
 * Robolectric tests of the share page and of the credit-card list reached from the Mine tab, run
 * against the API replacement held by ApiServerRule. Before each test, openShare signs one user
 * in, adds three users whose last argument is that user's id (one with vip set to "1"), launches
 * the main screen and opens the share page with show_discover. Every test therefore starts from
 * that page and from the figures it shows. The tests drive the UI only through TabsFixture's tap,
 * tab, text, row and started helpers, then check toasts, started intents, dialogs and the
 * server-side state.
 */
package com.dorvonix.datacubeper.tabs;

import static com.dorvonix.datacubeper.tabs.TabsFixture.card;
import static com.dorvonix.datacubeper.tabs.TabsFixture.launch;
import static com.dorvonix.datacubeper.tabs.TabsFixture.row;
import static com.dorvonix.datacubeper.tabs.TabsFixture.started;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tab;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tap;
import static com.dorvonix.datacubeper.tabs.TabsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.mine.ui.MyCreditCardActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.FenRunRecordActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiState;
import apiserver.CardRoutes;
import apiserver.ShareRoutes;

/** The share tab (page 3, ShareNewFragment) and my credit cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShareTabTest {

    /**
     * JUnit builds a new instance of this class, and so a new rule, for each test method.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    /**
     * Set in openShare. page is replaced whenever a test leaves the share tab and comes back,
     * because the old view may no longer be the one shown.
     */
    private ApiState.User user;
    private BaseActivity main;
    private View page;

    @Before
    public void openShare() {
        user = api.signIn("13800000041");
        // Three users under the signed-in one: two with no vip value and one with vip "1".
        // figuresCodeBannerAndNotice reads these back as 2 common and 1 vip.
        api.server.state.addUser("13800000042", "a", "pw", "1001", user.userId);
        api.server.state.addUser("13800000043", "b", "pw", "1001", user.userId).vip = "1";
        api.server.state.addUser("13800000044", "c", "pw", "1001", user.userId);
        // launch idles the main looper before returning, so the page's first data has arrived by
        // the time tab hands the page back.
        main = launch();
        page = tab(main, R.id.show_discover);
    }

    /**
     * Reads a page TextView by id. The cast fails if the id names a view of another type.
     */
    private static String shown(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void figuresCodeBannerAndNotice() {
        assertEquals(user.uniqueCode, shown(page, R.id.show_code));
        assertEquals("2", shown(page, R.id.show_common));
        assertEquals("1", shown(page, R.id.show_vip));
        // show_left starts at 0 because the user has no activation codes yet.
        // activationCodeIsCreatedCopiedAndCounted shows it become 1 after one code is made.
        assertEquals("0", shown(page, R.id.show_left));
        // The banner widget's first child is the ViewPager that holds its pages.
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.show_banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        tap(text(page, "邀请好友注册，一起管好信用卡"));
        Intent notice = started(main, WebUrlActivity.class);
        assertEquals("分享说明", notice.getStringExtra("title"));
        assertEquals("http://127.0.0.1:18089/API_PSNL/share/article", notice.getStringExtra("url"));
    }

    @Test
    public void activationCodeIsCreatedCopiedAndCounted() {
        tap(page.findViewById(R.id.show_create));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(R.id.show_code)).getText().toString();
        // The code shown in the dialog must be the first code the server stored for this user, so
        // the dialog displays the server's value.
        assertEquals(ShareRoutes.of(api.server).mine(user).activationCodes.get(0), code);
        tap(dialog.findViewById(R.id.show_copy));
        assertEquals("激活码已复制至剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the shown code on the system clipboard as the first
        // item of the primary clip.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        tab(main, R.id.show_mine);
        // Switching to Mine and back makes the page read its figures again, and they must now
        // count the one created code.
        page = tab(main, R.id.show_discover);
        assertEquals("1", shown(page, R.id.show_left));
    }

    @Test
    public void thePageRebuildsItsViewAndStillRefreshes() {
        Fragment share = ((FragmentPagerAdapter) main.getViewPager().getAdapter()).getItem(3);
        // Detaching and reattaching page 3 with commitNow destroys and rebuilds the fragment's
        // view at once. The rest of the test checks that the rebuilt view still refreshes.
        main.getSupportFragmentManager().beginTransaction().detach(share).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(share).commitNow();
        // The code is put straight into server state, so only a reload after the tab switch can
        // make show_left read 1.
        ShareRoutes.of(api.server).mine(user).activationCodes.add("A1");
        tab(main, R.id.show_mine);
        assertEquals("1", shown(tab(main, R.id.show_discover), R.id.show_left));
    }

    @Test
    public void linkTutorialCityPickerAndProfitShares() {
        tap(page.findViewById(R.id.show_url));
        Intent link = started(main, WebUrlActivity.class);
        assertEquals("链接分享", link.getStringExtra("title"));
        // The share link carries the user's unique code as a query value, and the share extra must
        // be true.
        assertEquals("http://www.share-portal.example/zbl_web/index.html?user_unique_code=" + user.uniqueCode, link.getStringExtra("url"));
        assertTrue(link.getBooleanExtra("share", false));
        tap(text(page, "VIP教程"));
        assertEquals("VIP教程", started(main, WebUrlActivity.class).getStringExtra("title"));
        tap(page.findViewById(R.id.show_select));
        // The city picker is started for a result, so it is read with
        // getNextStartedActivityForResult rather than started(). receiveResult then returns a
        // picked_city extra, which the page shows as a toast.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked_city", "成都"));
        assertEquals("成都", ShadowToast.getTextOfLatestToast());
        // the QR, wallet and member screens are opened from here in QrShareActivityTest, WalletTest
        // and MembershipTest
        tap(page.findViewById(R.id.show_sub_run));
        started(main, FenRunRecordActivity.class);
    }

    @Test
    public void myCreditCardsListAndUnbind() throws Exception {
        // Two cards with different bill and repay days. c is kept so the expected repay date can
        // be computed from it.
        CardRoutes.Card c = card(api.server, user, "6225880012341111", 5, 25);
        card(api.server, user, "6222020012342222", 10, 28);
        tap(row(tab(main, R.id.show_mine), "我的信用卡"));
        // Robolectric only records the start, so the recorded intent is built into a real activity
        // to read its list.
        Activity cards = Robolectric.buildActivity(MyCreditCardActivity.class, started(main, MyCreditCardActivity.class)).setup().get();
        View list = cards.findViewById(R.id.recycler_view);
        View first = row(list, "尾号[1111]");
        assertEquals("招商银行", ((TextView) first.findViewById(R.id.tv_bank_name)).getText().toString());
        // The expected text uses the card's own date logic: the bill date for now, then the due
        // date for that bill date, formatted as MM月dd日.
        assertEquals("还款日：" + new java.text.SimpleDateFormat("MM月dd日").format(
                c.dueDate(c.billDate(System.currentTimeMillis())).getTime()),
                ((TextView) first.findViewById(R.id.tv_repay_date)).getText().toString());
        tap(first.findViewById(R.id.tv_unbind));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TabsFixture.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // One card must be left on the server, the 1111 row must be gone (find returns null), and
        // the 2222 row must still be shown (text asserts it).
        assertEquals(1, CardRoutes.cards(api.server.state, user.userId).size());
        assertEquals(null, TabsFixture.find(list, "尾号[1111]"));
        text(list, "尾号[2222]");
    }
}
