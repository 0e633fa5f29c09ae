/*
 * Shared setup for the card tests. The constructor registers a user on the in-process API state,
 * logs it in, and stores its id and key in BaseApplication, so the requests the app makes run as
 * that user. add, bean and trade build server-side cards and trades. The static type and click
 * helpers drive views the way the tests need. Each test builds the fixture before starting any
 * activity.
 */
package com.dorvonix.datacubeper.cards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.widget.FillEditView;

import apiserver.ApiState;
import apiserver.CardRoutes;

/** A logged-in user with cards on the API replacement, and small view helpers. */
class CardsFixture {
    /** Luhn-valid numbers on known bins: 招商银行, 交通银行, 中国银行. */
    static final String ZS = "6225880000000019", JT = "6222600000000014", ZG = "6259070000000016";

    /**
     * The server-side user; its userId owns every card that add creates.
     */
    final ApiState.User user;
    final CardRoutes cards;

    CardsFixture(ApiServerRule api) {
        user = api.server.state.addUser("13800000001", "卡友", "pw123456", "1001", null);
        BaseApplication.setUser_id(user.userId);
        // The key returned by login is what the app's requests carry.
        BaseApplication.setKey(api.server.state.login(user));
        cards = CardRoutes.of(api.server.state);
    }

    CardRoutes.Card add(String num) {
        // Every card gets the same holder, phone, bill day 5 and repay day 23. Tests rely on the
        // phone to look up SMS codes and on the days for the header texts.
        return cards.addCard(user.userId, num, "张三", "13912345678", 5, 23);
    }

    /** The card as the app reads it from the card list. */
    static CardBean bean(CardRoutes.Card card) throws Exception {
        // Goes through toJson and CardBean.trans, so the bean holds exactly the fields the app
        // parses rather than a hand-built copy.
        return (CardBean) new CardBean().trans(card.toJson());
    }

    static void type(Activity a, int fillEditId, String text) {
        ((FillEditView) a.findViewById(fillEditId)).setMess(text);
    }

    /**
     * Overload for plain EditTexts inside a sub-view. A call with a View root lands here; one with
     * an Activity lands in the FillEditView version above.
     */
    static void type(View root, int editId, String text) {
        ((EditText) root.findViewById(editId)).setText(text);
    }

    /** Clicks after the no-double-click window. */
    static void click(View v) {
        // Advancing two seconds of looper time first lets the click pass the double-click guard.
        // The idle afterwards runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A spending (1) or repayment (2) on the card, some days ago. */
    static void trade(CardRoutes.Card card, int daysAgo, int type, String money) {
        CardRoutes.Trade t = new CardRoutes.Trade();
        // The L suffix keeps the product long. For example, 40 days is 3456000000 ms, which is
        // beyond int range.
        t.date = System.currentTimeMillis() - daysAgo * 86400000L;
        t.type = type;
        t.money = new java.math.BigDecimal(money);
        // The summary follows the type, and any type other than 1 is labelled as a repayment.
        t.summary = type == 1 ? "餐饮" : "还款";
        t.pos = "手动记账";
        card.trades.add(t);
    }
}
