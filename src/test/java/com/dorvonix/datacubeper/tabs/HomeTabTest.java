/*
 * Robolectric tests of the home tab when ShadowEnvType.build(7, false) configures the environment,
 * which makes the tabs activity's first fragment a Home1Fragment. Each test signs in a user with
 * balance 12.5, opens the home tab and taps cells, the badge or the POS cell. It then checks the
 * started activity and its extras, the toasts, or the dialog that is shown. instrumentedPackages
 * makes Robolectric instrument the others package, which shadows need before they can replace
 * classes there.
 */
package com.dorvonix.datacubeper.tabs;

import static com.dorvonix.datacubeper.tabs.TabsFixture.launch;
import static com.dorvonix.datacubeper.tabs.TabsFixture.row;
import static com.dorvonix.datacubeper.tabs.TabsFixture.started;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tab;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tap;
import static com.dorvonix.datacubeper.tabs.TabsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ShadowEnvType;
import com.dorvonix.datacubeper.news.applyreceipt.ui.ReceiptGuideActivity;
import com.dorvonix.datacubeper.ui.activity.ApplyActivity;
import com.dorvonix.datacubeper.ui.activity.BalanceActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.FenRunRecordActivity;
import com.dorvonix.datacubeper.ui.activity.MyCaptureActivity;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyFailActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.SimpleShowActivity;
import com.dorvonix.datacubeper.ui.activity.UpgradeVipActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.ui.fragment.Home1Fragment;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import apiserver.ApiState;
import apiserver.HomeRoutes;
import apiserver.PosRoutes;

/** Page 0 under agency 7: Home1Fragment (HomeFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowEnvType.class,
        instrumentedPackages = "com.dorvonix.datacubeper.others")
public class HomeTabTest {

    /**
     * JUnit creates a new test instance, and so a new rule and server, for every test.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    private ApiState.User user;
    private BaseActivity main;
    private View page;

    @Before
    public void openHome() {
        // The shadow is configured before signing in and launching, so the activity reads these
        // values when it builds its tabs.
        ShadowEnvType.build(7, false);
        user = api.signIn("13800000031");
        // A balance of 12.5 is later shown with two decimals as 12.50.
        user.balance = new BigDecimal("12.5");
    }

    private void open() {
        main = launch();
        page = tab(main, R.id.show_home);
        // The fragment at index 0 of the activity's manager must be the Home1Fragment.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof Home1Fragment);
    }

    /**
     * tapCell taps the row holding the title and returns the started intent after checking its
     * class; each call consumes that start.
     */
    private Intent tapCell(String title, Class<?> screen) {
        tap(row(page, title));
        return started(main, screen);
    }

    @Test
    public void cellsShowTheBalanceAndOpenTheirScreens() {
        open();
        text(page, "找钱专区");
        assertEquals("12.50", ((TextView) row(page, "账户余额").findViewById(R.id.show_money)).getText().toString());
        tapCell("账户余额", BalanceActivity.class);
        tapCell("累计分润", FenRunRecordActivity.class);
        // The QR screen receives the user's uniqueCode as its code extra.
        assertEquals(user.uniqueCode, tapCell("二维码", QrShareActivity.class).getStringExtra("code"));
        tapCell("收款", ReceiptGuideActivity.class);
        tapCell("今日操作", DesignActivity.class);
        tapCell("实名认证", VertifiedActivity.class);
        tapCell("升级加盟", ApplyActivity.class);
        // the foot banner under the grid
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.show_recycler);
        // The grid's last laid-out child is the banner, which also opens ApplyActivity.
        tap(grid.getChildAt(grid.getChildCount() - 1));
        started(main, ApplyActivity.class);
    }

    @Test
    public void unreadBadgeCountsBothTablesUpTo99Plus() {
        open();
        TextView badge = (TextView) page.findViewById(R.id.show_num);
        // The server's seeded unread items give 2; adding 120 notices raises the total to 122, and
        // anything above 99 is shown as 99+.
        assertEquals("2", badge.getText().toString());
        for (int i = 0; i < 120; i++) HomeRoutes.of(api.server).addNews(HomeRoutes.NOTICE, user.userId, "通知" + i, "", "");
        // Switching away and back reloads the home tab so the badge reads the new count.
        tab(main, R.id.show_mine);
        tab(main, R.id.show_home);
        assertEquals("99+", badge.getText().toString());
        tap(page.findViewById(R.id.show_share));
        started(main, NewsActivity.class);
    }

    @Test
    public void scanResultOrCancelIsToasted() {
        open();
        tap(row(page, "扫一扫"));
        // The scanner is started for a result; an OK result with SCAN_RESULT is toasted as it is,
        // and a cancel with null data shows the cancel toast.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6225880012341111"));
        assertEquals("6225880012341111", ShadowToast.getTextOfLatestToast());
        tap(row(page, "扫一扫"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("取消了扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cityPickedIsToasted() {
        open();
        tap(page.findViewById(R.id.show_select));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picked_city extra of an OK result is toasted as it is.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked_city", "杭州"));
        assertEquals("杭州", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void posApplyGoesWhereTheReviewStatusSays() {
        open();
        PosRoutes pos = PosRoutes.of(api.server);
        // status -> the state screen's type (SimpleShowActivity)
        int[][] shown = {{1, 1}, {2, 8}, {5, 2}, {6, 4}, {7, 6}, {61, 6}, {9, 3}};
        for (int[] s : shown) {
            pos.setStatus(user, s[0], "");
            Intent i = tapCell("申请POS", SimpleShowActivity.class);
            assertEquals("status " + s[0], s[1], i.getIntExtra("type", 0));
            assertEquals("申请开通POS", i.getStringExtra("title"));
        }
        // Status 62 gives type 5 and passes the server's remark through as the message extra.
        pos.setStatus(user, 62, "资料不全，请补充");
        Intent refused = tapCell("申请POS", SimpleShowActivity.class);
        assertEquals(5, refused.getIntExtra("type", 0));
        assertEquals("资料不全，请补充", refused.getStringExtra("message"));
        // Status 0 opens the application form and status 3 opens the failure screen.
        pos.setStatus(user, 0, "");
        tapCell("申请POS", PosApplyActivity.class);
        pos.setStatus(user, 3, "");
        tapCell("申请POS", PosApplyFailActivity.class);
        // Status 4 only shows a toast; the assertNull confirms nothing was started.
        pos.setStatus(user, 4, "");
        tap(row(page, "申请POS"));
        assertEquals("审核关闭，不允许申请", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Status -1 shows a dialog fragment tagged HomeFragment, and its 前往 button opens the VIP
        // upgrade.
        pos.setStatus(user, -1, "");
        tap(row(page, "申请POS"));
        DialogFragment upgrade = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        View dialog = upgrade.getDialog().getWindow().getDecorView();
        text(dialog, "请先升级落地POS");
        tap(text(dialog, "前往"));
        started(main, UpgradeVipActivity.class);
    }
}
