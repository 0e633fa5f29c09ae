/*
 * Drives the planning screens reached from the home tab against the in-process API server, whose
 * state each test seeds before opening the screens. A setup step signs a user in, adds one card
 * and opens the tabs; the helpers then reach that card's plan screen from its home row and build
 * plan items. Server objects are changed between steps to prove that screens reload rather than
 * reuse old data, and results from child screens are fed back by hand, because Robolectric does
 * not run the started activities itself.
 */
package com.dorvonix.datacubeper.shell;

import static com.dorvonix.datacubeper.shell.Ui.click;
import static com.dorvonix.datacubeper.shell.Ui.next;
import static com.dorvonix.datacubeper.shell.Ui.page;
import static com.dorvonix.datacubeper.shell.Ui.row;
import static com.dorvonix.datacubeper.shell.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ShadowEnvType;
import com.dorvonix.datacubeper.news.home.ui.CardPlanActivity;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.news.plan.ui.PlanCardListActivity;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.AdjustActivity;
import com.dorvonix.datacubeper.ui.activity.BankingActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.DesignPosActivity;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.OpenAutoPlanActivity;
import com.dorvonix.datacubeper.ui.activity.PickTimeActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import apiserver.ApiState;
import apiserver.CardRoutes;
import apiserver.PlanRoutes;

/** Planning from the home tab: a card's plan screen, the card lists of the menu, automatic planning. */
@RunWith(RobolectricTestRunner.class)
public class PlanningTest {

    /**
     * Gives each test its own API server; every route helper reads and writes the shared
     * api.server.state.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private ApiState.User ann;
    private CardRoutes.Card card;
    private BaseActivity base;

    @Before
    public void openTheTabs() {
        ShadowEnvType.build(6, false); // read only where the shadow is on: the agency-6 test
        ann = api.signIn("13900000001");
        // The card is added before the tabs open, so the home list already holds it; its number
        // ends in 0019, which is why rows below read "招商银行[0019]".
        card = CardRoutes.of(api.server.state).addCard(ann.userId, "6225880000000019", "Ann", "13912345678", 5, 23);
        // Must run after the seeding above, because the tabs load their data as they open.
        base = Ui.tabs();
    }

    private RecyclerView homeList() {
        // Every call looks the list up again from the home page, so it also works after that page
        // has reloaded.
        return page(base, HomeNewFragment.class).findViewById(R.id.recycler_view);
    }

    private CardPlanActivity cardPlan() {
        // Clicks the show_layout area of the home row containing 招商银行 and takes the screen it
        // started from the tabs.
        click(row(homeList(), "招商银行").findViewById(R.id.show_layout));
        CardPlanActivity plan = next(base, CardPlanActivity.class);
        // the screen's own title bar, with no window bar above it
        assertNull(plan.getSupportActionBar());
        return plan;
    }

    /**
     * Builds one item for the plan and adds it to plan.items; the id joins plan id and type, e.g.
     * "p11" + "xiaofei" gives "p11xiaofei", so items of one plan never share an id as long as
     * their types differ.
     */
    private PlanRoutes.Item item(PlanRoutes.Plan plan, String doneType) {
        PlanRoutes.Item i = new PlanRoutes.Item();
        i.id = plan.id + doneType;
        i.planId = plan.id;
        i.cardId = card.id;
        i.doneType = doneType;
        i.isPos = plan.isPos;
        i.amount = new BigDecimal("500.00");
        // Seconds, not milliseconds: now plus 86400, one day ahead; tests multiply it by 1000
        // before formatting.
        i.time = System.currentTimeMillis() / 1000 + 86400;
        plan.items.add(i);
        return i;
    }

    @Test
    public void aHomeCardOpensItsPlansFiltersAndActions() {
        PlanRoutes plans = PlanRoutes.of(api.server.state);
        // One plan with isPos "11" and one with "10", each holding one spending item, so the
        // unfiltered list has 2 rows and the POS filter leaves 1.
        for (String isPos : new String[]{"11", "10"}) {
            PlanRoutes.Plan plan = new PlanRoutes.Plan();
            plan.id = "p" + isPos;
            plan.cardId = card.id;
            plan.userId = ann.userId;
            plan.isPos = isPos;
            item(plan, "xiaofei").business = "餐饮商户1";
            plans.plans.put(plan.id, plan);
        }
        CardPlanActivity a = cardPlan();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals(2, Ui.count(list, R.id.show_state));
        click(a.findViewById(R.id.plan_spinner_data_type));
        // The spinner's choices show in a popup window; position 1 is the entry whose text the
        // next assertion expects.
        ListView choices = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 1, 1);
        // Lets the filtered reload run before the rows are counted.
        Ui.idle(0);
        assertEquals("POS规划", Ui.text(a, R.id.plan_spinner_data_type));
        assertEquals(1, Ui.count(list, R.id.show_state));

        click(row(list, "餐饮商户1").findViewById(R.id.show_state));
        assertEquals(AdjustActivity.class.getName(), started(a));
        click(a.findViewById(R.id.image_view_edit));
        // Taken as an intent, not with started(), because its type extra must be read; 2 is
        // expected.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("type", 0));
        click(a.findViewById(R.id.text_view_bill_sysnchronous));
        assertEquals(ExportEachActivity.class.getName(), started(a));
        click(a.findViewById(R.id.simple_toolbar_right));
        assertEquals(BillActivity.class.getName(), started(a));
    }

    @Test
    public void anEditedCardRedrawsTheHeaderAndAPosPlansRowsAreAdjustedMarkedAndDeleted() throws Exception {
        PlanRoutes.Plan plan = new PlanRoutes.Plan();
        plan.id = "p";
        plan.cardId = card.id;
        plan.userId = ann.userId;
        plan.isPos = "11";
        PlanRoutes.Item spend = item(plan, "xiaofei"), repay = item(plan, "huankuan");
        PlanRoutes.of(api.server.state).plans.put(plan.id, plan);
        CardPlanActivity a = cardPlan();
        // The server sends repay_day_date in seconds, so it is multiplied by 1000 before
        // formatting as MM/dd.
        assertEquals("还款日：" + TimeUtil.format("MM/dd", card.toJson().getLong("repay_day_date") * 1000), Ui.text(a, R.id.text_view_refund_day));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The card edited: the header is redrawn from the server and the list stays usable.
        click(a.findViewById(R.id.image_view_edit));
        Intent open = shadowOf(a).getNextStartedActivity();
        // Changed on the server before the result is delivered, so the new header can only come
        // from a fresh request.
        card.repayDay = 28;
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        Ui.idle(0);
        assertEquals("还款日：" + TimeUtil.format("MM/dd", card.toJson().getLong("repay_day_date") * 1000), Ui.text(a, R.id.text_view_refund_day));

        click(row(list, "消费 - 招商银行[0019]").findViewById(R.id.show_state));
        open = shadowOf(a).getNextStartedActivity();
        // The adjust screen is built from the captured intent, so it sees exactly the extras the
        // plan screen sent.
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, open).setup().get();
        assertEquals(TimeUtil.format("yyyy-MM-dd HH:mm", spend.time * 1000), Ui.text(adjust, R.id.text_view_time));
        // Typed as "450.5": the server keeps it as 450.50, while the row shows the text as typed.
        Ui.type(adjust, R.id.edit_text_money, "450.5");
        ((Spinner) adjust.findViewById(R.id.spinner_merchant)).setSelection(1);
        click(adjust.findViewById(R.id.text_view_submit));
        // Hands the adjust screen's own result code and intent back to the plan screen, as the
        // platform would on return.
        shadowOf(a).receiveResult(open, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        Ui.idle(0);
        assertEquals("450.50", spend.amount.toPlainString());
        assertEquals("450.5", Ui.text(row(list, spend.business), R.id.show_money));

        // the repayment row, tagged, can be swiped to 删除 as well
        assertTrue(((SwipeMenuLayout) row(list, "还款 - 招商银行[0019]")).hasRightMenu());
        click(row(list, "还款 - 招商银行[0019]").findViewById(R.id.text_view_tag));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(0);
        // Marking goes through a confirmation dialog; the positive button sends the request, and
        // the server sets the item's operation to "1".
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", repay.operation);
        row(list, "已操作");

        SwipeMenuLayout swipe = (SwipeMenuLayout) row(list, spend.business);
        // Opens the swipe menu with zero duration, and computeScroll applies that scroll at once
        // so the 删除 button is laid out and can be clicked.
        swipe.smoothOpenRightMenu(0);
        swipe.computeScroll();
        ((View) Ui.find(swipe, "删除").getParent()).performClick();
        Ui.idle(0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // One row is left, and deleting from this plan sets its state to "done" on the server.
        assertEquals(1, Ui.count(list, R.id.show_state));
        assertEquals("done", plan.state);
    }

    @Test
    public void theMenusCardListsOpenPosAndAutomaticPlanningAndItsNewsAndWebPagesOpen() {
        // The menu list sits in the home list's first child, the header.
        RecyclerView menu = homeList().getChildAt(0).findViewById(R.id.recycler_view_menu);
        // Each pair holds a menu entry and the screen that clicking the card in the card list it
        // opens should start.
        String[][] entries = {{"POS规划", DesignPosActivity.class.getName()}, {"自动规划", DesignSureActivity.class.getName()}};
        for (String[] e : entries) {
            click(row(menu, e[0]));
            PlanCardListActivity list = next(base, PlanCardListActivity.class);
            click(row((RecyclerView) list.findViewById(R.id.recycler_view), "招商银行"));
            assertEquals(e[1], started(list));
        }
        click(row(menu, "银行资讯"));
        row((RecyclerView) next(base, BankingActivity.class).findViewById(R.id.recycler_view), "办卡前需要准备什么");
        // RecyclerView binds only rows near the visible area, so the list is scrolled to position
        // 13 before the 违章查询 entry is searched for.
        menu.scrollToPosition(13);
        click(row(menu, "违章查询"));
        WebUrlActivity web = next(base, WebUrlActivity.class);
        assertEquals("违章查询", web.getTitle().toString());
        // The web screen takes its title and address from the menu entry; the address loaded must
        // match exactly.
        assertEquals("http://m.46644.com/illegal/?tpltype=weixin", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The build for agency 6. */
    @Test
    @Config(shadows = ShadowEnvType.class, instrumentedPackages = "com.dorvonix.datacubeper.others")
    public void upgradeFromTheMenuOpensOnlyTheAgencysUpgradeScreen() {
        click(row((RecyclerView) homeList().getChildAt(0).findViewById(R.id.recycler_view_menu), "升级加盟"));
        assertEquals(MemUpgradeActivity.class.getName(), started(base));
        // The second call finds nothing left, so exactly one screen was started.
        assertNull(started(base));
    }

    /** The automatic plan screen of the card, with a generated plan of 3000.00 in 2 repayments on one day. */
    private DesignSureActivity preview() {
        // Goes from the card's plan screen to automatic planning, picks day 10 after
        // text_view_next, then enters 3000 to repay in 2 parts and asks for a preview.
        CardPlanActivity plan = cardPlan();
        click(plan.findViewById(R.id.text_view_auto_refund));
        DesignSureActivity a = next(plan, DesignSureActivity.class);
        click(a.findViewById(R.id.show_date));
        PickTimeActivity picker = next(a, PickTimeActivity.class);
        click(picker.findViewById(R.id.text_view_next));
        click(Ui.find(row((RecyclerView) picker.findViewById(R.id.recycler_view_days), "10"), "10"));
        click(picker.findViewById(R.id.text_view_sure));
        ((FillEditView) a.findViewById(R.id.show_back)).setMess("3000");
        ((FillEditView) a.findViewById(R.id.show_divider)).setMess("2");
        click(a.findViewById(R.id.show_refresh));
        assertEquals("规划成功", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = a.findViewById(R.id.show_recycler);
        // The preview is expected to hold 4 rows; nothing is saved until confirm submits it.
        assertEquals(4, rows.getAdapter().getItemCount());
        // a preview row has no 标记 link
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.text_view_tag).getVisibility());
        return a;
    }

    private static void confirm(DesignSureActivity a) {
        // Menu item 1 opens the confirmation sheet, which repeats the total as "3000.00元";
        // show_next on it submits the plan.
        shadowOf(a).clickMenuItem(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("3000.00元", ((android.widget.TextView) sheet.findViewById(R.id.show_back)).getText().toString());
        click(sheet.findViewById(R.id.show_next));
    }

    @Test
    public void anAutomaticPlanIsPreviewedThenConfirmedAndTheTabsOpen() {
        // quickpay is set before submitting, so the server accepts the plan directly.
        card.quickpay = true;
        DesignSureActivity a = preview();
        confirm(a);
        assertEquals("规划提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BaseActivity.class.getName(), started(a));
        // The count the server reports for the card after the submission.
        assertEquals(2, PlanRoutes.of(api.server.state).canPlanning(card.id));
    }

    @Test
    public void confirmAsksToOpenAutomaticPlanningOn0002AndOnlyTellsOtherFailures() {
        // quickpay stays false here, so the server answers 0002 and the app asks in an AlertDialog
        // whether to open automatic planning.
        DesignSureActivity a = preview();
        confirm(a);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenAutoPlanActivity.class.getName(), open.getComponent().getClassName());

        // Opened: the same plan goes again and is saved.
        card.quickpay = true;
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        Ui.idle(0);
        assertEquals("规划提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BaseActivity.class.getName(), started(a));

        // "0001": the message only.
        confirm(a);
        assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(started(a));
    }
}
