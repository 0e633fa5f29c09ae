/*
 * Checks that one card stays consistent across several endpoints before and after its closed trade
 * is replanned. The card is seeded with a failed closed trade, then read through the home list,
 * HomeLogic and the single-card query. A plan is then generated and confirmed over today with the
 * replanning flag set. Afterwards the failure count is zero, the card's can_planning is 2, and the
 * today-count header shows the planned rows and the user's real name.
 */
package com.dorvonix.datacubeper;

import static org.junit.Assert.assertEquals;

import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.home.logic.HomeLogic;
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiState;
import apiserver.CardRoutes;

/** One card as the home list, the card tab's header and planning see it. */
@RunWith(RobolectricTestRunner.class)
public class CardJoinsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The rule's immediate schedulers make each call complete before toBlocking().single()
     * returns.
     */
    private final RequestApi requestApi = new RequestHelper(new SpecialConverterFactory(
            SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi();

    /**
     * Returns respData of the card query. A null id leaves out bankcard_id, which asks for the
     * whole list as the home screen does.
     */
    private JSONObject cards(String bankcardId) {
        Map<String, String> map = new HashMap<>();
        if (bankcardId != null) map.put("bankcard_id", bankcardId);
        return requestApi.loadCreditCardData(map).toBlocking().single().getResponse().optJSONObject("respData");
    }

    /**
     * Posts to the endpoint whose path is the given string resource, resolved through the
     * application context.
     */
    private TopBean common(int link, Map<String, String> map) {
        return requestApi.requestCommon(BaseApplication.getContext().getString(link), map).toBlocking().single();
    }

    @Test
    public void aReplanSettlesTheClosedTradeTheHomeListCounts() throws Exception {
        ApiState.User u = api.signIn("13800000021");
        // The real name is set on the server's user after sign-in, so the header below can echo it
        // back.
        u.trueName = "李四";
        CardRoutes.Card card = CardRoutes.of(api.server.state).addCard(u.userId, "6225880000000019", "李四", "13912345678", 5, 23);
        card.quickpay = true;
        card.tradeClosed = true;
        card.failMoney = "1000.00";
        // HomeNewFragment's list, and CardPlanActivity's one card
        TopBean home = requestApi.loadCreditCardData(new HashMap<String, String>()).toBlocking().single();
        assertEquals(1, home.getResponse().optJSONObject("respData").optInt("card_fail_count"));
        assertEquals(card.id, new HomeLogic().parsingJson(home.getResponse()).get(0).getId());
        assertEquals(card.toJson().getLong("repay_day_date"), cards(card.id).optLong("repay_day_date"));

        // TradeCloseActivity's replan through DesignSureActivity, over today
        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", card.id);
        map.put("repay_dates", TimeUtil.format("yyyy-MM-dd", System.currentTimeMillis()));
        map.put("repay_total_money", card.failMoney);
        map.put("repay_total_count", "2");
        map.put("is_replanning", "1");
        TopBean plan = common(R.string.slink_auto_generate_planning, map);
        // The generated respData is sent back verbatim as planning_datas, so the confirm call
        // stores exactly what generate proposed.
        map.put("planning_datas", plan.getResponse().optJSONObject("respData").toString());
        map.put("request_no", "r1");
        // Code 1 is success, the same check PlanRulesTest uses for confirm.
        assertEquals(1, common(R.string.slink_confirm_planning, map).getCode());

        // Confirming the replan settles the closed trade, so the list-wide failure count drops
        // from 1 to 0.
        assertEquals(0, cards(null).optInt("card_fail_count"));
        assertEquals(2, cards(card.id).optInt("can_planning"));
        JSONObject head = requestApi.requestMess(u.userId, u.key, BaseApplication.getContext().getString(R.string.slink_today_count))
                .toBlocking().single().getResponse().optJSONObject("respData");
        // The count comes back as a string. Two repayments, each with its own spend, give 2 × 2 =
        // 4 planned rows.
        assertEquals("4", head.optString("today_planing_count"));
        assertEquals("李四", head.optString("truename"));
    }
}
