/*
 * Tests the Mine tab's profile, debit card, Alipay, about and contact screens, each opened by its
 * row label through Ui.fromMine, and checks the API server rule's state after each save. logIn
 * creates and logs in one user before every test. Every tap goes through click, which moves the
 * main looper's clock on first so consecutive taps in one test are all handled. text reads a
 * TextView's current text.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.shell.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiState;
import apiserver.ShareRoutes;

/** The Mine tab's own screens against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private ApiState.User user;

    @Before
    public void logIn() {
        user = api.server.state.addUser("13900000001", "Ann", "pw1234", "1001", null);
        BaseApplication.setUser_id(user.userId);
        BaseApplication.setKey(api.server.state.login(user));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view; the clock moves on first, so a repeated click is not taken for a double click. */
    private static void click(Activity a, int id) {
        // idleFor also runs main-looper tasks due within those two seconds, so earlier replies
        // have been applied before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    @Test
    public void profileShowsTheUserAndSavesTheNickname() {
        // An identify value of "2" is shown as under review.
        user.identify = "2";
        OurMessActivity a = Ui.fromMine("个人资料", OurMessActivity.class);
        assertEquals("Ann", text(a, R.id.show_nickname));
        assertEquals("手机号：13900000001", text(a, R.id.show_mobile));
        assertEquals("会员身份：普通会员", text(a, R.id.show_role));
        assertEquals("实名认证：审核中", text(a, R.id.show_identify));

        ((TextView) a.findViewById(R.id.show_nickname)).setText("  ");
        // A nickname made only of spaces is treated as empty and refused.
        click(a, R.id.show_submit);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.show_nickname)).setText("Bob");
        click(a, R.id.show_submit);
        // The save reaches the server's user record, and the screen then finishes.
        assertEquals("资料已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", user.nickname);
        assertTrue(a.isFinishing());
    }

    @Test
    public void debitCardIsBoundWithTheSmsCodeOnly() {
        OurCardActivity a = Ui.fromMine("我的储蓄卡", OurCardActivity.class);
        assertEquals("尚未绑定储蓄卡", text(a, R.id.show_card));
        // With nothing filled in, submit is refused before any code is checked.
        click(a, R.id.show_submit);
        assertEquals("有信息未填写", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.show_num)).setText("6222020012345678");
        ((TextView) a.findViewById(R.id.show_bank)).setText("工商银行");
        ((TextView) a.findViewById(R.id.show_tel)).setText("13900000002");
        click(a, R.id.show_send);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // lastSmsCode reads the code the server sent to this phone, so the test needs no fixed
        // code.
        String code = api.server.lastSmsCode("13900000002");

        ((TextView) a.findViewById(R.id.show_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed just above is chosen to differ from the real one, so this submit fails
        // and the card stays unbound.
        click(a, R.id.show_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("尚未绑定储蓄卡", text(a, R.id.show_card));

        ((TextView) a.findViewById(R.id.show_code)).setText(code);
        click(a, R.id.show_submit);
        // With the right code the card is bound: the screen shows the bank with the last four
        // digits, 5678, and the server stores the full number.
        assertEquals("储蓄卡绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("工商银行 尾号[5678]", text(a, R.id.show_card));
        assertEquals("6222020012345678",
                ShareRoutes.of(api.server).mine(user).depositCard.optString("bankcard_num"));
    }

    @Test
    public void alipayNeedsBothFieldsThenShowsTheBoundAccount() {
        OurAlipayActivity a = Ui.fromMine("我的支付宝", OurAlipayActivity.class);
        assertEquals("尚未绑定支付宝", text(a, R.id.show_bound));
        // The account is checked before the name, so each submit reports the first missing field.
        click(a, R.id.show_submit);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.show_account)).setText("ann@example.com");
        click(a, R.id.show_submit);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.show_name)).setText("张三");
        click(a, R.id.show_submit);
        assertEquals("支付宝绑定成功", ShadowToast.getTextOfLatestToast());
        // Once bound, the screen shows the account followed by the name in brackets.
        assertEquals("已绑定：ann@example.com（张三）", text(a, R.id.show_bound));
    }

    @Test
    public void aboutShowsTheAppAndContactDialsTheServicePhone() {
        Activity about = Ui.fromMine("关于我们", AboutUsActivity.class);
        assertEquals("datacubeper", text(about, R.id.show_name));

        Activity contact = Ui.fromMine("联系客服", ContaceUsActivity.class);
        // Tapping call starts ACTION_DIAL with a tel: URI of the number shown, so it opens the
        // dialer rather than placing the call.
        assertEquals("客服电话：400-000-0000", text(contact, R.id.show_phone));
        click(contact, R.id.show_call);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
