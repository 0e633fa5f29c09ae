package com.dorvonix.datacubeper.news.applyreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.applyreceipt.ui.BaseReceiptInfoActivity;
import com.dorvonix.datacubeper.news.applyreceipt.ui.ReceiptGuideActivity;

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
import apiserver.MerchantRoutes;

@RunWith(RobolectricTestRunner.class)
public class ReceiptGuideTest {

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

    private static int icon(Activity a, int row) {
        return shadowOf(((ImageView) a.findViewById(row).findViewById(R.id.image_view_simple_right)).getDrawable()).getCreatedFromResId();
    }

    private static int stepColor(Activity a, int step) {
        return ((TextView) a.findViewById(step)).getCurrentTextColor();
    }

    @Test
    public void guideShowsStatusesAndOpensOnlyWhenEveryStepIsSaved() throws Exception {
        merchant.address = "北京市东城区1号";
        Activity a = Robolectric.buildActivity(ReceiptGuideActivity.class).setup().get();
        assertEquals(R.drawable.icon_next_yes, icon(a, R.id.simple_menu_base_info));
        assertEquals(R.drawable.icon_next_gray, icon(a, R.id.simple_menu_settle_info));
        assertEquals(R.drawable.icon_next_gray, icon(a, R.id.simple_menu_hand_bank_card_photo));
        int done = a.getResources().getColor(R.color.merchant_step_done);
        assertEquals(done, stepColor(a, R.id.text_view_step_one));
        assertTrue(done != stepColor(a, R.id.text_view_step_two));

        a.findViewById(R.id.button_submit).performClick();
        assertEquals("请先完善结算信息、身份证照片、手持身份证照片、银行卡照片、手持银行卡照片", ShadowToast.getTextOfLatestToast());

        merchant.settlement = new JSONObject();
        for (String busType : new String[]{"id_card_front", "id_card_back", "p_id_card_front", "bank_card_front", "p_bank_card_front"}) {
            merchant.pics.put(busType, "merchant_pic/" + busType + ".jpg");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(merchant.opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(done, stepColor(a, R.id.text_view_step_three));

        // the opened state starts collecting by quick pay, with its tips
        a.findViewById(R.id.button_collect).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.dorvonix.datacubeper.news.applyreceipt.ui.QuickPayActivity", next.getComponent().getClassName());
        assertFalse(next.getStringExtra("tips").isEmpty());
    }

    @Test
    public void guideRowReloadsAfterBasicInfoIsSaved() {
        Activity guide = Robolectric.buildActivity(ReceiptGuideActivity.class).setup().get();
        guide.findViewById(R.id.simple_menu_base_info).performClick();
        Intent started = shadowOf(guide).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(BaseReceiptInfoActivity.class, started).setup().get();
        assertEquals("张三", ((TextView) info.findViewById(R.id.setv_name).findViewById(R.id.edit_text_simple_input)).getText().toString());
        assertFalse(info.findViewById(R.id.setv_name).findViewById(R.id.edit_text_simple_input).isEnabled());

        info.findViewById(R.id.button_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        ((TextView) info.findViewById(R.id.setv_address).findViewById(R.id.edit_text_simple_input)).setText("北京市东城区1号");
        info.findViewById(R.id.button_submit).performClick();
        assertEquals("基本资料已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals("北京市东城区1号", merchant.address);

        shadowOf(guide).receiveResult(started, shadowOf(info).getResultCode(), null);
        assertEquals(R.drawable.icon_next_yes, icon(guide, R.id.simple_menu_base_info));
    }
}
