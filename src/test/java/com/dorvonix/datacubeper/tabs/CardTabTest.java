/*
 * Robolectric tests of the card tab. Each test signs a user into the fake API server, seeds cards
 * or plans through TabsFixture, launches the tabbed activity, switches to the account tab and
 * checks texts, visibilities and the activities its taps start. Card and plan objects returned by
 * the fixture are changed before open() so the page's first load sees the changed values; changes
 * made after opening only show once the tab is left and reselected. Some checks read the server
 * state directly, such as plan.state or the card list, to confirm the requests the app sent.
 */
package com.dorvonix.datacubeper.tabs;

import static com.dorvonix.datacubeper.tabs.TabsFixture.card;
import static com.dorvonix.datacubeper.tabs.TabsFixture.row;
import static com.dorvonix.datacubeper.tabs.TabsFixture.launch;
import static com.dorvonix.datacubeper.tabs.TabsFixture.started;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tab;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tap;
import static com.dorvonix.datacubeper.tabs.TabsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.DesignPickerActivity;
import com.dorvonix.datacubeper.ui.activity.DesignPosActivity;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.ui.activity.ExportAccountActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.TradeCloseActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiState;
import apiserver.CardRoutes;
import apiserver.PlanRoutes;

/** The card tab (page 1, AccountFragment as PlanFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CardTabTest {

    /**
     * JUnit creates a new test instance, and so a new rule and server, for every test.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    private ApiState.User user;
    private BaseActivity main;

    @Before
    public void signIn() {
        // The returned User is the server-side record; tests read it back, for example its avatar.
        user = api.signIn("13800000021");
    }

    private View open() {
        // main is kept so the tests can read the activities it started.
        main = launch();
        return tab(main, R.id.show_account);
    }

    @Test
    public void withoutCardsTheSampleRowAndAddButtonsLeadToAddCard() {
        View page = open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.show_add_layout).getVisibility());
        text(page, "示例卡片");
        // With no cards the summary shows the count and its label on two lines.
        assertEquals("0\n卡片数", ((TextView) page.findViewById(R.id.show_mess)).getText().toString());
        // Both the bind button and the add button must start AddCardActivity; each started call
        // consumes one recorded start.
        tap(page.findViewById(R.id.show_bind));
        started(main, AddCardActivity.class);
        tap(page.findViewById(R.id.show_add));
        started(main, AddCardActivity.class);
    }

    @Test
    public void cardsListPlannableFirstUnderTheDayCounts() throws Exception {
        // canPlanning 2 plus repayed makes this card the one repaid; the other card stays unpaid,
        // which gives the 1 / 1 split below.
        CardRoutes.Card planned = card(api.server, user, "6225880012341111", 5, 25);
        planned.canPlanning = 2;
        planned.repayed = true;
        card(api.server, user, "6222020012342222", 10, 28);
        View page = open();
        assertEquals(View.GONE, page.findViewById(R.id.show_add_layout).getVisibility());
        text(page, "2\n卡片数");
        text(page, "1\n已还清");
        text(page, "1\n未还款");
        // can_planning 1 first: the 工商银行 card (bank from the bin), then the planned one.
        TextView first = text(page, "[2222]"), second = text(page, "[1111]");
        // getLocationOnScreen fills x,y; a smaller y means higher on screen, so the 2222 row must
        // come first.
        int[] a = new int[2], b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        assertTrue(a[1] < b[1]);
        text(page, "智能规划");
        text(page, "取消规划");
        // show_today on the tab header opens the plan hub.
        tap(page.findViewById(R.id.show_today));
        started(main, DesignActivity.class);
    }

    @Test
    public void aRowFirstShownWithoutPlanningOffersCancelOnceItsCardIsPlanned() throws Exception {
        CardRoutes.Card c = card(api.server, user, "6225880012341111", 5, 25);
        // With canPlanning 0 the row hides its planning controls at first.
        c.canPlanning = 0;
        View page = open();
        assertEquals(View.GONE, page.findViewById(R.id.show_manager).getVisibility());
        // A plan one day ahead (now plus 86400 seconds) is added after the page has loaded.
        TabsFixture.plan(api.server, user, c, System.currentTimeMillis() / 1000 + 86400);
        // Leaving the tab and coming back makes the page reload its rows; the same page view is
        // still searched afterwards.
        tab(main, R.id.show_home);
        tab(main, R.id.show_account);
        text(page, "取消规划");
    }

    @Test
    public void theCardListIsNotLogged() throws Exception {
        card(api.server, user, "6225880012341111", 5, 25);
        main = launch();
        text(tab(main, R.id.show_account), "[1111]");
        // No log line may contain the full card number; the row only shows the last four digits.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("6225880012341111"));
    }

    @Test
    public void closedTradeBannerLeadsToTradeClose() throws Exception {
        // One trade-closed card produces the banner counting 1.
        card(api.server, user, "6225880012341111", 5, 25).tradeClosed = true;
        View page = open();
        text(page, "紧急：有1张卡片交易关闭，请前往处理！");
        tap(page.findViewById(R.id.show_bottom));
        // The banner passes the count of closed cards as the fail_num extra.
        assertEquals(1, started(main, TradeCloseActivity.class).getIntExtra("fail_num", 0));
    }

    @Test
    public void rowUnfoldsAndOpensItsBill() throws Exception {
        CardRoutes.Card c = card(api.server, user, "6225880012341111", 5, 25);
        View page = open();
        assertEquals(View.GONE, page.findViewById(R.id.show_full).getVisibility());
        // Tapping the cover unfolds the row and shows the bill cycle computed from the card's bill
        // and due days.
        tap(page.findViewById(R.id.show_cover));
        assertEquals(View.VISIBLE, page.findViewById(R.id.show_full).getVisibility());
        text(page, "账单周期：" + TabsFixture.cycle(c));
        tap(page.findViewById(R.id.show_layout));
        started(main, BillActivity.class);
        // Opening the bill stores the tapped card in DataUtil, so the card ids must match.
        assertEquals(c.id, DataUtil.getCardBean().getId());
    }

    @Test
    public void smartPlanningOpensThePickerAndAPlanIsCancelledAfterConfirming() throws Exception {
        card(api.server, user, "6222020012342222", 10, 28);
        CardRoutes.Card planned = card(api.server, user, "6225880012341111", 5, 25);
        PlanRoutes.Plan plan = TabsFixture.plan(api.server, user, planned, System.currentTimeMillis() / 1000 + 86400);
        View page = open();
        // The unplanned 2222 card offers smart planning, and the picker receives that card as the
        // bean extra.
        tap(text(page, "智能规划"));
        Intent pick = started(main, DesignPickerActivity.class);
        assertEquals("6222020012342222", ((CardBean) pick.getSerializableExtra("bean")).getBankcard_num());
        DesignPickerActivity picker = Robolectric.buildActivity(DesignPickerActivity.class, pick).setup().get();
        // Both picker options forward the same card: the POS plan goes to DesignPosActivity and
        // auto refund goes to DesignSureActivity.
        tap(picker.findViewById(R.id.text_view_pos_plan));
        assertEquals("6222020012342222", ((CardBean) started(picker, DesignPosActivity.class).getSerializableExtra("bean")).getBankcard_num());
        tap(picker.findViewById(R.id.text_view_auto_refund));
        started(picker, DesignSureActivity.class);
        // Back on the tab, the planned card's cancel asks for confirmation in an AlertDialog
        // first.
        tap(text(page, "取消规划"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消规划？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the cancel response run, after which the toast shows and the server marks
        // the plan closed.
        TabsFixture.idle();
        assertEquals("已取消规划", ShadowToast.getTextOfLatestToast());
        assertEquals("closed", plan.state);
    }

    @Test
    public void billImportOpensForSupportedBanksOnlyAndFromTheMenu() throws Exception {
        card(api.server, user, "6225880012341111", 5, 25);
        // A bank the import does not support must produce a toast and start nothing.
        card(api.server, user, "6222020012342222", 10, 28).bank = "邮储银行";
        View page = open();
        tap(row(page, "[2222]").findViewById(R.id.show_syn));
        assertEquals("当前不支持此银行", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(row(page, "[1111]").findViewById(R.id.show_syn));
        // The 1111 card's bank maps to the ExportBankZS import type, and the card is stored in
        // DataUtil for the import screen.
        assertEquals(ExportEachActivity.ExportBankType.ExportBankZS,
                started(main, ExportEachActivity.class).getSerializableExtra("type"));
        assertEquals("6225880012341111", DataUtil.getCardBean().getBankcard_num());
        // clickMenuItem(1) selects the options-menu item with id 1, which opens the account-level
        // import.
        shadowOf(main).clickMenuItem(1);
        started(main, ExportAccountActivity.class);
    }

    @Test
    public void longPressDeletesTheCardAfterConfirming() throws Exception {
        card(api.server, user, "6225880012341111", 5, 25);
        View page = open();
        // A long press asks for confirmation in a dialog; show_sure confirms, and the empty state
        // comes back once the server list is empty.
        page.findViewById(R.id.show_layout).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.show_sure));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(CardRoutes.cards(api.server.state, user.userId).isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.show_add_layout).getVisibility());
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheAvatar() throws Exception {
        View page = open();
        tap(page.findViewById(R.id.show_img));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("我要上传头像", ((TextView) dialog.findViewById(R.id.show_title)).getText().toString());
        tap(dialog.findViewById(R.id.show_take));
        // The camera is started for a result, so it is read through
        // getNextStartedActivityForResult.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 80×80 bitmap in the data extra stands in for the camera's result.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photo);
        // The 50x50 crop is uploaded and becomes the user's avatar (on the JVM Retrofit answers off
        // the main thread, where the toast cannot show, so the HUD and the server's state are checked).
        for (int i = 0; i < 100 && RemindUtil.kProgressHUD.isShowing(); i++) {
            // The loop polls at most 100 times, 50 ms each (about 5 s), idling the looper every
            // round so main-thread callbacks run.
            Thread.sleep(50);
            TabsFixture.idle();
        }
        assertFalse(RemindUtil.kProgressHUD.isShowing());
        assertFalse(user.avatar.isEmpty());
    }
}
