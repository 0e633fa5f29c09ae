/*
 * Robolectric tests of the card-test tab: the empty state, the new-card form's field checks and
 * its result screen, and cards tested earlier shown in the tab's list. Each test signs a user into
 * the API replacement, launches the main screen with TabsFixture and opens the tab with show_test.
 * Screens it starts are brought up with Ui.next, which builds the activity its source recorded,
 * and are read with Ui.text or TabsFixture.text. Earlier tests are seeded with TabsFixture.post,
 * the form call the app makes, so the tab's list comes from server state.
 */
package com.dorvonix.datacubeper.tabs;

import static com.dorvonix.datacubeper.shell.Ui.next;
import static com.dorvonix.datacubeper.tabs.TabsFixture.launch;
import static com.dorvonix.datacubeper.tabs.TabsFixture.post;
import static com.dorvonix.datacubeper.tabs.TabsFixture.row;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tab;
import static com.dorvonix.datacubeper.tabs.TabsFixture.tap;
import static com.dorvonix.datacubeper.tabs.TabsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.shell.Ui;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.TestHistoryActivity;
import com.dorvonix.datacubeper.ui.activity.TestMessActivity;
import com.dorvonix.datacubeper.ui.activity.TestResultActivity;
import com.dorvonix.datacubeper.widget.Input2View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiState;

/** The card-test tab (page 2, TestFragment as AnCardTestFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TestTabTest {

    /**
     * A new rule for each test method, as JUnit makes a new instance of the class per test.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Fills the test form and submits it. */
    private static void submit(Activity a, String name, String num, String idCard, String tel) {
        ((Input2View) a.findViewById(R.id.show_name)).setMess(name);
        ((Input2View) a.findViewById(R.id.show_num)).setMess(num);
        ((Input2View) a.findViewById(R.id.show_card)).setMess(idCard);
        ((Input2View) a.findViewById(R.id.show_tel)).setMess(tel);
        // All four fields are set before every tap. In the test below, each failing attempt
        // therefore differs from a valid one in a single field, and its toast names that field.
        tap(a.findViewById(R.id.show_submit));
    }

    @Test
    public void withoutTestsOnlyTheHeaderShowsAndItsButtonsOpenEmptyScreens() {
        api.signIn("13800000051");
        BaseActivity main = launch();
        View page = tab(main, R.id.show_test);
        // With no tests, the list's only child is its header.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.show_recycler)).getChildCount());
        tap(text(page, "测评记录"));
        // The history screen, started from main, must show its empty-state text.
        text(next(main, TestHistoryActivity.class).getWindow().getDecorView(), "暂无测评记录");
        tap(text(page, "测评结果"));
        assertEquals("暂无测评结果", Ui.text(next(main, TestResultActivity.class), R.id.show_state));
    }

    @Test
    public void testANewCardChecksTheFieldsThenShowsItsResult() {
        api.signIn("13800000053");
        BaseActivity main = launch();
        tap(text(tab(main, R.id.show_test), "测评新卡"));
        TestMessActivity a = next(main, TestMessActivity.class);
        String id = "11010119900101123X", tel = "13900000002";
        // The attempts hit the checks in turn: an empty number, a short number, a short id, a
        // ten-digit phone, and a number whose bank is not recognised.
        submit(a, "王五", "", id, tel);
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        submit(a, "王五", "6225 7512", id, tel);
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        submit(a, "王五", "6225751234561234", "1101011990", tel);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        submit(a, "王五", "6225751234561234", id, "2390000000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        submit(a, "王五", "9999001234561234", id, tel);
        assertEquals("无法识别该卡号所属银行", ShadowToast.getTextOfLatestToast());

        submit(a, "王五", "6225751234561234", id, tel);
        // A valid submit finishes the form and starts the result from the form itself, so the
        // result is read from a rather than from main.
        assertTrue(a.isFinishing());
        TestResultActivity r = next(a, TestResultActivity.class);
        assertEquals("测评完成", Ui.text(r, R.id.show_state));
        assertEquals("招商银行", Ui.text(r, R.id.show_bank));
        // The 16-digit number is masked, keeping its first four and last four digits and replacing
        // the middle eight with stars.
        assertEquals("6225********1234", Ui.text(r, R.id.show_num));
        assertEquals("持卡人：王五", Ui.text(r, R.id.show_name));
        assertEquals("卡组织：银联", Ui.text(r, R.id.show_type));
        assertEquals("卡片名称：招商银行信用卡", Ui.text(r, R.id.show_mess));
    }

    @Test
    public void testedCardsAreListedWithTheirBinFieldsAndLeadToTheirHistoryResultAndAnotherTest() throws Exception {
        ApiState.User u = api.signIn("13800000052");
        // Two tests with different holders and card numbers are seeded through the server, before
        // the main screen loads the tab.
        for (String[] card : new String[][]{{"李四", "6225750012345678"}, {"赵六", "4367421234565678"}}) {
            post(u, "API_PSNL/api/card_evaluation", "api_name_code", "apistore-a12", "cardholder", card[0],
                    "bankcard_num", card[1], "id_card", "110101199001011234", "mobile", "13800000052");
        }
        BaseActivity main = launch();
        View page = tab(main, R.id.show_test);
        // The row is found by its masked number and must also show the bank, holder, card
        // organisation and card name for that number.
        View row = row(page, "4367********5678");
        text(row, "建设银行");
        text(row, "赵六");
        text(row, "VISA");
        text(row, "龙卡信用卡");

        // all tests, newest first; a row opens that test's result
        tap(text(page, "测评记录"));
        // The full history lists newest first. Row 0 is therefore the second seeded test, and row
        // 1, the first seeded, opens a result with that test's masked number.
        TestHistoryActivity all = next(main, TestHistoryActivity.class);
        RecyclerView list = all.findViewById(R.id.show_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        text(list.getChildAt(0), "赵六");
        tap(list.getChildAt(1).findViewById(R.id.space1));
        assertEquals("6225********5678", Ui.text(next(all, TestResultActivity.class), R.id.show_num));

        // one card's tests
        row = row(page, "6225********5678");
        // The space1 area of a card row opens that card's own history, which holds only its single
        // test.
        tap(row.findViewById(R.id.space1));
        list = next(main, TestHistoryActivity.class).findViewById(R.id.show_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        text(list.getChildAt(0), "李四");

        // test the listed card again: the form comes with its holder and number
        tap(text(row, "再测一次"));
        TestMessActivity again = next(main, TestMessActivity.class);
        assertEquals("李四", ((Input2View) again.findViewById(R.id.show_name)).mess());
        assertEquals("6225750012345678", ((Input2View) again.findViewById(R.id.show_num)).mess());
        ((Input2View) again.findViewById(R.id.show_card)).setMess("110101199001011234");
        ((Input2View) again.findViewById(R.id.show_tel)).setMess("13800000052");
        tap(again.findViewById(R.id.show_submit));
        assertEquals("持卡人：李四", Ui.text(next(again, TestResultActivity.class), R.id.show_name));
        tap(text(page, "测评记录"));
        // Reopening the full history must now count three tests: the two seeded and the retest.
        assertEquals(3, ((RecyclerView) next(main, TestHistoryActivity.class).findViewById(R.id.show_recycler)).getAdapter().getItemCount());
    }
}
