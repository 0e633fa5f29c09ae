/*
 * Checks how the app starts: the launcher screen, the manifest against the compiled activities,
 * sign-up, log-in, binding the push token, and the exit confirmation on the back key, each against
 * the in-process API server. launch() resolves the launcher activity the way the platform does and
 * builds it from that intent, so several tests reach the login screen exactly as a real start
 * would. Saved logins, the session key and user id are read back from the app's storage and its
 * application class after each flow.
 */
package com.dorvonix.datacubeper.shell;

import static com.dorvonix.datacubeper.shell.Ui.click;
import static com.dorvonix.datacubeper.shell.Ui.next;
import static com.dorvonix.datacubeper.shell.Ui.text;
import static com.dorvonix.datacubeper.shell.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.LoginActivity;
import com.dorvonix.datacubeper.ui.activity.SignActivity;
import com.dorvonix.datacubeper.ui.activity.SureMessActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiState;
import apiserver.ShareRoutes;

/** The app's start: launcher, sign-up, log-in, push binding and the exit on a second back press. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gives each test its own API server, whose state holds users, SMS codes and push bindings.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static LoginActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Asks the package manager for MAIN/LAUNCHER activities of this package, so a manifest
        // without the launcher filter fails here on an empty list.
        ComponentName launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.getComponentName();
        assertEquals(LoginActivity.class.getName(), launcher.getClassName());
        // setup() runs create, start and resume, so the screen is built with the same intent a
        // launcher would send.
        return Robolectric.buildActivity(LoginActivity.class, main.setComponent(launcher)).setup().get();
    }

    @Test
    public void launcherIsTheLoginScreenFilledFromTheSavedLogin() {
        // Saved before launch, because the login screen fills its fields as it is created.
        SaveDataUtil.saveUserLoginMessage("13900000001", "pw123456");
        LoginActivity login = launch();
        assertEquals("13900000001", text(login, R.id.show_phone));
        assertEquals("pw123456", text(login, R.id.show_password));
    }

    @Test
    public void everyActivityOfTheAppIsDeclared() throws Exception {
        String res = "com/dorvonix/datacubeper/app/BaseApplication.class";
        // The class file sits in the app directory, so two getParentFile calls give the package
        // root; the names built below are relative to it.
        File root = new File(BaseApplication.class.getClassLoader().getResource(res).toURI()).getParentFile().getParentFile();
        List<File> files = new ArrayList<>();
        files.add(root);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Index loop, because folders append their children to the same list while it is walked,
        // which a for-each loop would not allow.
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            File[] children = f.listFiles();
            // listFiles returns null for a plain file, so null means a class file to check and
            // anything else is a folder to expand.
            if (children != null) {
                for (File c : children) files.add(c);
                continue;
            }
            String path = f.getPath().substring(root.getPath().length() + 1);
            // Names with $ are nested or anonymous classes and are skipped.
            if (!path.endsWith(".class") || path.contains("$")) continue;
            // E.g. "ui/activity/LoginActivity.class" becomes
            // "com.dorvonix.datacubeper.ui.activity.LoginActivity".
            String name = "com.dorvonix.datacubeper." + path.replace(".class", "").replace(File.separatorChar, '.');
            // Loaded without running static initializers; only the type is needed.
            Class<?> type = Class.forName(name, false, BaseApplication.class.getClassLoader());
            if (!Activity.class.isAssignableFrom(type)) continue;
            // Throws PackageManager.NameNotFoundException for an activity missing from the
            // manifest, which fails the test.
            pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), name), 0);
        }
    }

    @Test
    public void signUpWithTheSmsCodeAndAnInviteCodeLogsInToTheTabs() {
        // A second user whose unique code is used as the invite code later.
        ApiState.User inviter = api.server.state.addUser("13900000002", "Bob", "pw", "1001", null);
        LoginActivity login = launch();
        click(login.findViewById(R.id.show_sign));
        SignActivity sign = next(login, SignActivity.class);
        type(sign, R.id.show_phone, "13900000009");
        click(sign.findViewById(R.id.show_gain));
        String code = api.server.lastSmsCode("13900000009");
        click(sign.findViewById(R.id.show_next));
        // The first submit has no code yet and is rejected with a toast.
        assertEquals("尚未信息没有填写", ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(sign, R.id.show_code, "000000".equals(code) ? "111111" : "000000");
        // the invite code is optional: the code is checked without it
        click(sign.findViewById(R.id.show_next));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The unknown invite code passes the first screen and is only rejected when the details
        // are submitted, with no screen started.
        type(sign, R.id.show_invite, "NOSUCH");

        type(sign, R.id.show_code, code);
        click(sign.findViewById(R.id.show_next));
        SureMessActivity sure = next(sign, SureMessActivity.class);
        click(sure.findViewById(R.id.show_next));
        assertEquals("数据没有填写完成", ShadowToast.getTextOfLatestToast());
        type(sure, R.id.show_name, "Cat");
        type(sure, R.id.show_password, "pw654321");
        type(sure, R.id.show_share, "pw654321");
        click(sure.findViewById(R.id.show_next));
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sure).getNextStartedActivity());

        // The sign screen is still open, so the real invite code is entered there and the details
        // screen is opened and filled again.
        type(sign, R.id.show_invite, inviter.uniqueCode);
        click(sign.findViewById(R.id.show_next));
        sure = next(sign, SureMessActivity.class);
        type(sure, R.id.show_name, "Cat");
        type(sure, R.id.show_password, "pw654321");
        type(sure, R.id.show_share, "pw654321");
        click(sure.findViewById(R.id.show_next));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        BaseActivity base = next(sure, BaseActivity.class);
        // the cards page puts the (still empty) true name where sign-up kept the number; the login screen shows the number
        Ui.tab(base, R.id.show_account);
        // Signing up leaves no true name, so the empty text is expected here.
        assertEquals("", DataUtil.getMess());
        // A new launch shows the number saved by the sign-up login.
        assertEquals("13900000009", text(launch(), R.id.show_phone));
        ApiState.User cat = api.server.state.byMobile("13900000009");
        // The new user on the server is linked to the inviter, and the app holds the new user's id
        // and key.
        assertEquals(inviter.userId, cat.inviterId);
        assertEquals(cat.userId, BaseApplication.getUser_id());
        assertEquals(cat.key, BaseApplication.getKey());
    }

    @Test
    public void logInOpensTheTabsAndAWrongPasswordGetsTheServersMessage() {
        ApiState.User ann = api.server.state.addUser("13900000001", "Ann", "pw123456", "1001", null);
        LoginActivity login = launch();
        type(login, R.id.show_phone, "13900000001");
        type(login, R.id.show_password, "wrong");
        click(login.findViewById(R.id.show_login));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.show_password, "pw123456");
        click(login.findViewById(R.id.show_login));
        next(login, BaseActivity.class);
        // A successful log-in starts the tabs and finishes the login screen, so back does not
        // return to it.
        assertTrue(login.isFinishing());
        assertEquals(ann.key, BaseApplication.getKey());
        // The number is saved under "username" for the next launch.
        assertEquals("13900000001", SaveDataUtil.gainStringDataWithKey("username"));
    }

    @Test
    public void theTabsBindThePushTokenToTheUser() {
        ApiState.User ann = api.signIn("13900000001");
        Ui.tabs();
        // The token the push library saved in the app's preferences must be the one the tabs sent
        // to the server for this user.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE).getString("token", null);
        assertEquals(token, ShareRoutes.of(api.server).mine(ann).pushToken);
        // The client type sent with the token.
        assertEquals("1", ShareRoutes.of(api.server).mine(ann).pushClientType);
    }

    @Test
    public void backAsksForASecondPressWithinTwoSeconds() throws Exception {
        api.signIn("13900000001");
        BaseActivity base = Ui.tabs();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the prompt.
        assertTrue(base.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Cleared, so the toast read after the wait can only come from the second press.
        ShadowToast.reset();
        Thread.sleep(2100); // the screen reads the wall clock
        // Out of the window: asked again instead of exiting.
        assertTrue(base.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The second press came after the window, so the screen stays open and the session key is
        // kept.
        assertFalse(base.isFinishing());
        assertTrue(BaseApplication.getKey() != null);
    }
}
