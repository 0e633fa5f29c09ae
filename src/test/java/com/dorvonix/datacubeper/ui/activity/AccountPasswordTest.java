/*
 * Robolectric tests of the password screens: forgot password from the login screen, and changing
 * the login and pay passwords from Mine's 修改密码 row. Each test adds a user to the API replacement's
 * state and drives the screens with fill and click. It reads the SMS code the server recorded with
 * lastSmsCode, then checks toasts, whether a screen finishes, and the password the server stores.
 * fill, click and loggedIn are package-level statics so that AccountScreensTest can reuse them.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.EditText;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiState;

/** Forgot password (from the login screen), reset login and pay password (Mine → 修改密码). */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    static void fill(Activity a, int id, String text) {
        // Handles both kinds of field: a FillEditView through setMess, any other view as an
        // EditText, whose cast fails for a third type.
        if (a.findViewById(id) instanceof FillEditView) ((FillEditView) a.findViewById(id)).setMess(text);
        else ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks after the no-double-click interval has passed. */
    static void click(Activity a, int id) {
        // Moves the clock on by the listener's minimum delay so that back-to-back clicks are not
        // dropped. Unlike TabsFixture.tap, it does not idle after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NoDoubleClickListener.MIN_CLICK_DELAY_TIME));
        a.findViewById(id).performClick();
    }

    static ApiState.User loggedIn(ApiServerRule api, String mobile) {
        ApiState.User u = api.server.state.addUser(mobile, "Ann", "old111", "1001", null);
        // Logs the user in on the server and copies its id and key into BaseApplication, so the
        // screens below open already signed in, with no login screen.
        api.server.state.login(u);
        BaseApplication.setUser_id(u.userId);
        BaseApplication.setKey(u.key);
        return u;
    }

    @Test
    public void forgotPasswordChecksTheCodeThenSetsTheNewOne() {
        ApiState.User u = api.server.state.addUser("13900000001", "Ann", "old111", "1001", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.show_forget);
        // The screen started by the login is built from the intent the login recorded, and the
        // controller is kept so it can be destroyed later.
        ActivityController<ForgetPasActivity> controller = Robolectric.buildActivity(ForgetPasActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ForgetPasActivity forget = controller.get();
        fill(forget, R.id.show_tel, "13900000001");
        click(forget, R.id.show_send);
        String code = api.server.lastSmsCode("13900000001");

        // Picks a code that is sure to differ from the one sent, whatever that was, so the
        // wrong-code toast is reached.
        fill(forget, R.id.show_code, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.show_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        fill(forget, R.id.show_code, code);
        click(forget, R.id.show_submit);
        assertTrue(forget.isFinishing());
        controller.destroy(); // stops its countdown
        // The next screen is read from the finished form's shadow, because the form started it.
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResLoginPasLessActivity.class.getName(), next.getComponent().getClassName());

        ResLoginPasLessActivity reset = Robolectric.buildActivity(ResLoginPasLessActivity.class, next).setup().get();
        assertEquals("13900000001", ((TextView) reset.findViewById(R.id.show_tel)).getText().toString());
        fill(reset, R.id.show_pas, "new222");
        fill(reset, R.id.show_share, "new222");
        click(reset, R.id.show_submit);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // u.password is the server's record, so this checks the stored value and not only the
        // toast.
        assertEquals("new222", u.password);
        // back on the login screen, the new password logs in
        fill(login, R.id.show_phone, "13900000001");
        fill(login, R.id.show_password, "new222");
        click(login, R.id.show_login);
        // The login activity stays usable after the reset, and the new password must lead to
        // BaseActivity.
        assertEquals(BaseActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetLoginPasswordFromTheResetScreen() {
        ApiState.User u = loggedIn(api, "13900000002");
        // Tapping the Mine row opens the menu screen, which is built from the intent it started.
        ResetPasActivity menu = Ui.next(Ui.mineRow("修改密码"), ResetPasActivity.class);
        click(menu, R.id.show_login_pas);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ResetLoginPasActivity.class.getName(), next.getComponent().getClassName());

        ResetLoginPasActivity a = Robolectric.buildActivity(ResetLoginPasActivity.class, next).setup().get();
        assertEquals("13900000002", ((FillEditView) a.findViewById(R.id.show_tel)).getText());
        click(a, R.id.show_send);
        String code = api.server.lastSmsCode("13900000002");

        click(a, R.id.show_submit);
        // Submitting with only the code sent and nothing filled in hits the empty-field check.
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());

        fill(a, R.id.show_pas, "old111");
        fill(a, R.id.show_pas_new, "new333");
        fill(a, R.id.show_share, "new334");
        fill(a, R.id.show_code, code);
        click(a, R.id.show_submit);
        // Mismatched new passwords are rejected before any change, so the stored password stays
        // old111.
        assertEquals("两次新密码不同", ShadowToast.getTextOfLatestToast());
        assertEquals("old111", u.password);

        fill(a, R.id.show_share, "new333");
        // A code that differs from the one sent must be refused with the password unchanged. Only
        // the correct code, below, sets new333.
        fill(a, R.id.show_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.show_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("old111", u.password);

        fill(a, R.id.show_code, code);
        click(a, R.id.show_submit);
        assertEquals("登录密码已修改", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("new333", u.password);
    }

    @Test
    public void resetPayPassword() {
        ApiState.User u = loggedIn(api, "13900000003");
        ResetPasActivity a = Ui.next(Ui.mineRow("修改密码"), ResetPasActivity.class);
        fill(a, R.id.show_pay, "123456");
        // The pay passwords must match. Once they do, the server's payPassword holds the value
        // entered.
        fill(a, R.id.show_pay_sure, "654321");
        click(a, R.id.show_submit);
        assertEquals("两次新密码不同", ShadowToast.getTextOfLatestToast());

        fill(a, R.id.show_pay_sure, "123456");
        click(a, R.id.show_submit);
        assertEquals("交易密码已设置", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("123456", u.payPassword);
    }
}
