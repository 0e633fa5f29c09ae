package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.widget.Input2View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiState;

@RunWith(RobolectricTestRunner.class)
public class CardTestActivitiesTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void logIn() {
        ApiState.User user = api.server.state.addUser("13900000002", "Bo", "pw", "1001", null);
        BaseApplication.setUser_id(user.userId);
        BaseApplication.setKey(api.server.state.login(user));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Fills the test form and submits it; returns the screen it opened, if any. */
    private static Intent test(Activity a, String name, String num, String idCard, String tel) {
        ((Input2View) a.findViewById(R.id.show_name)).setMess(name);
        ((Input2View) a.findViewById(R.id.show_num)).setMess(num);
        ((Input2View) a.findViewById(R.id.show_card)).setMess(idCard);
        ((Input2View) a.findViewById(R.id.show_tel)).setMess(tel);
        click(a.findViewById(R.id.show_submit));
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent testNewCard(String name, String num) {
        Activity a = Robolectric.buildActivity(TestMessActivity.class).setup().get();
        return test(a, name, num, "11010119900101123X", "13900000002");
    }

    @Test
    public void testANewCardChecksTheFieldsThenShowsItsResult() {
        Activity a = Robolectric.buildActivity(TestMessActivity.class).setup().get();
        String id = "11010119900101123X", tel = "13900000002";
        test(a, "王五", "", id, tel);
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        test(a, "王五", "6225 7512", id, tel);
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        test(a, "王五", "6225751234561234", "1101011990", tel);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        test(a, "王五", "6225751234561234", id, "2390000000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        test(a, "王五", "9999001234561234", id, tel);
        assertEquals("无法识别该卡号所属银行", ShadowToast.getTextOfLatestToast());

        Intent result = test(a, "王五", "6225751234561234", id, tel);
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(a.isFinishing());
        View r = Robolectric.buildActivity(TestResultActivity.class, result).setup().get().getWindow().getDecorView();
        assertEquals("测评完成", text(r, R.id.show_state));
        assertEquals("招商银行", text(r, R.id.show_bank));
        assertEquals("6225********1234", text(r, R.id.show_num));
        assertEquals("持卡人：王五", text(r, R.id.show_name));
        assertEquals("卡组织：银联", text(r, R.id.show_type));
        assertEquals("卡片名称：招商银行信用卡", text(r, R.id.show_mess));
    }

    @Test
    public void resultWithoutATestSaysSo() {
        Intent intent = new Intent().putExtra("time", 0L);
        Activity r = Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
        assertEquals("暂无测评结果", text(r.getWindow().getDecorView(), R.id.show_state));
    }

    @Test
    public void historyListsTestsOpensResultsAndTestsACardAgain() throws Exception {
        RecyclerView list = Robolectric.buildActivity(TestHistoryActivity.class).setup().get().findViewById(R.id.show_recycler);
        assertEquals("暂无测评记录", ((TextView) list.getChildAt(0)).getText().toString());

        testNewCard("王五", "6225751234561234");
        testNewCard("赵六", "4367421234565678");
        testNewCard("王五", "6225751234561234");

        TestHistoryActivity all = Robolectric.buildActivity(TestHistoryActivity.class).setup().get();
        list = all.findViewById(R.id.show_recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);  // newest first
        assertEquals("赵六", text(row, R.id.show_name));
        assertEquals("建设银行", text(row, R.id.show_bank));
        assertEquals("4367********5678", text(row, R.id.show_num));
        assertEquals("VISA", text(row, R.id.show_type));
        assertEquals("龙卡信用卡", text(row, R.id.show_mess));

        click(row.findViewById(R.id.space1));
        Intent result = shadowOf(all).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        View r = Robolectric.buildActivity(TestResultActivity.class, result).setup().get().getWindow().getDecorView();
        assertEquals("建设银行", text(r, R.id.show_bank));

        // Test a listed card again: the form comes prefilled with its holder and number.
        click(list.getChildAt(0).findViewById(R.id.show_test));
        Activity again = Robolectric.buildActivity(TestMessActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        assertEquals("王五", ((Input2View) again.findViewById(R.id.show_name)).mess());
        assertEquals("6225751234561234", ((Input2View) again.findViewById(R.id.show_num)).mess());

        // One card's history.
        QueryBean card = (QueryBean) new QueryBean().trans(new JSONObject()
                .put("apr_send_datas", new JSONObject().put("bankcard_num", "6225751234561234")));
        Intent oneCard = new Intent().putExtra("query", card);
        list = Robolectric.buildActivity(TestHistoryActivity.class, oneCard).setup().get().findViewById(R.id.show_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("王五", text(list.getChildAt(1), R.id.show_name));
    }
}
