package com.dorvonix.datacubeper.news.applyreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.applyreceipt.ui.SettleReceiptInfoActivity;
import com.dorvonix.datacubeper.ui.activity.BranchInformationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiState;
import apiserver.MerchantRoutes;

@RunWith(RobolectricTestRunner.class)
public class SettleReceiptInfoTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    private MerchantRoutes.Merchant merchant;

    @Before
    public void logIn() {
        ApiState.User u = api.server.state.addUser("13900000001", "张三", "pw", "1001", null);
        BaseApplication.setUser_id(u.userId);
        BaseApplication.setKey(api.server.state.login(u));
        merchant = MerchantRoutes.of(api.server).merchant(u);
    }

    private static EditText input(Activity a, int id) {
        return (EditText) a.findViewById(id).findViewById(R.id.edit_text_simple_input);
    }

    private static void pick(Dialog dialog, int position) {
        shadowOf((ListView) dialog.findViewById(R.id.list_view_address)).performItemClick(position);
    }

    @Test
    public void addsTheAccountWithBankAreaAndBranchPickers() throws Exception {
        Activity a = Robolectric.buildActivity(SettleReceiptInfoActivity.class).setup().get();
        // the bank comes from the card number's leading digits once 10 are typed
        input(a, R.id.simple_input_item_bank_card_number).setText("6225880012");
        input(a, R.id.simple_input_item_bank_card_number).append("345678");
        assertEquals("招商银行", input(a, R.id.simple_input_item_bank_card_name).getText().toString());

        a.findViewById(R.id.text_view_branch).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.text_view_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, 1); // 广东省
        pick(dialog, 1); // 深圳市
        pick(dialog, 1); // 南山区
        assertEquals("广东省-深圳市-南山区", ((TextView) a.findViewById(R.id.text_view_area)).getText().toString());
        assertTrue(!dialog.isShowing());

        a.findViewById(R.id.text_view_branch).performClick();
        Intent toBranch = shadowOf(a).getNextStartedActivity();
        assertEquals("深圳市", toBranch.getStringExtra("deposit_city"));
        Activity branch = Robolectric.buildActivity(BranchInformationActivity.class, toBranch).setup().get();
        RecyclerView list = (RecyclerView) branch.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(a).receiveResult(toBranch, shadowOf(branch).getResultCode(), shadowOf(branch).getResultIntent());
        assertEquals("招商银行深圳分行营业部", ((TextView) a.findViewById(R.id.text_view_branch)).getText().toString());

        a.findViewById(R.id.button_submit).performClick();
        assertEquals("结算信息已添加", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("6225880012345678", merchant.settlement.getString("bankcard_num"));
        assertEquals("308584000013", merchant.settlement.getString("cnaps"));
        assertEquals("440305", merchant.settlement.getJSONObject("district").getString("areaCode"));
    }

    @Test
    public void changesTheBoundAccountOpenedWithType101() throws Exception {
        merchant.settlement = new JSONObject("{bankcard_num:'6225880012345678',bankcard_name:'招商银行',"
                + "branch_name:'招商银行北京分行营业部',cnaps:'308100005019',province:{areaCode:'110000',areaName:'北京市'},"
                + "city:{areaCode:'110100',areaName:'北京市'},district:{areaCode:'110101',areaName:'东城区'}}");
        Activity a = Robolectric.buildActivity(SettleReceiptInfoActivity.class,
                new Intent().putExtra("type", SettleReceiptInfoActivity.TYPE_EDIT)).setup().get();
        assertEquals("查看结算信息", a.getTitle().toString());
        assertEquals("张三", input(a, R.id.simple_input_item_account).getText().toString());
        assertEquals("变更结算信息", ((TextView) a.findViewById(R.id.button_submit)).getText().toString());
        assertEquals("北京市-北京市-东城区", ((TextView) a.findViewById(R.id.text_view_area)).getText().toString());

        input(a, R.id.simple_input_item_bank_card_number).setText("6222020012");
        input(a, R.id.simple_input_item_bank_card_number).append("000111");
        assertEquals("中国工商银行", input(a, R.id.simple_input_item_bank_card_name).getText().toString());
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("结算信息已变更", ShadowToast.getTextOfLatestToast());
        assertEquals("6222020012000111", merchant.settlement.getString("bankcard_num"));
        assertEquals("中国工商银行", merchant.settlement.getString("bankcard_name"));
    }
}
