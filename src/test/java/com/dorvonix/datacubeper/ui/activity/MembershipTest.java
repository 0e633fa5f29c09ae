/*
 * Exercises membership flows: upgrading by payment or activation code, the VIP level screens, join
 * applications, invited-member lists and agency tutorials, each reached the way the app reaches
 * it. ShadowEnvType is installed as a shadow, and its agency field decides which screen the Mine
 * tab's upgrade row opens, so upgradeRow sets it before each click. PayTask's answer is fixed per
 * test with setResultForTest and cleared by unpaidAgain. With no answer set, the payment ends as
 * cancelled. Payment outcomes are reported back asynchronously, so payOutcome polls the latest
 * toast while idling the main looper. The tests check that the server's vip flag changes only
 * after MemberRoutes.confirmPayment.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.WalletTest.idle;
import static com.dorvonix.datacubeper.ui.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ShadowEnvType;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.ui.fragment.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiState.User;
import apiserver.MemberRoutes;

/** Membership screens against the API replacement and the billing stand-in, opened where the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnvType.class, instrumentedPackages = "com.dorvonix.datacubeper.others")
public class MembershipTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private User user;
    private MemberRoutes members;
    private BaseActivity main;

    @Before
    public void logIn() {
        // Runs before any screen is opened, because the screens opened below read ShadowEnvType.
        ShadowEnvType.build(1, false);
        user = api.server.state.addUser("13900000002", "Bo", "pw", "1001", null);
        BaseApplication.setUser_id(user.userId);
        BaseApplication.setKey(api.server.state.login(user));
        members = MemberRoutes.of(api.server);
    }

    @After
    public void unpaidAgain() {
        // setResultForTest is a static setting, so without this reset a later test would inherit
        // this test's payment answer instead of the unpaid default.
        PayTask.setResultForTest(null);
    }

    /** The toast shown once the payment thread has reported back. */
    private static String payOutcome(String last) throws InterruptedException {
        // Polls at most 300 times, 10 ms apart (about 3 s), idling the main looper each round so a
        // toast posted from the payment result is shown, and stops early once the expected text is
        // the latest toast. On timeout it returns whatever toast is latest, so the assertion shows
        // the actual text.
        for (int i = 0; i < 300 && !last.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the Mine tab's 升级加盟 row starts under this agency. */
    private Intent upgradeRow(int agency) {
        // The main screen is built and switched to the Mine tab only once per test; later calls
        // reuse it, so every started intent is read from the same activity.
        if (main == null) {
            main = Ui.tabs();
            Ui.tab(main, R.id.show_mine);
        }
        // In these tests, agency 6 leads to MemUpgradeActivity and agency 16 to
        // UpgradeVip2Activity.
        ShadowEnvType.agency = agency;
        Ui.click(Ui.row((RecyclerView) Ui.page(main, MineFragment.class).findViewById(R.id.show_recycler), "升级加盟"));
        // Null when the row starts nothing, as for a user who is already VIP.
        return shadowOf(main).getNextStartedActivity();
    }

    private MemUpgradeActivity openMemUpgrade() {
        return Robolectric.buildActivity(MemUpgradeActivity.class, upgradeRow(6)).setup().get();
    }

    /** Pays the upgrade by card, the billing stand-in answering with these keys and values. */
    private void payByCard(String... answer) {
        Map<String, String> result = new HashMap<>();
        // Reads the arguments as key/value pairs, so ("resultStatus", "4000", "memo", m) gives two
        // map entries.
        for (int i = 0; i < answer.length; i += 2) result.put(answer[i], answer[i + 1]);
        // Set before the screen is opened so that its payment receives this answer.
        PayTask.setResultForTest(result);
        MemUpgradeActivity a = openMemUpgrade();
        click(a, R.id.show_card);
        click(a, R.id.show_submit);
    }

    private void click(Activity a, int id) {
        // Idles before each tap, so work posted by the previous step has run first.
        idle();
        a.findViewById(id).performClick();
    }

    @Test
    public void unpaidUpgradeFailsAndTheUserStaysNonVip() throws Exception {
        MemUpgradeActivity a = openMemUpgrade();
        assertEquals("99.00", text(a, R.id.show_money));
        click(a, R.id.show_card);
        click(a, R.id.show_submit);
        // With no payment answer set, the payment ends cancelled, the screen finishes and vip
        // stays "0".
        assertEquals("支付失败 已取消支付", payOutcome("支付失败 已取消支付"));
        assertTrue(a.isFinishing());
        assertEquals("0", user.vip);
    }

    @Test
    public void aFailedPaymentShowsItsStatusAndMemo() throws Exception {
        payByCard("resultStatus", "4000", "memo", "系统异常");
        // The failure toast appends the answer's resultStatus and memo to the failure text.
        assertEquals("支付失败 4000 系统异常", payOutcome("支付失败 4000 系统异常"));
        assertEquals("0", user.vip);
    }

    @Test
    public void aReportedPaymentGrantsNothingUntilThePlatformConfirmsIt() throws Exception {
        // Status 9000 counts as paid on the device, so the screen toasts success, yet the server's
        // vip stays "0" because no order has been confirmed.
        payByCard("resultStatus", "9000");
        assertEquals("升级成功", payOutcome("升级成功"));
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertEquals("0", user.vip);

        UpgradeVip2Activity v = Robolectric.buildActivity(UpgradeVip2Activity.class, upgradeRow(16)).setup().get();
        ((RadioGroup) v.findViewById(R.id.show_group)).check(1);
        // The level was chosen by view id 1 just above; paying reports pay_status 1 to the server
        // while the order waits for the platform's confirmation.
        click(v, R.id.show_pay);
        assertEquals("支付结果待支付平台确认", payOutcome("支付结果待支付平台确认"));
        // This test creates only one order, so the first value is that order.
        MemberRoutes.Order order = members.orders.values().iterator().next();
        assertEquals("1", order.reports.get(0).getString("pay_status"));
        assertEquals("0", user.vip);

        // confirmPayment alone sets vip to "1"; after it, the upgrade row starts no screen and
        // toasts that the user is already VIP.
        members.confirmPayment(order.outTradeNo);
        assertEquals("1", user.vip);
        assertNull(upgradeRow(6));
        assertEquals("已经是VIP会员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeAndPaymentChoicesExcludeEachOtherAndCodesAreRefused() throws Exception {
        MemUpgradeActivity a = openMemUpgrade();
        click(a, R.id.show_submit);
        assertEquals("尚未选择升级方式", ShadowToast.getTextOfLatestToast());
        // WeChat counts as a choice but is refused at submit; tapping it a second time deselects
        // it, which brings back the no-choice toast.
        click(a, R.id.show_wx);
        click(a, R.id.show_submit);
        assertEquals("当前不支持微信", ShadowToast.getTextOfLatestToast());
        click(a, R.id.show_wx);
        click(a, R.id.show_submit);
        assertEquals("尚未选择升级方式", ShadowToast.getTextOfLatestToast());

        click(a, R.id.show_card);
        ((EditText) a.findViewById(R.id.show_code)).setText("ABC123");
        // Typing a code clears the card choice, so a code and a payment method are never selected
        // together.
        assertFalse(a.findViewById(R.id.show_card).isSelected());
        click(a, R.id.show_submit);
        assertEquals("激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the screen open for another try.
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.show_code)).setText("");
        // Clearing the code does not restore the card choice.
        assertFalse(a.findViewById(R.id.show_card).isSelected());
        assertEquals("0", user.vip);
    }

    @Test
    public void vipUpgradeScreenPaysTheChosenLevel() throws Exception {
        // the home POS gate asks a non-VIP user to upgrade first
        BaseActivity home = Ui.tabs();
        // For a non-VIP user, the home POS item shows a dialog fragment tagged HomeFragment, whose
        // 前往 button opens UpgradeVipActivity.
        Ui.homeMenu(home, "申请POS");
        DialogFragment upgrade = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        Ui.click(Ui.find(upgrade.getDialog().getWindow().getDecorView(), "前往"));
        UpgradeVipActivity v = Ui.next(home, UpgradeVipActivity.class);
        assertEquals(3, ((RadioGroup) v.findViewById(R.id.show_group)).getChildCount());
        click(v, R.id.show_pay);
        assertEquals("尚未选择升级等级", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) v.findViewById(R.id.show_group)).check(2);
        click(v, R.id.show_pay);
        // No payment answer is set, so the level-2 payment ends cancelled, yet an order for that
        // level already exists with no status reports.
        assertEquals("支付失败 已取消支付", payOutcome("支付失败 已取消支付"));
        MemberRoutes.Order order = members.orders.values().iterator().next();
        assertEquals("2", order.levelId);
        assertTrue(order.reports.isEmpty());
        assertEquals("0", user.vip);
    }

    @Test
    public void applyToJoinKeepsOnePendingApplication() throws Exception {
        BaseActivity home = Ui.tabs();
        // The intent is kept so a second ApplyActivity can be built from it below.
        Ui.homeMenu(home, "升级加盟");
        Intent next = shadowOf(home).getNextStartedActivity();
        ApplyActivity a = Robolectric.buildActivity(ApplyActivity.class, next).setup().get();
        assertEquals(3, ((RadioGroup) a.findViewById(R.id.show_group)).getChildCount());
        ((RadioGroup) a.findViewById(R.id.show_group)).check(3);
        ((EditText) a.findViewById(R.id.show_name)).setText("王五");
        ((EditText) a.findViewById(R.id.show_phone)).setText("13900000009");
        click(a, R.id.show_apply);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The stored application records the checked level, 3, and status "0" while it waits for
        // review.
        assertEquals("3", members.applications.get(0).getString("level_id"));
        assertEquals("0", members.applications.get(0).getString("status"));

        a = Robolectric.buildActivity(ApplyActivity.class, next).setup().get();
        ((RadioGroup) a.findViewById(R.id.show_group)).check(1);
        ((EditText) a.findViewById(R.id.show_name)).setText("王五");
        ((EditText) a.findViewById(R.id.show_phone)).setText("13900000009");
        // A second application while the first is pending is refused, and the stored list stays at
        // one entry.
        click(a, R.id.show_apply);
        assertEquals("已有申请正在审核，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(1, members.applications.size());
    }

    @Test
    public void memberListsPageThroughTheUsersInvited() {
        // Adds 25 plain members and one VIP invited by this user, plus one user with no inviter
        // who must appear in neither list.
        for (int i = 0; i < 25; i++) {
            api.server.state.addUser("1370000" + String.format("%04d", i), "m" + i, "pw", "1001", user.userId);
        }
        api.server.state.addUser("13600000000", "vip", "pw", "1001", user.userId).vip = "1";
        api.server.state.addUser("13500000000", "other", "pw", "1001", null);

        MemberActivity a = Ui.fromShareTab(R.id.show_common, MemberActivity.class);
        assertEquals("普通会员", a.getTitle().toString());
        RecyclerView.Adapter list = ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter();
        // Pages hold 20 members: the first load shows 20, pulling up adds the other 5, and a
        // further pull adds nothing.
        assertEquals(20, list.getItemCount());
        WalletTest.pullUp(a);
        assertEquals(25, list.getItemCount());
        WalletTest.pullUp(a);
        assertEquals(25, list.getItemCount());

        a = Ui.fromShareTab(R.id.show_vip, MemberActivity.class);
        assertEquals("VIP会员", a.getTitle().toString());
        // Only the member with vip "1" is listed, so the empty view stays hidden.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.show_empty).getVisibility());

        User other = api.server.state.byMobile("13500000000");
        // Logged in as the user who invited nobody, the plain-member list is empty and the empty
        // view shows.
        BaseApplication.setUser_id(other.userId);
        BaseApplication.setKey(api.server.state.login(other));
        a = Ui.fromShareTab(R.id.show_common, MemberActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_empty).getVisibility());
    }

    @Test
    public void agencyVipTutorialsOpen() {
        // The same share-tab item opens KBVipActivity for agency 3 and YDVipActivity for agency 9,
        // each showing its own guide string.
        ShadowEnvType.agency = 3;
        Activity kb = Ui.fromShareTab(R.id.show_h5, KBVipActivity.class);
        assertEquals("VIP教程", kb.getTitle().toString());
        assertEquals(kb.getString(R.string.vip_guide_kb), text(kb, R.id.show_text));
        ShadowEnvType.agency = 9;
        Activity yd = Ui.fromShareTab(R.id.show_h5, YDVipActivity.class);
        assertEquals(yd.getString(R.string.vip_guide_yd), text(yd, R.id.show_text));
    }
}
