/*
 * Walks the merchant collection flow against a local API server that a JUnit rule provides for
 * each test. logIn creates a verified user, puts its id and session key into BaseApplication, and
 * keeps the server-side merchant record, so tests can seed that record and read back what the
 * screens saved. Most tests reach a screen through the shell helpers as a user would tap: home
 * tab, menu row, guide, then a step. Child screens are built from the intents their parents
 * started, and their results are fed back with receiveResult. The toast text and the server record
 * are the two checks used throughout.
 */
package com.dorvonix.datacubeper.news.applyreceipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import apiserver.ApiState;
import apiserver.MerchantRoutes;
import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.applyreceipt.ui.BaseReceiptInfoActivity;
import com.dorvonix.datacubeper.news.applyreceipt.ui.MerchantsTradingDetailActivity;
import com.dorvonix.datacubeper.news.applyreceipt.ui.QuickPayActivity;
import com.dorvonix.datacubeper.news.applyreceipt.ui.ReceiptGuideActivity;
import com.dorvonix.datacubeper.news.applyreceipt.ui.SettleReceiptInfoActivity;
import com.dorvonix.datacubeper.news.applyreceipt.ui.UploadPhotoActivity;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BranchInformationActivity;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.TestScheduler;

/** Merchant collection: guide, basic info, settlement account, photos, opening, transaction list. */
@RunWith(RobolectricTestRunner.class)
public class MerchantCollectionTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own rule, server
     * state, user and merchant.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    private ApiState.User user;
    private MerchantRoutes.Merchant merchant;
    /**
     * The photo bytes are written into every picked file and compared with what the server later
     * serves back.
     */
    private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Before
    public void logIn() {
        // addUser returns the server-side record itself, and the fields below are edited on it
        // directly; the basic info screen later shows them pre-filled.
        user = api.server.state.addUser("13900000001", "小张", "pw", "1001", null);
        // verified as the real-name form leaves it: the manager and the account holder
        user.trueName = "张三";
        user.idCard = "110101199003076632";
        BaseApplication.setUser_id(user.userId);
        // login returns the session key. Both the id and the key are set before any screen is
        // built, so every request the screens send belongs to this user.
        BaseApplication.setKey(api.server.state.login(user));
        // merchant returns the record the routes read and write, so assigning its fields seeds
        // server data and reading them shows what a screen saved.
        merchant = MerchantRoutes.of(api.server).merchant(user);
    }

    /** The guide as the home page's 收款 menu opens it. */
    private static Activity openGuide() {
        // The home fragment's first recycler row holds a nested menu grid, and the row labelled 收款
        // is found in that grid.
        BaseActivity base = Ui.tabs();
        RecyclerView home = Ui.page(base, HomeNewFragment.class).findViewById(R.id.recycler_view);
        Ui.click(Ui.row((RecyclerView) home.getChildAt(0).findViewById(R.id.recycler_view_menu), "收款"));
        return Ui.next(base, ReceiptGuideActivity.class);
    }

    /** Taps a view and opens the screen it starts. */
    private static <T extends Activity> T tapTo(Activity a, int id, Class<T> type) {
        Ui.click(a.findViewById(id));
        return Ui.next(a, type);
    }

    /**
     * Reads the drawable resource the row's right-hand arrow was created from, which is how the
     * guide marks a step as saved or not.
     */
    private static int icon(Activity a, int row) {
        return shadowOf(((ImageView) a.findViewById(row).findViewById(R.id.image_view_simple_right)).getDrawable()).getCreatedFromResId();
    }

    private static int stepColor(Activity a, int step) {
        return ((TextView) a.findViewById(step)).getCurrentTextColor();
    }

    @Test
    public void guideShowsStatusesAndOpensOnlyWhenEveryStepIsSaved() throws Exception {
        // Only the address is seeded, so basic info counts as saved while the settlement and every
        // photo are still missing.
        merchant.address = "北京市东城区1号";
        Activity a = openGuide();
        assertEquals(R.drawable.icon_next_yes, icon(a, R.id.simple_menu_base_info));
        assertEquals(R.drawable.icon_next_gray, icon(a, R.id.simple_menu_settle_info));
        assertEquals(R.drawable.icon_next_gray, icon(a, R.id.simple_menu_hand_bank_card_photo));
        int done = a.getResources().getColor(R.color.merchant_step_done);
        assertEquals(done, stepColor(a, R.id.text_view_step_one));
        assertTrue(done != stepColor(a, R.id.text_view_step_two));

        // Submitting with steps missing names every missing one, in order and joined in one toast.
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("请先完善结算信息、身份证照片、手持身份证照片、银行卡照片、手持银行卡照片", ShadowToast.getTextOfLatestToast());

        // An empty settlement object plus the five photo kinds is what makes every step count as
        // saved.
        merchant.settlement = new JSONObject();
        for (String busType : new String[]{"id_card_front", "id_card_back", "p_id_card_front", "bank_card_front", "p_bank_card_front"}) {
            merchant.pics.put(busType, "merchant_pic/" + busType + ".jpg");
        }
        // The main looper is advanced before the second submit so that anything the guide
        // scheduled meanwhile has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(merchant.opened);
        // Idling after the open lets the later UI update recolour step three as done.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(done, stepColor(a, R.id.text_view_step_three));
    }

    @Test
    public void guideRowReloadsAfterBasicInfoIsSaved() {
        Activity guide = openGuide();
        // The row is clicked directly and its intent replayed, so the child's result can be
        // delivered by hand further down.
        guide.findViewById(R.id.simple_menu_base_info).performClick();
        Intent started = shadowOf(guide).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(BaseReceiptInfoActivity.class, started).setup().get();
        // Name and certificate number come from the verified fields set in logIn, and the name
        // field is disabled.
        assertEquals("张三", input(info, R.id.setv_name).getText().toString());
        assertEquals("110101199003076632", input(info, R.id.setv_certificate_num).getText().toString());
        assertFalse(input(info, R.id.setv_name).isEnabled());

        // The address is still empty, so the first submit is refused.
        info.findViewById(R.id.button_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        input(info, R.id.setv_address).setText("北京市东城区1号");
        info.findViewById(R.id.button_submit).performClick();
        assertEquals("基本资料已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals("北京市东城区1号", merchant.address);

        // The child's result code is handed back to the guide, and the assertion after it checks
        // that the row now shows the saved state.
        shadowOf(guide).receiveResult(started, shadowOf(info).getResultCode(), null);
        assertEquals(R.drawable.icon_next_yes, icon(guide, R.id.simple_menu_base_info));
    }

    private static EditText input(Activity a, int id) {
        return (EditText) a.findViewById(id).findViewById(R.id.edit_text_simple_input);
    }

    /**
     * Clicks the entry at this position in the dialog's single list; each click moves the same
     * list one level down.
     */
    private static void pick(Dialog dialog, int position) {
        shadowOf((ListView) dialog.findViewById(R.id.list_view_address)).performItemClick(position);
    }

    @Test
    public void addsTheAccountWithBankAreaAndBranchPickers() throws Exception {
        Activity a = tapTo(openGuide(), R.id.simple_menu_settle_info, SettleReceiptInfoActivity.class);
        // the bank comes from the card number's leading digits once 10 are typed
        input(a, R.id.simple_input_item_bank_card_number).setText("6225880012");
        input(a, R.id.simple_input_item_bank_card_number).append("345678");
        assertEquals("招商银行", input(a, R.id.simple_input_item_bank_card_name).getText().toString());

        // Branch is refused while no area is chosen, and submit is refused while fields are still
        // empty.
        a.findViewById(R.id.text_view_branch).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.text_view_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Position 1 is chosen at each of three levels; after the county the dialog closes by
        // itself and the field shows province-city-county.
        pick(dialog, 1); // 广东省
        pick(dialog, 1); // 深圳市
        pick(dialog, 1); // 南山区
        assertEquals("广东省-深圳市-南山区", ((TextView) a.findViewById(R.id.text_view_area)).getText().toString());
        assertTrue(!dialog.isShowing());

        a.findViewById(R.id.text_view_branch).performClick();
        Intent toBranch = shadowOf(a).getNextStartedActivity();
        // The branch screen receives the chosen city name as deposit_city.
        assertEquals("深圳市", toBranch.getStringExtra("deposit_city"));
        Activity branch = Robolectric.buildActivity(BranchInformationActivity.class, toBranch).setup().get();
        RecyclerView list = (RecyclerView) branch.findViewById(R.id.recycler_view);
        // Idling lets the branch list load from the server; exactly one branch matches.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Clicking the row sets the branch screen's result, which is then delivered back to the
        // settlement screen together with the original intent.
        shadowOf(a).receiveResult(toBranch, shadowOf(branch).getResultCode(), shadowOf(branch).getResultIntent());
        assertEquals("招商银行深圳分行营业部", ((TextView) a.findViewById(R.id.text_view_branch)).getText().toString());

        a.findViewById(R.id.button_submit).performClick();
        assertEquals("结算信息已添加", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The saved record keeps the full card number, the branch code and the county code of the
        // picked district.
        assertEquals("6225880012345678", merchant.settlement.getString("bankcard_num"));
        assertEquals("308584000013", merchant.settlement.getString("cnaps"));
        assertEquals("440305", merchant.settlement.getJSONObject("district").getString("areaCode"));
    }

    @Test
    public void changesTheBoundAccountFromMine() throws Exception {
        // Seeds an already bound account with province, city and district, so the screen opens for
        // viewing and changing.
        merchant.settlement = new JSONObject("{bankcard_num:'6225880012345678',bankcard_name:'招商银行',"
                + "branch_name:'招商银行北京分行营业部',cnaps:'308100005019',province:{areaCode:'110000',areaName:'北京市'},"
                + "city:{areaCode:'110100',areaName:'北京市'},district:{areaCode:'110101',areaName:'东城区'}}");
        // Opened from the mine tab's row, the screen titles itself for viewing and relabels its
        // button for changing.
        Activity a = Ui.next(Ui.mineRow("收款账户结算信息"), SettleReceiptInfoActivity.class);
        assertEquals("查看结算信息", a.getTitle().toString());
        // The account holder is the user's verified name, not a typed value.
        assertEquals("张三", input(a, R.id.simple_input_item_account).getText().toString());
        assertEquals("变更结算信息", ((TextView) a.findViewById(R.id.button_submit)).getText().toString());
        assertEquals("北京市-北京市-东城区", ((TextView) a.findViewById(R.id.text_view_area)).getText().toString());

        input(a, R.id.simple_input_item_bank_card_number).setText("6222020012");
        input(a, R.id.simple_input_item_bank_card_number).append("000111");
        assertEquals("工商银行", input(a, R.id.simple_input_item_bank_card_name).getText().toString());
        // Submitting here updates the existing record, and the bank name follows the new number.
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("结算信息已变更", ShadowToast.getTextOfLatestToast());
        assertEquals("6222020012000111", merchant.settlement.getString("bankcard_num"));
        assertEquals("工商银行", merchant.settlement.getString("bankcard_name"));
    }

    /** Taps the image and answers the gallery stand-in's pick with a file. */
    private void pickPhoto(Activity a, int imageId) throws Exception {
        // Tapping the image starts a picker; the idle lets that start be recorded.
        a.findViewById(imageId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start is read as a for-result request, so the reply can be matched to it by intent.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        // The reply carries a file URI to the temp file; idling lets the upload finish before the
        // toast is checked.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idCardNeedsBothSidesThenSavesThem() throws Exception {
        Activity a = tapTo(openGuide(), R.id.simple_menu_id_card_photo, UploadPhotoActivity.class);
        pickPhoto(a, R.id.image_view_id_card_front);
        // One side alone is not enough, so submit is refused.
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        pickPhoto(a, R.id.image_view_id_card_back);
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("照片已保存", ShadowToast.getTextOfLatestToast());
        // RESULT_OK is what the guide receives when the photo screen closes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // the saved url is served by the replacement under base_url
        String url = merchant.pics.get("id_card_back");
        // Fetching the saved path from the local server proves that the bytes were stored
        // unchanged.
        try (InputStream in = new URL("http://127.0.0.1:18089/" + url).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        assertTrue(merchant.pics.containsKey("id_card_front"));
    }

    @Test
    public void eachOtherKindSavesItsPhoto() throws Exception {
        Activity guide = openGuide();
        // The three arrays are parallel: row, image to tap and the server key are taken at the
        // same index.
        int[] rows = {R.id.simple_menu_hand_id_card_photo, R.id.simple_menu_bank_card_photo, R.id.simple_menu_hand_bank_card_photo};
        int[] images = {R.id.image_view_hand_id_card_front, R.id.image_view_bank_card_front, R.id.image_view_hand_id_card_front};
        String[] busTypes = {"p_id_card_front", "bank_card_front", "p_bank_card_front"};
        for (int i = 0; i < rows.length; i++) {
            Activity a = tapTo(guide, rows[i], UploadPhotoActivity.class);
            pickPhoto(a, images[i]);
            a.findViewById(R.id.button_submit).performClick();
            assertEquals(busTypes[i], Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(busTypes[i], merchant.pics.containsKey(busTypes[i]));
        }
        // The id card sides are never saved in this test, so only these three keys exist.
        assertEquals(3, merchant.pics.size());
    }

    /** The guide and the photo screens close before their replies arrive: the replies are dropped. */
    @Test
    public void repliesToClosedScreensAreDropped() {
        // Four photo kinds are saved on the server before the screens are built.
        for (String busType : new String[]{"id_card_front", "p_id_card_front", "bank_card_front", "p_bank_card_front"}) {
            merchant.pics.put(busType, "merchant_pic/" + busType + ".jpg");
        }
        // The main-thread scheduler is replaced by a TestScheduler, so everything observed on the
        // main thread waits until triggerActions. That lets every screen be destroyed first.
        final TestScheduler later = new TestScheduler();
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return later;
            }
        });
        // AndroidSchedulers caches its main-thread scheduler; resetting it makes it read the hook
        // registered above.
        AndroidSchedulers.reset();
        ActivityController<ReceiptGuideActivity> guide = Robolectric.buildActivity(ReceiptGuideActivity.class).setup();
        // Each photo screen is set up with its type extra and destroyed at once, before any reply
        // is delivered.
        for (int type : new int[]{101, 102, 103, 105}) {
            Robolectric.buildActivity(UploadPhotoActivity.class, new Intent().putExtra("type", type)).setup().destroy();
        }
        guide.destroy();
        // All queued replies run after their screens are gone; the test passes as long as none of
        // them throws.
        later.triggerActions();
    }

    /** An opened merchant: the guide's 开通 shows the opened state, whose 收款 starts quick pay. */
    private Activity openQuickPay() {
        // The flag is set before the guide is built, so submit shows the opened state instead of
        // opening the merchant again.
        merchant.opened = true;
        Activity guide = openGuide();
        Ui.click(guide.findViewById(R.id.button_submit));
        return tapTo(guide, R.id.button_collect, QuickPayActivity.class);
    }

    /** Quick pay's 明细. */
    private RecyclerView openDetail() {
        Activity pay = openQuickPay();
        // Menu item 1 of quick pay starts the detail screen.
        shadowOf(pay).clickMenuItem(1);
        // visible attaches the window, so the RecyclerView lays out its rows and getChildAt
        // returns them.
        Activity a = Robolectric.buildActivity(MerchantsTradingDetailActivity.class, shadowOf(pay).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    @Test
    public void collectsByQuickPayThroughTheCashierPage() throws Exception {
        Activity a = openQuickPay();
        assertEquals(a.getString(R.string.merchant_quick_pay_tips), ((TextView) a.findViewById(R.id.text_view_tips)).getText().toString());
        a.findViewById(R.id.button_next).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        EditText money = (EditText) a.findViewById(R.id.edit_text_money);
        // Characters are appended one at a time, so the input filter sees each keystroke; "12.345"
        // drops the third decimal and leaves "12.34".
        for (char c : "12.345".toCharArray()) {
            money.append(String.valueOf(c)); // typed: two decimals at most
        }
        assertEquals("12.34", money.getText().toString());
        a.findViewById(R.id.button_next).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("收银台", web.getStringExtra("title"));
        // The cashier page URL is fetched from the local server, and the page must contain the
        // amount.
        try (InputStream in = new URL(web.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("12.34"));
        }

        // a large amount asks first; "前往" opens the cashier page
        money.setText("20000");
        a.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started until the dialog is confirmed.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog prints the amount with two decimals, so 20000 shows as 20000.00.
        assertTrue(((TextView) dialog.findViewById(R.id.text_view_message)).getText().toString().contains("20000.00"));
        dialog.findViewById(R.id.show_sure).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").contains("/yibao/cashier/"));
        // Each opened cashier page created one order: 12.34 and 20000.
        assertEquals(2, merchant.orders.size());
    }

    /** Scrolls to the end (which asks for the next page), then to the end of what came. */
    private static String lastRowText(RecyclerView list) {
        // The first scroll reaches the load-more row and the idle delivers the next page; the
        // second scroll reaches the new end, so the last child is the footer.
        for (int i = 0; i < 2; i++) {
            list.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last child is the footer row, which is a bare TextView.
        return ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void noOrdersShowsTheEmptyView() {
        RecyclerView list = openDetail();
        // With no orders, the empty view is the adapter's only item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("暂无数据", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void loadsPageByPageUntilTheLastOne() throws Exception {
        // Twelve orders are created with amounts 1 to 12.
        for (int i = 1; i <= 12; i++) {
            MerchantRoutes.of(api.server).order(user, new BigDecimal(i));
        }
        // the payment channel is outside; this test marks the newest order paid itself
        MerchantRoutes.of(api.server).merchant(user).orders.get(11).put("yb_payment_state", "01").put("yb_payment_text", "支付成功");
        RecyclerView list = openDetail();
        // Index 11 is the last order created, amount 12, and it is shown first, so the list runs
        // newest first.
        assertEquals(10 + 1, list.getAdapter().getItemCount()); // page 1 and the load-more row
        TextView result = (TextView) list.getChildAt(0).findViewById(R.id.text_view_result);
        assertEquals("12.00", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_money)).getText().toString());
        // A paid order's result is drawn in one colour and an unpaid one in another.
        assertEquals(Color.parseColor("#009944"), result.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff6633"), ((TextView) list.getChildAt(1).findViewById(R.id.text_view_result)).getCurrentTextColor());

        assertEquals("没有更多了", lastRowText(list)); // page 2 of 2 ends the list
        // All twelve orders plus the footer row.
        assertEquals(12 + 1, list.getAdapter().getItemCount());
    }
}
