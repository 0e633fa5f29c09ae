/*
 * Walks OpenAutoPlanActivity's form in the order its submit checks the fields: cvv2, validity
 * date, phone, and then the SMS code. The card comes from DataUtil rather than the intent, so it
 * is stored there before the activity is built. Each submitToast call clicks submit and returns
 * the newest toast, which names the first field that is missing or wrong. On success, the server
 * card gets quickpay set and the cvv2 stored, and the activity sets RESULT_OK.
 */
package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static com.dorvonix.datacubeper.cards.CardsFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.activity.OpenAutoPlanActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
public class OpenAutoPlanTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * If a click shows no toast, this returns the text of the previous toast.
     */
    private static String submitToast(Activity a) {
        click(a.findViewById(R.id.button_submit));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensAutoPlanningWithSmsCode() throws Exception {
        CardsFixture f = new CardsFixture(api);
        CardRoutes.Card card = f.add(CardsFixture.ZS);
        // Must come before the activity is built, because the card number shown is read from here.
        DataUtil.setCardBean(CardsFixture.bean(card));
        // DesignSureActivity / RechargeBalActivity start it with a plain intent
        Activity a = Robolectric.buildActivity(OpenAutoPlanActivity.class).setup().get();
        assertEquals("卡号：" + CardsFixture.ZS, ((TextView) a.findViewById(R.id.text_view_card_num)).getText().toString());

        assertEquals("请输入cvv2", submitToast(a));
        type(a, R.id.fill_edit_view_cvv2, "123");
        assertEquals("请选择有效期", submitToast(a));
        click(a.findViewById(R.id.fill_text_view_validity_time));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the picker's default choice writes a value in the four-digit/two-digit form
        // matched below.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FillTextView) a.findViewById(R.id.fill_text_view_validity_time)).getMessText().getText().toString()
                .matches("\\d{4}/\\d{2}"));
        assertEquals("请输入手机号码", submitToast(a));

        TextView send = a.findViewById(R.id.text_view_send_code);
        // A ten-digit number is refused before any code is sent.
        type(a, R.id.fill_edit_view_phone, "1391234567");
        click(send);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.fill_edit_view_phone, "13912345678");
        click(send);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The send button stays disabled while its countdown runs.
        assertFalse(send.isEnabled());
        // A real sleep lets the countdown tick, and the idle then applies the new label.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.getText().toString().endsWith("秒后可发送"));

        assertEquals("请输入验证码", submitToast(a));
        // Picks a code that is guaranteed to differ from the one the server sent, so the mismatch
        // holds whatever code was issued.
        type(a, R.id.fill_edit_view_code, "000000".equals(api.server.lastSmsCode("13912345678")) ? "111111" : "000000");
        assertEquals("验证码错误", submitToast(a));
        type(a, R.id.fill_edit_view_code, api.server.lastSmsCode("13912345678"));
        assertEquals("开通成功", submitToast(a));
        // The result code is set only on success.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(card.quickpay);
        assertEquals("123", card.cvv2);
    }
}
