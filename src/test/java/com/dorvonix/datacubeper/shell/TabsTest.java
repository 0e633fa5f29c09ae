/*
 * Exercises the home and Mine tabs of the main screen against the in-process API server, signed in
 * and opened before every test. Server data is changed after the tabs are open and a tab is then
 * left and reselected, so the checks only pass if the tab reloads on selection. Rows are found by
 * their text, and each click is followed by a check of the screen started from the tabs, the toast
 * shown or the server state.
 */
package com.dorvonix.datacubeper.shell;

import static com.dorvonix.datacubeper.shell.Ui.click;
import static com.dorvonix.datacubeper.shell.Ui.page;
import static com.dorvonix.datacubeper.shell.Ui.row;
import static com.dorvonix.datacubeper.shell.Ui.started;
import static com.dorvonix.datacubeper.shell.Ui.tab;
import static com.dorvonix.datacubeper.shell.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.applyreceipt.ui.SettleReceiptInfoActivity;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.news.mine.ui.MerchAntsManagerActivity;
import com.dorvonix.datacubeper.news.mine.ui.MyCreditCardActivity;
import com.dorvonix.datacubeper.news.plan.ui.PlanFragment;
import com.dorvonix.datacubeper.news.test.ui.AnCardTestFragment;
import com.dorvonix.datacubeper.ui.activity.AboutUsActivity;
import com.dorvonix.datacubeper.ui.activity.ApplyActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BindPhoneActivity;
import com.dorvonix.datacubeper.ui.activity.ContaceUsActivity;
import com.dorvonix.datacubeper.ui.activity.LoginActivity;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.ui.activity.OurAlipayActivity;
import com.dorvonix.datacubeper.ui.activity.OurCardActivity;
import com.dorvonix.datacubeper.ui.activity.OurMessActivity;
import com.dorvonix.datacubeper.ui.activity.PosManagerActivity;
import com.dorvonix.datacubeper.ui.activity.ResetPasActivity;
import com.dorvonix.datacubeper.ui.activity.TradeCloseActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.ui.fragment.MineFragment;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import apiserver.ApiState;
import apiserver.CardRoutes;

/** The home and Mine tabs: each opens with its data and reloads on its tag event; what the Mine page does.
 * The card, test and share tabs are in tabs/ (CardTabTest, TestTabTest, ShareTabTest). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Gives each test its own API server; the signed-in user's fields are changed directly on its
     * state.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private ApiState.User ann;
    private BaseActivity base;

    @Before
    public void openTheTabs() {
        // Every test starts signed in with the tabs open, so data added afterwards reaches the
        // screen only through a reload.
        ann = api.signIn("13900000001");
        base = Ui.tabs();
    }

    @Test
    public void homeTabReloadsBalanceAndCards() throws Exception {
        // Set to 88.5; the home tab shows it with two decimals, as "88.50".
        ann.balance = new BigDecimal("88.5");
        CardRoutes.Card card = CardRoutes.of(api.server.state).addCard(ann.userId, "6225880000000019", "Ann", "13912345678", 5, 23);
        card.tradeClosed = true;
        // Leaving for the account tab and coming back reloads home with the balance and card added
        // above.
        tab(base, R.id.show_account);
        tab(base, R.id.show_home);
        assertEquals(0, base.getViewPager().getCurrentItem());
        View home = page(base, HomeNewFragment.class);
        assertTrue(text(home, R.id.text_view_balance).contains("88.50"));
        assertEquals("我的卡片（1）", text(home, R.id.text_view_card_number));
        View row = row((RecyclerView) home.findViewById(R.id.recycler_view), "招商银行");
        // repay_day_date comes in seconds, so it is multiplied by 1000 before formatting as MM-dd.
        assertEquals(TimeUtil.format("MM-dd", card.toJson().getLong("repay_day_date") * 1000), text(row, R.id.show_time));
        // The closed card turns into a warning that counts 1 card; its bottom button opens the
        // trade-close screen.
        assertEquals("紧急：有1张卡片交易关闭，请前往处理！", text(home, R.id.show_warn));
        click(home.findViewById(R.id.show_bottom));
        assertEquals(TradeCloseActivity.class.getName(), started(base));
    }

    @Test
    public void readingTheMessagesClearsTheHomeBadge() {
        View home = page(base, HomeNewFragment.class);
        // The server starts with 2 unread messages, one in each tab of the news screen.
        assertEquals("2", text(home, R.id.simple_toolbar_angle));
        click(Ui.find(home, "消息"));
        NewsActivity news = Ui.next(base, NewsActivity.class);
        click(row((RecyclerView) news.findViewById(R.id.recycler_view), "欢迎使用"));
        // Reads the second message after switching to the system tab; the badge hides only once
        // home reloads on reselection.
        click(news.findViewById(R.id.radio_button_sys));
        click(row((RecyclerView) news.findViewById(R.id.recycler_view), "系统升级通知"));
        tab(base, R.id.show_account);
        tab(base, R.id.show_home);
        assertEquals(View.GONE, home.findViewById(R.id.simple_toolbar_angle).getVisibility());
    }

    @Test
    public void mineTabShowsTheProfile() {
        ann.nickname = "Annie";
        tab(base, R.id.show_mine);
        // The Mine page is at index 4 of the pager.
        assertEquals(4, base.getViewPager().getCurrentItem());
        RecyclerView list = page(base, MineFragment.class).findViewById(R.id.show_recycler);
        View head = list.getChildAt(0);
        // Nickname and mobile are shown on two lines.
        assertEquals("Annie\n13900000001", text(head, R.id.show_mess));
        assertEquals(ann.uniqueCode, text(head, R.id.show_code));
        assertEquals("普通会员", text(row(list, "升级加盟"), R.id.show_mess));
    }

    @Test
    public void pagesWhoseViewsAreRebuiltReloadOnTheirTabs() {
        // Detaching and attaching with commitNow rebuilds the views of these three pages at once,
        // so the reloads below must fill the new views.
        FragmentManager fm = base.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (!(f instanceof PlanFragment || f instanceof AnCardTestFragment || f instanceof MineFragment)) continue;
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        Ui.idle(0);
        CardRoutes.of(api.server.state).addCard(ann.userId, "6225880000000019", "Ann", "13912345678", 5, 23);
        ann.nickname = "Annie";
        tab(base, R.id.show_account);
        // Card count and its label on two lines; 1 after the card added above.
        assertEquals("1\n卡片数", text(page(base, PlanFragment.class), R.id.show_mess));
        tab(base, R.id.show_mine);
        RecyclerView list = page(base, MineFragment.class).findViewById(R.id.show_recycler);
        assertEquals("Annie\n13900000001", text(list.getChildAt(0), R.id.show_mess));
    }

    @Test
    public void everyMineRowOpensItsScreen() {
        tab(base, R.id.show_mine);
        RecyclerView list = page(base, MineFragment.class).findViewById(R.id.show_recycler);
        // Row labels with the screens they must start; the label doubles as the assertion message,
        // so a failure names the row.
        Object[][] rows = {{"升级加盟", ApplyActivity.class}, {"实名认证", VertifiedActivity.class},
                {"绑定手机", BindPhoneActivity.class}, {"个人资料", OurMessActivity.class},
                {"修改密码", ResetPasActivity.class}, {"联系客服", ContaceUsActivity.class},
                {"我的信用卡", MyCreditCardActivity.class}, {"我的储蓄卡", OurCardActivity.class},
                {"我的支付宝", OurAlipayActivity.class}, {"POS管理", PosManagerActivity.class},
                {"POS商户设置", MerchAntsManagerActivity.class}, {"收款账户结算信息", SettleReceiptInfoActivity.class},
                {"关于我们", AboutUsActivity.class}};
        for (Object[] r : rows) {
            click(row(list, (String) r[0]));
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), started(base));
        }
        // This row starts nothing and only shows 未开放.
        click(row(list, "意见反馈"));
        assertEquals("未开放", ShadowToast.getTextOfLatestToast());
        click(page(base, MineFragment.class).findViewById(R.id.show_share));
        assertEquals(NewsActivity.class.getName(), started(base));
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        tab(base, R.id.show_mine);
        RecyclerView list = page(base, MineFragment.class).findViewById(R.id.show_recycler);
        click(list.getChildAt(0).findViewById(R.id.show_img));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.show_take));
        // The camera is started for a result, so its intent is taken from the for-result queue.
        Intent camera = shadowOf(base).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // A 120 by 90 bitmap is returned in the "data" extra, where the camera puts its thumbnail.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        shadowOf(base).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload's answer comes through OkHttp's thread onto the main looper.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            Ui.idle(0);
        }
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The server stores an address under its upload path for avatars.
        assertTrue(ann.avatar.startsWith("http://127.0.0.1:18089/upload/avatar/"));
    }

    @Test
    public void logOutFromMineOpensTheLoginScreen() {
        tab(base, R.id.show_mine);
        RecyclerView list = page(base, MineFragment.class).findViewById(R.id.show_recycler);
        click(row(list, "安全退出"));
        // Leaving takes a confirmation; show_sure on it logs out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.show_sure));
        assertEquals(LoginActivity.class.getName(), started(base));
        assertTrue(base.isFinishing());
        // The tabs are finished and the user id cleared, so the login screen starts signed out.
        assertNull(BaseApplication.getUser_id());
    }
}
