/*
 * Checks the merchant rule screens: the type list opened from the mine tab, and the edit screen
 * that saves one rule to the local server. logIn seeds a user and stores its id and key. The test
 * opens the list, edits row 0, then feeds the edit result back so the list shows the new values.
 */
package com.dorvonix.datacubeper.news.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.mine.ui.EditMerchAntsManagerActivity;
import com.dorvonix.datacubeper.news.mine.ui.MerchAntsManagerActivity;
import com.dorvonix.datacubeper.shell.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiState;
import apiserver.MerchantRoutes;

@RunWith(RobolectricTestRunner.class)
public class MerchantRulesTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    private ApiState.User user;

    @Before
    public void logIn() {
        user = api.server.state.addUser("13900000001", "张三", "pw", "1001", null);
        BaseApplication.setUser_id(user.userId);
        BaseApplication.setKey(api.server.state.login(user));
    }

    private static String text(RecyclerView list, int row, int id) {
        // Reads one TextView inside a row the RecyclerView has already laid out.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Each field is a compound view, and the text is typed into its inner edit text.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id).findViewById(R.id.edit_text_simple_input)).setText(text);
    }

    @Test
    public void listsTheTypesAndEditsOneRule() throws Exception {
        Activity list = Ui.next(Ui.mineRow("POS商户设置"), MerchAntsManagerActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // The server offers five rule types, and row 0's rule starts as whole yuan.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("餐饮", text(rows, 0, R.id.text_view_type));
        assertEquals("整元", text(rows, 0, R.id.text_view_money_rules));

        rows.getChildAt(0).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(EditMerchAntsManagerActivity.class, toEdit).setup().get();
        // The spinner opens on the row's current rule, at position 1.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner_money_rules)).getSelectedItemPosition());

        type(edit, R.id.simple_edit_view_min_pay, "");
        edit.findViewById(R.id.button_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        // the server refuses a minimum above the maximum; the screen stays for another try
        type(edit, R.id.simple_edit_view_min_pay, "900");
        edit.findViewById(R.id.button_submit).performClick();
        // The server's refusal text is shown as a toast, and the screen stays open.
        assertEquals("最低金额不能大于最高金额", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.simple_edit_view_min_pay, "20");
        type(edit, R.id.simple_edit_view_max_pay, "300");
        ((Spinner) edit.findViewById(R.id.spinner_money_rules)).setSelection(3);
        edit.findViewById(R.id.button_submit).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals("4", MerchantRoutes.of(api.server).merchant(user).rules.get("1").getString("money_rule"));

        // The edit result is fed back and the looper idled, so row 0 shows the new minimum and
        // rule.
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", text(rows, 0, R.id.text_view_min_pay));
        assertEquals("整百", text(rows, 0, R.id.text_view_money_rules));
    }
}
