/*
 * Drives the balance screen and its recharge screen under Robolectric, with backend state held by
 * a per-test API server rule that the tests also read and change directly. logIn registers a user,
 * logs them in, credits 10 to the wallet and reaches BalanceActivity through the home page's
 * balance cell, so every test starts there with a 10.00 balance. openRecharge taps the recharge
 * button and builds RechargeBalActivity from the intent that tap started, or returns null when no
 * screen was started. submit types an amount and taps submit. Tests move past each gate by setting
 * the user's vip and identify flags and adding cards on the server state.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.WalletTest.idle;
import static com.dorvonix.datacubeper.ui.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import apiserver.ApiState.User;
import apiserver.CardRoutes;
import apiserver.WalletRoutes;

/** The balance screen and recharge (RechargeBalActivity) against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class BalanceRechargeTest {

    /**
     * JUnit creates a new test instance per test, so each test gets its own rule object and the
     * users, cards and balances it adds.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private User user;
    private BalanceActivity balance;

    @Before
    public void logIn() throws Exception {
        // The last argument is null here; MembershipTest passes another user's id in that position
        // to build a list of invited members.
        user = api.server.state.addUser("13900000003", "Cy", "pw", "1001", null);
        BaseApplication.setUser_id(user.userId);
        // The app's stored user id and key both come from the server state, so the screens'
        // requests are answered for this user.
        BaseApplication.setKey(api.server.state.login(user));
        WalletRoutes wallet = WalletRoutes.of(api.server);
        // A known starting balance of 10 lets the tests expect 10.00 on screen and 30 after a 20
        // recharge.
        wallet.credit(user, "wallet", new BigDecimal("10"), "充值", 1775000000L);
        // the balance cell of the home page
        BaseActivity main = Ui.tabs();
        Ui.click(Ui.page(main, HomeNewFragment.class).findViewById(R.id.text_view_balance));
        // Ui.next returns the BalanceActivity started by the click on main; both tests begin from
        // it.
        balance = Ui.next(main, BalanceActivity.class);
    }

    private RechargeBalActivity openRecharge() {
        idle();
        balance.findViewById(R.id.show_recharge).performClick();
        // A null intent means the tap started nothing, which happens when the screen refuses with
        // a toast; rechargeNeedsVipRealNameAndACard relies on that.
        Intent next = shadowOf(balance).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its loaded balance can
        // be read at once.
        return next == null ? null : Robolectric.buildActivity(RechargeBalActivity.class, next).setup().get();
    }

    /**
     * Inside RechargeBalActivity the id show_recharge belongs to the amount EditText, while on the
     * balance screen the same id is the button that opens recharge.
     */
    private void submit(RechargeBalActivity a, String amount) {
        ((EditText) a.findViewById(R.id.show_recharge)).setText(amount);
        a.findViewById(R.id.show_submit).performClick();
    }

    @Test
    public void balanceLeadsToRechargeFromAPickedCardAndItsRecord() throws Exception {
        assertEquals("10.00", text(balance, R.id.show_money));
        user.vip = "1";
        user.identify = "1";
        CardRoutes.Card card = CardRoutes.of(api.server.state).addCard(user.userId, "6225880000005678", "Cy", "13900000003", 5, 23);
        // The VIP and real-name flags are set and a card is added before opening, so every gate
        // checked in the other test passes.
        RechargeBalActivity a = openRecharge();
        assertEquals("10.00", text(a, R.id.show_money));
        // Validation runs in this order: an empty amount first, then a missing card, then the 0.50
        // minimum.
        submit(a, "");
        assertEquals("请填写充值金额", ShadowToast.getTextOfLatestToast());
        submit(a, "20");
        assertEquals("尚未选择信用卡", ShadowToast.getTextOfLatestToast());
        // The card list holds only the card added above, so confirming with show_sure selects it.
        a.findViewById(R.id.show_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        submit(a, ".");
        // An amount of "." is refused with the same minimum-amount toast as 0.49.
        assertEquals("充值金额不能少于0.50元", ShadowToast.getTextOfLatestToast());
        submit(a, "0.49");
        assertEquals("充值金额不能少于0.50元", ShadowToast.getTextOfLatestToast());
        // The money comes from a card opened for quick pay: the dialog leads there with the card.
        submit(a, "20");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // While the card's quickpay flag is false, confirming the dialog opens
        // OpenAutoPlanActivity with the card stored in DataUtil, and the balance stays at 10.
        idle();
        assertEquals(OpenAutoPlanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(card.id, DataUtil.getCardBean().getId());
        assertEquals(0, user.balance.compareTo(BigDecimal.TEN));
        // Once quickpay is set on the server, the same 20 goes through: 10 + 20 = 30, both on the
        // server and on screen.
        card.quickpay = true;
        submit(a, "20");
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.balance.compareTo(new BigDecimal("30")));
        assertEquals("30.00", text(a, R.id.show_money));
        // The result screen shows the amount without decimals (¥20), unlike the balance field
        // (30.00).
        DispostResultActivity result = Ui.next(a, DispostResultActivity.class);
        assertEquals("充值成功", text(result, R.id.show_title));
        assertEquals("¥20", text(result, R.id.show_money));

        // Back on the balance screen, the record list has a row for the recharge naming the card's
        // bank and its last four digits, 5678 from the number added above.
        idle();
        balance.findViewById(R.id.show_record).performClick();
        TransRecordActivity records = Ui.next(balance, TransRecordActivity.class);
        Ui.row((RecyclerView) records.findViewById(R.id.show_recycler), "充值-招商银行(5678)");
    }

    @Test
    public void rechargeNeedsVipRealNameAndACard() {
        // The gates are checked in order (VIP, then real-name, then a card), and each refusal
        // starts no activity.
        assertNull(openRecharge());
        assertEquals("尚未升级VIP，不能进行此操作", ShadowToast.getTextOfLatestToast());
        user.vip = "1";
        assertNull(openRecharge());
        assertEquals("尚未进行实名认证，不能进行此操作", ShadowToast.getTextOfLatestToast());
        user.identify = "1";
        RechargeBalActivity a = openRecharge();
        a.findViewById(R.id.show_card).performClick();
        assertEquals("尚未添加卡片", ShadowToast.getTextOfLatestToast());
        // None of the refusals moved any money.
        assertEquals(0, user.balance.compareTo(BigDecimal.TEN));
    }
}
