/*
 * Robolectric tests of phone binding, real-name verification and the agreement page, run against
 * the API replacement with a user signed in through AccountPasswordTest.loggedIn. Screens are
 * opened from Mine rows through Ui and driven with AccountPasswordTest's fill and click. Results
 * are read from toasts, from the server-side user and, for verification, from DataUtil's state.
 * openVerification and launch are kept apart because the Mine row may start nothing, only a toast,
 * once the status is settled.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.AccountPasswordTest.click;
import static com.dorvonix.datacubeper.ui.activity.AccountPasswordTest.fill;
import static com.dorvonix.datacubeper.ui.activity.AccountPasswordTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

import apiserver.ApiState;

/** Phone binding (with OtherUtil's SMS rules) and real-name verification from Mine, the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The id number that verification accepts here. verifyWithPhoneCode shows a different one
     * being rejected first.
     */
    private static final String ID = "11010519491231002X";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindANewPhone() throws Exception {
        ApiState.User u = loggedIn(api, "13900000011");
        // A second user already holds this number, so trying to bind it must give the
        // already-registered toast.
        api.server.state.addUser("13900000012", "Bo", "pw", "1001", null);
        BindPhoneActivity a = Ui.next(Ui.mineRow("绑定手机"), BindPhoneActivity.class);
        assertEquals("13900000011", text(a, R.id.show_tel));

        click(a, R.id.show_send_code);
        assertEquals("尚未填写手机号", ShadowToast.getTextOfLatestToast());
        fill(a, R.id.show_phone, "13900000012");
        click(a, R.id.show_send_code);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        fill(a, R.id.show_phone, "13900000013");
        click(a, R.id.show_send_code);
        String code = api.server.lastSmsCode("13900000013");
        // The label changes only after the send's response arrives, which takes real time. The
        // loop sleeps 10 ms and idles, at most 200 times (about two seconds), until the label no
        // longer shows gain_code.
        for (int i = 0; i < 200 && text(a, R.id.show_send_code).equals(a.getString(R.string.gain_code)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text(a, R.id.show_send_code).endsWith("秒可再发送"));
        // A tap during the countdown sends nothing.
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.show_send_code);
        // The toast count staying the same and the recorded code staying the same show that the
        // tap produced neither a toast nor a new SMS.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(code, api.server.lastSmsCode("13900000013"));

        fill(a, R.id.show_code, code);
        click(a, R.id.show_submit);
        assertEquals("手机号已更换", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The server's stored mobile for the user must now be the new number.
        assertEquals("13900000013", u.mobile);
    }

    /** Taps Mine → 实名认证 (which checks the status first) and returns the started intent, or null. */
    private Intent openVerification() {
        // Returns null when the row only shows a toast and starts no screen.
        return shadowOf(Ui.mineRow("实名认证")).getNextStartedActivity();
    }

    private VertifiedActivity launch(Intent intent) {
        VertifiedActivity a = Robolectric.buildActivity(VertifiedActivity.class, intent).setup().get();
        // Idles so that work the screen posted on start, such as its status toast, has run before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void verifyWithPhoneCode() {
        ApiState.User u = loggedIn(api, "13900000021");
        VertifiedActivity a = launch(openVerification());
        assertEquals("尚未实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals("认证状态：未认证", text(a, R.id.show_state));

        fill(a, R.id.show_name, "张三");
        fill(a, R.id.show_id, "110105194912310021");
        fill(a, R.id.show_phone, "13900000021");
        click(a, R.id.show_send);
        fill(a, R.id.show_code, api.server.lastSmsCode("13900000021"));
        click(a, R.id.show_submit);
        // Every field, including the SMS code the server recorded, is valid except the id number,
        // which must be refused.
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());

        fill(a, R.id.show_id, ID);
        click(a, R.id.show_submit);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("1", u.identify);
        // Both the server's identify value and DataUtil's state must show the user as verified.
        // After that, the row starts nothing and only shows a toast.
        assertEquals(VertifiedActivity.VertifyState.VertifyStateYes, DataUtil.getVertifyState());

        assertNull(openVerification());
        assertEquals("已实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeFailuresInTenMinutesSendTheUserToReview() {
        ApiState.User u = loggedIn(api, "13900000031");
        VertifiedActivity a = launch(openVerification());
        fill(a, R.id.show_name, "张三");
        fill(a, R.id.show_id, ID);
        fill(a, R.id.show_phone, "13900000031");
        fill(a, R.id.show_code, "000000");
        // The code 000000 must be refused on each of three submits in a row.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.show_submit);
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        }

        Intent intent = openVerification();
        // After three failures, the row starts the screen with type 1, which is the review form
        // tested below.
        assertEquals(1, intent.getIntExtra("type", 0));
        VertifiedActivity review = launch(intent);
        // Clearing the name must trigger the empty-field check before anything is sent.
        fill(review, R.id.show_name, "");
        click(review, R.id.show_submit);
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        fill(review, R.id.show_name, "张三");
        fill(review, R.id.show_id, ID);
        click(review, R.id.show_submit);
        assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());
        // A review submit stores identify "2" and the entered name on the server, and the row then
        // only shows the in-review toast.
        assertEquals("2", u.identify);
        assertEquals("张三", u.trueName);

        assertNull(openVerification());
        assertEquals("实名认证审核中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementOpensFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.show_protocol);
        assertAgreementShown(login, "resistrate_agreement.html");
    }

    /** The agreement page the screen started last: the bundled page, loaded into the web view. */
    public static void assertAgreementShown(Activity from, String page) throws Exception {
        // The agreement screen is the next one the source started, and its web view must have last
        // loaded the bundled asset page.
        WebShowActivity a = Ui.next(from, WebShowActivity.class);
        assertEquals("file:///android_asset/" + page,
                shadowOf((android.webkit.WebView) a.findViewById(R.id.show_web)).getLastLoadedUrl());
        InputStream in = a.getAssets().open(page);
        // The "\\A" delimiter makes the Scanner return the whole asset as one token, which must
        // contain a title ending in 协议.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("协议</title>"));
    }
}
