/*
 * Covers importing bank bills along two routes: from the bill page, which accepts only some banks,
 * and from the account tab's bank list. Both routes store the export bank type in DataUtil and
 * start ExportEachActivity. Its submit is marked ready only once the login fields are filled.
 * Submitting then runs one or more code dialogs (an image code, an SMS code) against the API
 * replacement before the imported trades appear on the server card. The tests also swap the
 * turn_data route to force an unreadable reply and put it back afterwards, and they read the SMS
 * and image codes the server issued.
 */
package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static com.dorvonix.datacubeper.cards.CardsFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.activity.AccountScreensTest;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.ExportAccountActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import apiserver.ApiServer;
import apiserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
public class ExportEachTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Opens the card's bill page and taps 导入账单; returns what it started (null = nothing). */
    private Intent importFromBill(CardRoutes.Card card) throws Exception {
        // A bare Activity serves as the launcher, so the intent from actionStart can be captured
        // and replayed into BillActivity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BillActivity.actionStart(home, CardsFixture.bean(card));
        BillActivity bill = Robolectric.buildActivity(BillActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(bill.findViewById(R.id.space1));
        // Null when the page refused the bank, as it does for ZG below.
        return shadowOf(bill).getNextStartedActivity();
    }

    @Test
    public void importsBillsAfterSmsCode() throws Exception {
        CardsFixture f = new CardsFixture(api);
        // 中国银行 is not among the bill page's banks
        assertNull(importFromBill(f.add(CardsFixture.ZG)));
        // The refusal surfaces only as a toast; no activity is started.
        assertEquals("当前不支持此银行", ShadowToast.getTextOfLatestToast());

        CardRoutes.Card card = f.add(CardsFixture.JT);
        Intent started = importFromBill(card);
        // The bank type travels through DataUtil rather than the intent, so it is read right after
        // the bill page has set it.
        assertEquals(ExportEachActivity.ExportBankType.ExportBankJT, DataUtil.getExportBankType());
        Activity a = Robolectric.buildActivity(ExportEachActivity.class, started).setup().get();
        // the agreement opens from here too
        click(a.findViewById(R.id.show_protocol));
        // Reuses AccountScreensTest's check that the agreement page opened, with this file name.
        AccountScreensTest.assertAgreementShown(a, "authorization_agreement.html");
        TextView submit = a.findViewById(R.id.show_submit);
        // The selected state is what marks submit as ready. It turns on only once both the card
        // number and the password are typed.
        assertFalse(submit.isSelected());
        type(a.findViewById(R.id.show_sub), R.id.show_card, CardsFixture.JT);
        type(a.findViewById(R.id.show_sub), R.id.show_card_pass, "abc123");
        assertTrue(submit.isSelected());

        click(submit);
        // Submitting with both fields filled opens the code dialog.
        AlertDialog sms = (AlertDialog) ShadowDialog.getLatestDialog();
        // an empty code closes the dialog without leaving the HUD up; a new try asks again
        sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RemindUtil.kProgressHUD.isShowing());
        // so does a reply that cannot be read, which is told
        ApiServer.Route turn = api.server.routeFor("API_PSNL/spider/turn_data");
        // An empty text/html body cannot be read as the expected reply, and the app reports it
        // with the timeout toast asserted below.
        api.server.route("API_PSNL/spider/turn_data", r -> new ApiServer.Raw("text/html", new byte[0]));
        click(submit);
        submitCode("123456");
        assertFalse(RemindUtil.kProgressHUD.isShowing());
        assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
        api.server.route("API_PSNL/spider/turn_data", turn);
        click(submit);
        // With the route restored, a fresh submit opens the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // only this dialog's countdown runs: at most 3 ticks in 2.5 s
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        String left = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString();
        assertTrue(left, Integer.parseInt(left.replace("秒可再次获取", "")) >= 57);
        // The server records the code it sent to the card's phone, and submitting that code
        // completes the import.
        submitCode(api.server.lastSmsCode(card.tel));
        // Five seconds of looper time covers the delayed follow-up request for the bill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("获取银行账单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(card.trades.isEmpty());
        // Imported trades carry pos 银行导入, unlike the 手动记账 trades the fixture adds.
        assertEquals("银行导入", card.trades.get(0).pos);
    }

    @Test
    public void loginNotMatchingCardShowsBankError() throws Exception {
        CardsFixture f = new CardsFixture(api);
        Activity a = Robolectric.buildActivity(ExportEachActivity.class, importFromBill(f.add(CardsFixture.JT))).setup().get();
        // This 15-digit number differs from the card's 16-digit JT number. The mismatch is shown
        // in show_error rather than as a toast.
        type(a.findViewById(R.id.show_sub), R.id.show_card, "622260000000099");
        type(a.findViewById(R.id.show_sub), R.id.show_card_pass, "abc123");
        click(a.findViewById(R.id.show_submit));
        assertEquals("登录信息与卡片不符", ((TextView) a.findViewById(R.id.show_error)).getText().toString());
    }

    @Test
    public void userNameLoginFromCardTabPassesImageCodeAndWaitsForTheBill() throws Exception {
        CardsFixture f = new CardsFixture(api);
        CardRoutes.Card card = f.add(CardsFixture.ZG);
        // the bank list imports to the card chosen last
        DataUtil.setCardBean(CardsFixture.bean(card));
        // Opens the main screen, switches to the account tab and taps menu item 1, which starts
        // ExportAccountActivity.
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        click(main.findViewById(R.id.show_navi).findViewById(R.id.show_account));
        shadowOf(main).clickMenuItem(1);
        Activity a = Robolectric.buildActivity(ExportAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = a.findViewById(R.id.show_recycler);
        // 3 import kinds, the bank head, then 中国银行
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(ExportEachActivity.ExportBankType.ExportBankZG, DataUtil.getExportBankType());

        // 中国银行 by user name (the first tab): the bank asks for the code in its picture first
        Activity each = Robolectric.buildActivity(ExportEachActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // On this tab, show_mess takes the user name in place of the card number.
        type(each.findViewById(R.id.show_sub), R.id.show_mess, "zhangsan");
        type(each.findViewById(R.id.show_sub), R.id.show_card_pass, "abc123");
        click(each.findViewById(R.id.show_submit));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.show_img));
        // The image URL the server generated must serve a decodable picture; ImageIO.read returns
        // null when it cannot decode one.
        assertNotNull(ImageIO.read(new URL(f.cards.lastImageUrl)));
        // A wrong image code is refused with a toast, so a new submit is needed before the right
        // code can be tried.
        submitCode("1111");
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        click(each.findViewById(R.id.show_submit));
        // The image code and then the SMS code are entered, each in the dialog that follows the
        // previous one.
        submitCode(f.cards.lastImageCode);
        submitCode(api.server.lastSmsCode(card.tel));
        // the bank is still sending the bill: asked again 5 s later
        assertFalse(each.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取银行账单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(each.isFinishing());
        assertEquals("银行导入", card.trades.get(0).pos);
    }

    /** Types the code into the latest dialog and taps 提交. */
    private static void submitCode(String code) {
        // The latest dialog must be the code dialog, with its input inside layout2. The idle runs
        // the request that the positive button starts.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) d.findViewById(R.id.layout2)).getEditText().setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
