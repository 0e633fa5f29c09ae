/*
 * Robolectric tests that drive the wallet screens through the app's Ui helpers, while the
 * ApiServerRule server keeps balances, cards and records. Each test starts logged in with one card
 * and seeds wallets through WalletRoutes.credit with timestamps in seconds. Helpers fill the
 * withdraw form, pull a list up to fetch its next page, and bind a list row to read its text. The
 * assertions compare screen text, toasts and started intents with the server's own stored
 * balances, so both what is shown and what is stored get checked.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.news.share.ui.ShareNewFragment;
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.shell.Ui;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiState.User;
import apiserver.CardRoutes;
import apiserver.WalletRoutes;

/** Wallet screens against the API replacement: withdraw, records, profit shares, share wallets. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets its own rule and its own
     * server state.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Set by logIn before every test; card is the user's only card, and withdraw picks it.
     */
    private User user;
    private WalletRoutes wallet;
    private CardRoutes.Card card;

    @Before
    public void logIn() throws Exception {
        user = api.server.state.addUser("13900000001", "Ann", "pw", "1001", null);
        BaseApplication.setUser_id(user.userId);
        // The app-wide user id and key are set before any activity is built, because every test
        // creates its screens after this point.
        BaseApplication.setKey(api.server.state.login(user));
        wallet = WalletRoutes.of(api.server);
        // The card number ends in 1234, and those four digits reappear in the withdraw record
        // label checked later; the last two arguments are passed as given.
        card = CardRoutes.of(api.server.state).addCard(user.userId, "6222020000001234", "Ann", "13900000001", 5, 23);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Advances the main looper's clock three seconds and runs every task that falls due, so
        // delayed posts and replies handled on the main thread land before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Picks the first card, types the amount and asks for the fee. */
    private void withdraw(RageWithDrawActivity a, String amount) {
        a.findViewById(R.id.show_card).performClick();
        // Confirming the card dialog keeps the card it offers, which is the only card the user
        // has.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        ((EditText) a.findViewById(R.id.show_withdraw)).setText(amount);
        // Pending main-thread work from the card choice and the typing runs before submit reads
        // the form.
        idle();
        a.findViewById(R.id.show_submit).performClick();
    }

    /** Scrolls the list to its end and drags on, as a user asks for the next page. */
    static void pullUp(Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.show_recycler);
        // Scrolling far past the end brings the last row into view with dy > 0, which the adapter
        // stub's scroll listener needs before it asks for more.
        list.scrollBy(0, 100000);
        View refresh = a.findViewById(R.id.show_refresh);
        // A drag from y 400 to y 50 on the refresh view plays the finger gesture. idle then lets
        // the next page's reply be applied to the list.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 50, 0));
        idle();
    }

    private long time(int year, int month, int day) {
        // Gives noon of the given day in the default time zone as Unix seconds. Calendar months
        // count from zero, so month 4 becomes 3, which is April. Noon is why rows later read
        // 12:00.
        return new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis() / 1000L;
    }

    @Test
    public void withdrawShowsTheFeeFirstThenTheResultScreen() throws Exception {
        // Seeds 100 in the main wallet; the withdraw screen shows it as 100.00.
        wallet.credit(user, "wallet", new BigDecimal("100"), "充值", time(2026, 4, 1));
        BaseActivity main = Ui.tabs();
        // The balance text on the home tab leads to the balance page, whose withdraw button opens
        // the form.
        Ui.click(Ui.page(main, HomeNewFragment.class).findViewById(R.id.text_view_balance));
        BalanceActivity balance = Ui.next(main, BalanceActivity.class);
        Ui.click(balance.findViewById(R.id.show_withdraw));
        RageWithDrawActivity a = Ui.next(balance, RageWithDrawActivity.class);
        assertEquals("100.00", text(a, R.id.show_money));

        withdraw(a, "50");
        assertEquals("6222020000001234", text(a, R.id.show_num));
        assertEquals("手续费 2.00 元", text(a, R.id.show_fee));
        // Asking for the fee moves no money: the stored balance stays 100 until the dialog's
        // positive button confirms.
        assertEquals(0, user.balance.compareTo(new BigDecimal("100")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After confirming, the balance drops by exactly 50, from 100 to 50; the 2.00 fee is not
        // taken from the balance.
        assertEquals(0, user.balance.compareTo(new BigDecimal("50")));
        assertEquals("50.00", text(a, R.id.show_money));
        // Confirming starts DispostResultActivity; its intent is built into a real activity so the
        // result screen can be checked.
        Intent next = shadowOf(a).getNextStartedActivity();
        DispostResultActivity result = Robolectric.buildActivity(DispostResultActivity.class, next).setup().get();
        assertEquals("提现申请已提交", text(result, R.id.show_title));
        assertEquals("¥50", text(result, R.id.show_money));
        result.findViewById(R.id.show_finish).performClick();
        assertTrue(result.isFinishing());
        // The new withdrawal shows up in the transaction list, labelled with the bank and the
        // card's last four digits.
        Ui.click(balance.findViewById(R.id.show_record));
        Ui.row((RecyclerView) Ui.next(balance, TransRecordActivity.class).findViewById(R.id.show_recycler), "提现-工商银行(1234)");
    }

    @Test
    public void withdrawRefusedPastTheBalanceOrWithinTheFeeOrWithoutCards() throws Exception {
        wallet.credit(user, "wallet", new BigDecimal("100"), "充值", time(2026, 4, 1));
        // Built directly, so the form opens with its default intent rather than the one the
        // balance page sends.
        RageWithDrawActivity a = Robolectric.buildActivity(RageWithDrawActivity.class).setup().get();
        // 100.01 is one cent over the 100.00 balance, so the form refuses it with a toast.
        withdraw(a, "100.01");
        assertEquals("可提现金额不足，当前可提现100.00元", ShadowToast.getTextOfLatestToast());
        // 2 equals the 2.00 fee, and the message asks for more than the fee, so an equal amount is
        // refused too.
        withdraw(a, "2");
        assertEquals("提现金额需大于手续费2.00元", ShadowToast.getTextOfLatestToast());
        // Neither refusal changed the server balance.
        assertEquals(0, user.balance.compareTo(new BigDecimal("100")));

        // deleted as the card list deletes it
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi()
                .requestCard(card.id, a.getString(R.string.slink_delete_card)).toBlocking().single();
        // idle lets the deletion settle; the form's card button then finds no card.
        idle();
        a.findViewById(R.id.show_card).performClick();
        // With the only card gone, the card button answers with a toast.
        assertEquals("尚未添加卡片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletRecordsGroupByMonthAndPageUntilCountPage() throws Exception {
        // April holds +100.50, -30 and -20, so its head reads expenses -50.00 and income 100.50.
        wallet.credit(user, "wallet", new BigDecimal("100.50"), "充值", time(2026, 4, 2));
        wallet.credit(user, "wallet", new BigDecimal("-30"), "提现", time(2026, 4, 3));
        wallet.credit(user, "wallet", new BigDecimal("-20"), "提现", time(2026, 4, 4));
        // Twenty-two withdrawals of 1 in March, one second apart, so their order is fixed.
        for (int i = 0; i < 22; i++) {
            wallet.credit(user, "wallet", new BigDecimal("-1"), "提现", time(2026, 3, 1) + i);
        }
        // This credit goes to another wallet. The April head's income stays 100.50, which shows
        // the wallet list leaves it out.
        wallet.credit(user, "commission", new BigDecimal("9"), "奖励", time(2026, 4, 5));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TransRecordActivity.actionStart(from, TransRecordActivity.Type_Wallet);
        TransRecordActivity a = Robolectric.buildActivity(TransRecordActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("交易详情", a.getTitle().toString());
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter();
        // The first page holds 20 rows (3 from April, 17 from March) plus one head per month, so
        // 22 items.
        assertEquals(2 + 20, adapter.getItemCount());
        assertEquals("2026年04月 支出 -50.00，收入 100.50", head(a, 0));
        // Position 4 is the March head (0 is the April head, 1 to 3 the April rows). It sums only
        // the 17 March rows loaded so far, giving -17.00.
        assertEquals("2026年03月 支出 -17.00，收入 0.00", head(a, 4));

        pullUp(a);
        // The second page brings the last 5 March rows, so there are 25 rows and 2 heads, and the
        // March head now totals -22.00.
        assertEquals(2 + 25, adapter.getItemCount());
        assertEquals("2026年03月 支出 -22.00，收入 0.00", head(a, 4));
        // Toasts are reset first, so any toast shown by the pull after the last page would be
        // counted.
        ShadowToast.reset();
        pullUp(a);
        assertEquals(0, ShadowToast.shownToastCount());

        // A reload of page 1 starts over instead of adding the loaded pages again.
        Map<String, String> range = new HashMap<>();
        // Empty start and end strings carry no date range; the event is addressed by the
        // activity's class name.
        range.put("start", "");
        range.put("end", "");
        EventBus.getDefault().post(new EventBusBean<>(TransRecordActivity.class.getName(), 0, range));
        // Back to 22 items rather than 22 more on top of the 27 already loaded.
        assertEquals(2 + 20, adapter.getItemCount());
        pullUp(a);
        // Paging from the reset gives the same 27 again.
        assertEquals(2 + 25, adapter.getItemCount());
    }

    @Test
    public void laterPagesKeepTheDateRangeAndFollowTheNewerRows() throws Exception {
        // The only row before March lies outside the range set below, so it must never appear.
        wallet.credit(user, "wallet", new BigDecimal("-1"), "二月", time(2026, 2, 27));
        for (int i = 0; i < 25; i++) {
            // Days 1 to 25 of March at noon, named 提现0 to 提现24.
            wallet.credit(user, "wallet", new BigDecimal("-1"), "提现" + i, time(2026, 3, 1 + i));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TransRecordActivity.actionStart(from, TransRecordActivity.Type_Wallet);
        TransRecordActivity a = Robolectric.buildActivity(TransRecordActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        Map<String, String> range = new HashMap<>();
        range.put("start", "2026-03-01");
        range.put("end", "2026-03-31");
        // Filters to March; the first page shows the 20 newest rows, days 25 down to 6.
        EventBus.getDefault().post(new EventBusBean<>(TransRecordActivity.class.getName(), 0, range));
        pullUp(a);
        // One March head and all 25 March rows. A second page that lost the range would also bring
        // in the February row and head.
        assertEquals(1 + 25, ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter().getItemCount());
        // Position 1 is the newest row, day 25, and position 25 is the oldest, day 1; head reads
        // data rows too, giving time and description.
        assertEquals("03-25 12:00 提现24", head(a, 1));
        assertEquals("03-01 12:00 提现0", head(a, 25));
    }

    /** The section head at adapter position p: month, then the pay/back sums. */
    private static String head(TransRecordActivity a, int p) {
        // A fresh holder is created and bound outside the RecyclerView's layout, so a position
        // works even when it is off screen.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.show_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(p));
        adapter.bindViewHolder(h, p);
        return ((TextView) h.itemView.findViewById(R.id.show_time)).getText() + " "
                + ((TextView) h.itemView.findViewById(R.id.show_mess)).getText();
    }

    @Test
    public void profitSharesAreTheirOwnListWithAWithdrawEntry() throws Exception {
        // One profit share in the fenruns wallet and one top-up in the main wallet; only the
        // profit share belongs in this list.
        wallet.credit(user, "fenruns", new BigDecimal("12.30"), "分润", time(2026, 4, 2));
        wallet.credit(user, "wallet", new BigDecimal("5"), "充值", time(2026, 4, 3));
        BaseActivity main = Ui.tabs();
        Ui.click(Ui.page(main, HomeNewFragment.class).findViewById(R.id.text_view_FenRun));
        FenRunRecordActivity a = Ui.next(main, FenRunRecordActivity.class);
        assertEquals("分润明细", a.getTitle().toString());
        // One head plus the single fenruns row; the main-wallet top-up is left out.
        assertEquals(1 + 1, ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter().getItemCount());
        // The menu item with id 2 is the withdraw entry and starts RageWithDrawActivity.
        shadowOf(a).clickMenuItem(2);
        assertEquals(RageWithDrawActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachShareWalletKeepsItsOwnBalanceWithdrawalsAndRecords() throws Exception {
        wallet.credit(user, "commission", new BigDecimal("300"), "推广奖励", time(2026, 4, 2));
        // Two separate share wallets: 300 commission and 80 POS profit.
        wallet.credit(user, "fenruns_pos", new BigDecimal("80"), "POS分润", time(2026, 4, 2));
        // the reward wallet of the share tab
        BaseActivity main = Ui.tabs();
        Ui.tab(main, R.id.show_discover);
        Ui.click(Ui.page(main, ShareNewFragment.class).findViewById(R.id.show_reward));
        // This intent is reused below to rebuild the screen and, with changed extras, to open the
        // POS wallet.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShareWalletActivity a = Robolectric.buildActivity(ShareWalletActivity.class, intent).setup().get();
        assertEquals("300.00", text(a, R.id.show_money));
        // The empty view shows although 300 was credited. Later counts, 21 rows after 21
        // withdrawals, show that this list holds only withdrawals.
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_empty).getVisibility());

        a.findViewById(R.id.show_withdraw).performClick();
        Intent toWithdraw = shadowOf(a).getNextStartedActivity();
        RageWithDrawActivity w = Robolectric.buildActivity(RageWithDrawActivity.class, toWithdraw).setup().get();
        // Opened from the share wallet, the form carries that wallet's own title.
        assertEquals("我的钱包提现", w.getTitle().toString());
        withdraw(w, "100");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the commission wallet pays: 300 - 100 = 200. The POS wallet keeps 80 and the main
        // balance stays 0.
        assertEquals(0, wallet.wallet(user, "commission").compareTo(new BigDecimal("200")));
        assertEquals(0, wallet.wallet(user, "fenruns_pos").compareTo(new BigDecimal("80")));
        assertEquals(0, user.balance.signum());

        RequestApi requests = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi();
        for (int i = 0; i < 20; i++) {
            // Twenty more withdrawals of 3 from the commission wallet go straight through the API;
            // the last argument is passed as given.
            requests.requestWithdrawMerchant(card.id, "hlb_withdraw_commission", "3", "0").toBlocking().single();
        }
        a = Robolectric.buildActivity(ShareWalletActivity.class, intent).setup().get();
        // 200 - 20 x 3 = 140.
        assertEquals("140.00", text(a, R.id.show_money));
        RecyclerView.Adapter records = ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter();
        // Twenty rows fill one page, so the oldest of the 21 withdrawals waits for the next page.
        assertEquals(20, records.getItemCount());
        pullUp(a);
        assertEquals(21, records.getItemCount());

        // the POS share wallet, as the share tab opens it under agencies 2 and 12
        intent.putExtra("title", "POS分润明细").putExtra("type_input", "3").putExtra("type_withdraw", "hlb_withdraw_fenruns_pos");
        // The same intent with the POS title, input type 3 and the POS withdraw action opens the
        // fenruns_pos wallet. It shows 80.00 and no records, untouched by the commission
        // withdrawals.
        a = Robolectric.buildActivity(ShareWalletActivity.class, intent).setup().get();
        assertEquals("80.00", text(a, R.id.show_money));
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_empty).getVisibility());
    }
}
