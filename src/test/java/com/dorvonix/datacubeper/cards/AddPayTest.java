package com.dorvonix.datacubeper.cards;

import static com.dorvonix.datacubeper.cards.CardsFixture.click;
import static com.dorvonix.datacubeper.cards.CardsFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.activity.AddPayActivity;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import apiserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
public class AddPayTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void recordsRepaymentOnCurrentCard() throws Exception {
        CardsFixture f = new CardsFixture(api);
        CardRoutes.Card card = f.add(CardsFixture.ZS);
        DataUtil.setCardBean(CardsFixture.bean(card));
        Activity a = Robolectric.buildActivity(AddPayActivity.class).setup().get();

        type(a, R.id.show_money, "0");
        click(a.findViewById(R.id.show_submit));
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        click(a.findViewById(R.id.show_back));
        type(a, R.id.show_money, "88.5");
        type(a, R.id.show_type, "还信用卡");
        click(a.findViewById(R.id.show_submit));

        assertEquals("记账成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(1, card.trades.size());
        assertEquals(2, card.trades.get(0).type);
        assertEquals(new BigDecimal("88.5"), card.trades.get(0).money);
        assertEquals("还信用卡", card.trades.get(0).summary);
    }
}
