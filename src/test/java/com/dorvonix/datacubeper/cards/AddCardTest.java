/*
 * Drives AddCardActivity through Robolectric for adding and editing a card against the API
 * replacement. Each test builds a CardsFixture from the rule, and that fixture's user owns the
 * cards looked up afterwards in the server state. Typing and clicking go through CardsFixture's
 * helpers. Results are read from the latest toast, the activity's finishing or result code, and
 * the stored card's fields.
 */
package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static com.dorvonix.datacubeper.cards.CardsFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Fills every field except the card number, so each test sets the number itself; the tel
     * argument varies so the phone check can be hit.
     */
    private void fill(Activity a, String tel) {
        type(a, R.id.show_name, "张三");
        type(a, R.id.show_tel, tel);
        type(a, R.id.show_bill, "5");
        type(a, R.id.show_repay, "23");
        type(a, R.id.show_limit, "20000");
    }

    @Test
    public void addsCardWithBankFromBin() {
        CardsFixture f = new CardsFixture(api);
        // as the home tab starts it, with the number typed there
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AddCardActivity.actionStart(home, CardsFixture.ZS);
        Intent started = shadowOf(home).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(AddCardActivity.class, started).setup().get();
        // The bank is already filled from the number passed in, before any field is typed.
        assertEquals("招商银行", ((FillTextView) a.findViewById(R.id.show_bank)).getMessText().getText().toString());

        fill(a, "13912345678");
        click(a.findViewById(R.id.show_submit));

        // Success shows a toast and finishes the activity, and the server then holds exactly the
        // typed bill day and limit on the fixture user's first card.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        CardRoutes.Card card = CardRoutes.cards(api.server.state, f.user.userId).get(0);
        assertEquals("招商银行", card.bank);
        assertEquals(5, card.billDay);
        assertEquals("20000", card.fixLine);
    }

    @Test
    public void checksNumberThenPhoneBeforeSending() {
        CardsFixture f = new CardsFixture(api);
        Activity a = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // Both the number (8 digits) and the phone (10 digits) are wrong here, but only the
        // card-number message appears, because checking stops at the first failing field.
        type(a, R.id.show_num, "62258800");
        fill(a, "1391234567");
        click(a.findViewById(R.id.show_submit));
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());

        // With a valid number the phone check is reached and fails. Neither attempt stored a card.
        type(a, R.id.show_num, CardsFixture.ZS);
        click(a.findViewById(R.id.show_submit));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(CardRoutes.cards(api.server.state, f.user.userId).isEmpty());

        // a number the bin table does not know leaves the bank empty
        type(a, R.id.show_num, "4111111111111111");
        assertEquals("未能识别的卡号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsCurrentCardAndReturnsOk() throws Exception {
        CardsFixture f = new CardsFixture(api);
        CardRoutes.Card card = f.add(CardsFixture.JT);
        // The card to edit comes from DataUtil, not from the intent; the intent carries only type
        // 2.
        DataUtil.setCardBean(CardsFixture.bean(card));
        // as BillActivity / CardPlanActivity start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class).putExtra("type", 2);
        Activity a = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
        // Fields are prefilled from the stored card, so its repayment day shows as 23 before any
        // editing.
        assertEquals("23", ((com.dorvonix.datacubeper.widget.FillEditView) a.findViewById(R.id.show_repay)).getText());

        type(a, R.id.show_tel, "13700001111");
        type(a, R.id.show_bill, "10");
        click(a.findViewById(R.id.show_submit));

        // Saving updates both the server card and the DataUtil copy, and returns RESULT_OK to the
        // caller.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13700001111", card.tel);
        assertEquals(10, card.billDay);
        assertEquals("10", DataUtil.getCardBean().getBill_day());
    }
}
