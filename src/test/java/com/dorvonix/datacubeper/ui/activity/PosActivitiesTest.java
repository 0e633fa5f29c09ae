/*
 * Covers the POS application flow: the home page's 申请POS gate, the apply form with its region
 * picker, the refusal screen, and POS management under the Mine tab, all checked against the
 * application records kept by PosRoutes. logIn makes a VIP user. Each test then sets the
 * application's status and fields on the server through setStatus and direct field writes, opens a
 * screen, and compares what it shows or starts. homeGateOpensTheScreenOfEachStatus lists which
 * screen type each status number leads to. The helpers fill Input2View fields with setMess, pick a
 * province and then a city from the region dialog's lists, and advance the looper two seconds
 * after each tap.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.widget.Input2View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiState;
import apiserver.PosRoutes;

@RunWith(RobolectricTestRunner.class)
public class PosActivitiesTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private ApiState.User user;
    private PosRoutes pos;

    @Before
    public void logIn() {
        user = api.server.state.addUser("13900000001", "Ann", "pw", "1001", null);
        // VIP is set so the home POS gate opens the application screens; MembershipTest shows a
        // non-VIP user gets the upgrade dialog instead.
        user.vip = "1";
        BaseApplication.setUser_id(user.userId);
        BaseApplication.setKey(api.server.state.login(user));
        pos = PosRoutes.of(api.server);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The clock moves after the tap, so work posted by the click has run before the next
        // assertion, and the two-second gap also separates consecutive taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void fill(Activity a, int id, String text) {
        ((Input2View) a.findViewById(id)).setMess(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the region row and picks the province, then the city, in the local picker. */
    private static void pickRegion(Activity a, String province, String city) {
        click(a, R.id.input_area);
        // The city is looked up only after the province tap has been handled.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapItem((ListView) dialog.findViewById(R.id.show_province), province);
        tapItem((ListView) dialog.findViewById(R.id.show_city), city);
    }

    private static void tapItem(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares items with equals, so the adapter items must be the plain name strings;
            // performItemClick still calls the list's item click listener when the view is null.
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void applyChecksTheFormPicksTheRegionAndSubmits() {
        Activity a = homeGate(PosApplyActivity.class);  // a VIP member without an application
        assertEquals("申请开通POS", a.getTitle().toString());
        assertEquals("商户所在地区", text(a, R.id.text_view_area));

        fill(a, R.id.show_name, "张三");
        fill(a, R.id.show_num, "110101199001011234");
        fill(a, R.id.show_tel, "13900000001");
        fill(a, R.id.input_address, "   ");  // blanks only: not filled
        click(a, R.id.show_submit);
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());

        fill(a, R.id.input_address, "科技园1号");
        // Clearing the toasts ensures the assertion below sees a toast from this submit and not
        // the identical earlier one.
        ShadowToast.reset();
        click(a, R.id.show_submit);  // no region yet
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        pickRegion(a, "新疆维吾尔自治区", "乌鲁木齐市");
        assertEquals("新疆维吾尔自治区-乌鲁木齐市", text(a, R.id.text_view_area));
        click(a, R.id.show_submit);
        // A region in the excluded provinces is refused only at submit, after every field has
        // passed, and the screen stays open.
        assertEquals("暂不支持新疆、西藏地区商户申请", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        pickRegion(a, "广东省", "深圳市");
        click(a, R.id.show_submit);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A submitted application has status 1, with province, city and address stored as separate
        // fields.
        PosRoutes.Application app = pos.application(user);
        assertEquals(1, app.status);
        assertEquals("广东省", app.province);
        assertEquals("深圳市", app.city);
        assertEquals("科技园1号", app.addr);
    }

    @Test
    public void reopeningPrefillsTheSavedApplicationAndResendsItsRegion() {
        // setStatus returns the record it changed, so the field writes below are what the screens
        // load.
        PosRoutes.Application app = pos.setStatus(user, 3, "身份证照片不清晰");
        app.name = "张三";
        app.certNo = "110101199001011234";
        app.phone = "13900000001";
        app.province = "浙江省";
        app.city = "杭州市";
        app.addr = "西湖路2号";

        // The refusal screen shows the reason and leads to the application again.
        Activity fail = homeGate(PosApplyFailActivity.class);
        assertEquals("原因：身份证照片不清晰", text(fail, R.id.show_content));
        click(fail, R.id.show_submit);
        Intent next = shadowOf(fail).getNextStartedActivity();
        assertEquals(PosApplyActivity.class.getName(), next.getComponent().getClassName());

        // The form is prefilled from the saved record: the inputs, the region text, and the
        // exclusion notice in text_view_view.
        Activity a = Robolectric.buildActivity(PosApplyActivity.class, next).setup().get();
        assertEquals("张三", ((Input2View) a.findViewById(R.id.show_name)).mess());
        assertEquals("西湖路2号", ((Input2View) a.findViewById(R.id.input_address)).mess());
        assertEquals("浙江省-杭州市", text(a, R.id.text_view_area));
        assertEquals("暂不支持新疆、西藏地区商户申请", text(a, R.id.text_view_view));
        click(a, R.id.show_submit);  // region not picked again
        // The saved region is sent again even though it was not picked again, and the status goes
        // from 3 to 1.
        assertTrue(a.isFinishing());
        assertEquals(1, app.status);
        assertEquals("浙江省", app.province);
        assertEquals("杭州市", app.city);
    }

    /** The screen the home page's 申请POS item opens. */
    private static <T extends Activity> T homeGate(Class<T> type) {
        // Each call builds a fresh main screen, so the started activity comes only from this tap.
        BaseActivity home = Ui.tabs();
        Ui.homeMenu(home, "申请POS");
        return Ui.next(home, type);
    }

    @Test
    public void homeGateOpensTheScreenOfEachStatus() {
        BaseActivity home = Ui.tabs();
        // status -> the state screen's type
        int[][] shown = {{1, 1}, {2, 8}, {5, 2}, {6, 4}, {7, 6}, {61, 6}, {8, 3}, {62, 5}};
        // Statuses 7 and 61 both lead to type 6; every status opens SimpleShowActivity and differs
        // only in the type extra.
        Intent i = null;
        for (int[] s : shown) {
            pos.setStatus(user, s[0], "资料不全");
            Ui.homeMenu(home, "申请POS");
            i = shadowOf(home).getNextStartedActivity();
            assertEquals("status " + s[0], SimpleShowActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("status " + s[0], s[1], i.getIntExtra("type", 0));
        }
        // After the loop, i holds status 62's intent, which carries the message set by setStatus.
        assertEquals("资料不全", i.getStringExtra("message"));
        // Status 4 starts nothing and only toasts.
        pos.setStatus(user, 4, "");
        Ui.homeMenu(home, "申请POS");
        assertEquals("审核关闭，不允许申请", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void managementShowsEachStateAndLeadsToApply() {
        user.vip = "0";
        Activity a = Ui.fromMine("POS管理", PosManagerActivity.class);
        // The same intent rebuilds the screen after each server change, so each build reads the
        // current state.
        Intent manage = a.getIntent();
        // A non-VIP user gets an upgrade prompt and no submit button.
        assertEquals("请先升级落地POS", text(a, R.id.show_state));
        assertEquals(View.GONE, a.findViewById(R.id.show_submit).getVisibility());

        user.vip = "1";
        a = Robolectric.buildActivity(PosManagerActivity.class, manage).setup().get();
        assertEquals("尚未申请开通POS", text(a, R.id.show_state));
        assertEquals(View.GONE, a.findViewById(R.id.show_detail).getVisibility());
        click(a, R.id.show_submit);
        assertEquals(PosApplyActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A refused application (status 3) shows the reason, a retry label, and a detail block
        // with the saved region.
        PosRoutes.Application app = pos.setStatus(user, 3, "地址不详");
        app.name = "张三";
        app.province = "广东省";
        app.city = "广州市";
        a = Robolectric.buildActivity(PosManagerActivity.class, manage).setup().get();
        assertEquals("审核未通过：地址不详", text(a, R.id.show_state));
        assertEquals("重新申请", text(a, R.id.show_submit));
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_detail).getVisibility());
        assertEquals("所在地区：广东省-广州市", text(a, R.id.text_view_area));

        // Closed review (status 4) and status 61 both hide the submit button; for 61 the state
        // line is the stored message itself.
        pos.setStatus(user, 4, "");
        a = Robolectric.buildActivity(PosManagerActivity.class, manage).setup().get();
        assertEquals("审核关闭，不允许申请", text(a, R.id.show_state));
        assertEquals(View.GONE, a.findViewById(R.id.show_submit).getVisibility());

        pos.setStatus(user, 61, "终端已寄出");
        a = Robolectric.buildActivity(PosManagerActivity.class, manage).setup().get();
        assertEquals("终端已寄出", text(a, R.id.show_state));
        assertEquals(View.GONE, a.findViewById(R.id.show_submit).getVisibility());
    }
}
