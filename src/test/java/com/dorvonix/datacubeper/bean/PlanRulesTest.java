/*
 * Exercises the plan endpoints of the API replacement through the app's RequestApi and bean
 * classes. Each test starts logged in with one card, and helpers build the generate, confirm, list
 * and single-row requests the screens send. The tests cover how an amount is split over days and
 * rows, and the confirm and cancel life cycle with its duplicate and state checks. They also cover
 * the POS flow, where a repayment is marked and a spend deleted, and how PlanBean and DesignBean
 * pick a row type from operation, is_pos and done_type.
 */
package com.dorvonix.datacubeper.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.news.common.bean.PlanBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiState;
import apiserver.CardRoutes;
import apiserver.PlanRoutes;

/** The plan server's splitting and plan states as the app reads them, and the row types. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private PlanRoutes plans;
    private CardRoutes.Card card;
    private RequestApi requestApi;

    @Before
    public void logInWithACard() throws Exception {
        // Unlike ApiServerRule.signIn, the key is read back from the user object after login, and
        // the mobile is not stored in BaseApplication.
        ApiState.User u = api.server.state.addUser("13800000012", "Bo", "pw", "1001", null);
        api.server.state.login(u);
        BaseApplication.setUser_id(u.userId);
        BaseApplication.setKey(u.key);
        plans = PlanRoutes.of(api.server.state);
        // 5 and 23 are the bill day and the repayment day, as AddCardTest's form fields and
        // card.billDay show.
        card = CardRoutes.of(api.server.state).addCard(u.userId, "6225880012345678", "Bo", "13800000012", 5, 23);
        requestApi = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi();
    }

    /**
     * The offset is in calendar days from now, so day(1) is tomorrow and day(-1) is yesterday;
     * Calendar.add rolls over month and year ends.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return TimeUtil.format("yyyy-MM-dd", c.getTimeInMillis());
    }

    /**
     * dates is a comma-separated list of yyyy-MM-dd days; the money and count are passed as
     * strings.
     */
    private TopBean generate(String money, String count, String dates) {
        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", card.id);
        map.put("repay_dates", dates);
        map.put("repay_total_money", money);
        map.put("repay_total_count", count);
        map.put("version", "1.0");
        return requestApi.requestCommon(BaseApplication.getContext().getString(R.string.slink_auto_generate_planning), map).toBlocking().single();
    }

    /**
     * Echoes the generated respData as planning_datas. Calling this twice with the same request
     * number is what triggers the duplicate check.
     */
    private TopBean confirm(TopBean generated, String requestNo) {
        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", card.id);
        map.put("planning_datas", generated.getResponse().optJSONObject("respData").toString());
        map.put("request_no", requestNo);
        map.put("version", "1.0");
        return requestApi.requestCommon(BaseApplication.getContext().getString(R.string.slink_confirm_planning), map).toBlocking().single();
    }

    /**
     * is_pos filters the rows: in these tests the ordinary plan appears under 10 and the POS plan
     * under 11. Only the first page of up to 10 rows is read.
     */
    private JSONArray list(String isPos) {
        Map<String, String> map = new HashMap<>();
        map.put("is_pos", isPos);
        map.put("operation", "");
        map.put("userbankcard_ids", card.id);
        map.put("num", "10");
        map.put("page", "1");
        map.put("sort", "1");
        return requestApi.loadPlaningData(map).toBlocking().single().getResponse().optJSONArray("respData");
    }

    @Test
    public void moneyIsSplitIntoTheCountOverTheDaysEachASpendThenARepay() throws Exception {
        // 1000 over 3 repayments: 1000 / 3 is 333.33 with 0.01 left over, which goes to the first
        // repayment, making it 333.34. With two dates, the first day takes two repayments and the
        // last day takes one.
        TopBean top = generate("1000", "3", day(1) + "," + day(3));
        assertEquals(top.getMessage(), 1, top.getCode());
        // Flattened as DesignSureActivity shows it: each detail's spend, then its repayment.
        CardBean cardBean = (CardBean) new CardBean().trans(card.toJson());
        List<DesignBean> rows = new ArrayList<>();
        JSONArray days = top.getResponse().optJSONObject("respData").optJSONArray("planning_list");
        assertEquals(2, days.length());
        assertEquals(2, days.optJSONObject(0).optJSONArray("details").length());
        assertEquals(1, days.optJSONObject(1).optJSONArray("details").length());
        for (int i = 0; i < days.length(); i++) {
            JSONArray details = days.optJSONObject(i).optJSONArray("details");
            for (int j = 0; j < details.length(); j++) {
                rows.add(new DesignBean(true, details.optJSONObject(j).optJSONArray("consumption").optJSONObject(0), cardBean));
                rows.add(new DesignBean(false, details.optJSONObject(j).optJSONObject("repayment"), cardBean));
            }
        }
        // Each repayment appears as a pair, its spend then its repayment, both of the same amount.
        String[] money = {"333.34", "333.34", "333.33", "333.33", "333.33", "333.33"};
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(money[i], rows.get(i).getAmount());
            assertEquals(i % 2 == 0 ? "xiaofei" : "huankuan", rows.get(i).getDone_type());
            // Rows 0 to 3 are the two details of day(1), and rows 4 and 5 are the single detail of
            // day(3). Times strictly increase across the flattened list.
            assertEquals(i < 4 ? day(1) : day(3), TimeUtil.format("yyyy-MM-dd", rows.get(i).getAdd_time()));
            if (i > 0) assertTrue(rows.get(i).getAdd_time() > rows.get(i - 1).getAdd_time());
        }
        // The last four digits of 6225880012345678, in brackets after a leading space.
        assertEquals(" [5678]", rows.get(0).getBcard_num());
        JSONObject sums = top.getResponse().optJSONObject("respData").optJSONObject("planning_additional");
        // The largest single repayment, 333.34, is reported alongside a fixed 5.00 charge, and the
        // execution period ends on the last given date.
        assertEquals("333.34", sums.optString("max_in_repayment_list"));
        assertEquals("5.00", sums.optString("service_charge"));
        assertEquals(day(3), sums.optString("execute_period_end"));

        // One repayment cannot cover two days, and a date before today is refused; both come back
        // as messages rather than plans.
        assertEquals("还款笔数不能少于还款天数", generate("1000", "1", day(1) + "," + day(2)).getMessage());
        assertEquals("还款日期不能早于今天", generate("1000", "2", day(-1)).getMessage());
    }

    @Test
    public void aConfirmedPlanWaitsOnTheCardUntilCancelled() throws Exception {
        // 600 in 2 repayments on a single day gives 300.00 per row, which is checked below.
        TopBean generated = generate("600", "2", day(2));
        // Not opened for automatic planning yet: "0002", which sends the user to open it.
        assertEquals("0002", confirm(generated, "r1").getResponse().optString("respCode"));
        // Once quickpay is set, the same generated plan and request number succeed, and a second
        // submit with r1 is refused.
        card.quickpay = true;
        assertEquals(1, confirm(generated, "r1").getCode());
        assertEquals("请勿重复提交", confirm(generated, "r1").getMessage());
        // While a plan is in progress, the card cannot be planned again and drops out of the
        // can_planning=1 card list.
        assertEquals("该卡片已规划", generate("600", "2", day(2)).getMessage());
        Map<String, String> plannable = new HashMap<>();
        plannable.put("can_planning", "1");
        assertEquals(0, requestApi.loadCreditBankCardData(plannable).toBlocking().single().getResponse().optJSONArray("respData").length());

        // 2 repayments, each with a spend, make 4 rows, all under is_pos 10. Row 1 is the first
        // repayment.
        JSONArray rows = list("10");
        assertEquals(4, rows.length());
        assertEquals(0, list("11").length());
        assertEquals("300.00", rows.optJSONObject(1).optString("amount"));
        assertEquals("还款", rows.optJSONObject(1).optString("done_msg"));

        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", card.id);
        // Cancelling puts the card back in the plannable list and removes its rows; a second
        // cancel finds no plan in progress.
        assertEquals(1, requestApi.cancelPlan(map).toBlocking().single().getCode());
        assertEquals(1, requestApi.loadCreditBankCardData(plannable).toBlocking().single().getResponse().optJSONArray("respData").length());
        assertEquals(0, list("").length());
        assertEquals("该卡片没有进行中的规划", requestApi.cancelPlan(map).toBlocking().single().getMessage());
    }

    @Test
    public void aPosPlanIsDoneOnceItsRepaymentIsMarkedAndItsSpendDeleted() {
        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", card.id);
        map.put("repay_dates", day(1));
        map.put("repay_total_money", "200");
        map.put("repay_total_count", "1");
        map.put("mcc_type", "");
        // getAdjust returns the raw body as a string, and the check confirms the offered merchant
        // type before anything is submitted.
        String body = requestApi.getAdjust(map).toBlocking().single();
        assertTrue(body, body.contains("综合商户"));
        // respData is cut out as text: it starts after the 11 characters of "respData" with its
        // quotes and colon, and ends before the last closing brace, which belongs to the outer
        // object.
        String data = body.substring(body.indexOf("\"respData\":") + 11, body.lastIndexOf('}'));
        // submitAdjust takes a built parameter set, so user_id and key are added from
        // BaseApplication explicitly.
        assertEquals(1, requestApi.submitAdjust(HttpParameterBuilder.newBuilder().addParameter("user_id", BaseApplication.getUser_id())
                .addParameter("key", BaseApplication.getKey()).addParameter("bankcard_id", card.id)
                .addParameter("planning_datas", data).addParameter("request_no", "p1").bulider()).toBlocking().single().getCode());

        JSONArray rows = list("11");
        // With one repayment on one day, row 0 is the spend and row 1 is the repayment.
        String spend = rows.optJSONObject(0).optString("id"), repay = rows.optJSONObject(1).optString("id");
        // Only a repayment can be marked and only a spend deleted; each wrong pairing is refused
        // with a message.
        assertEquals("该笔规划不能标记", common(R.string.slink_do_huankuan_pos, spend).getMessage());
        assertEquals(1, common(R.string.slink_do_huankuan_pos, repay).getCode());
        // can_planning steps from 2 after the repayment is marked to 1 once the spend is deleted.
        assertEquals(2, card.canPlanning);
        assertEquals("该笔规划不能删除", common(R.string.slink_del_planning, repay).getMessage());
        assertEquals(1, common(R.string.slink_del_planning, spend).getCode());
        assertEquals(1, card.canPlanning);
        rows = list("11");
        // Only the marked repayment remains, now with operation 1.
        assertEquals(1, rows.length());
        assertEquals("1", rows.optJSONObject(0).optString("operation"));
    }

    /**
     * Sends one plan row's id as auto_planning_id to the endpoint named by the string resource.
     */
    private TopBean common(int link, String id) {
        Map<String, String> map = new HashMap<>();
        map.put("auto_planning_id", id);
        map.put("version", "1.0");
        return requestApi.requestCommon(BaseApplication.getContext().getString(link), map).toBlocking().single();
    }

    /**
     * A minimal PlanBean with add_time in seconds, enough for getItemType and the DesignBean copy
     * constructor.
     */
    private static PlanBean row(String operation, String isPos, String doneType) {
        PlanBean bean = new PlanBean();
        bean.setOperation(operation);
        bean.setIs_pos(isPos);
        bean.setDone_type(doneType);
        bean.setAdd_time("1500000000");
        return bean;
    }

    @Test
    public void waitingPosRowsCanBeDeletedAndWaitingPosRepaymentsAlsoMarked() throws Exception {
        // Row type depends on operation, is_pos and done_type. A waiting (0) POS spend can be
        // deleted, and a waiting POS repayment can be deleted and marked. An operated row (1) or a
        // non-POS row (10) allows neither.
        assertEquals(PlanBean.SHOW_DELETE, row("0", "11", "xiaofei").getItemType());
        assertEquals(PlanBean.SHOW_DELETE_TAG, row("0", "11", "huankuan").getItemType());
        assertEquals(PlanBean.NO_DELETE, row("1", "11", "huankuan").getItemType());
        assertEquals(PlanBean.NO_DELETE, row("0", "10", "xiaofei").getItemType());
        // A DesignBean parsed from JSON applies the same rule, with add_time given as a number.
        DesignBean design = (DesignBean) new DesignBean().trans(new JSONObject()
                .put("operation", "0").put("is_pos", "11").put("done_type", "huankuan").put("add_time", 1500000000L));
        assertEquals(DesignBean.SHOW_DELETE_TAG, design.getItemType());
        // The card plan screen hands AdjustActivity a DesignBean made from its row: times in ms.
        assertEquals(1500000000000L, new DesignBean(row("0", "11", "xiaofei")).getAdd_time().longValue());
    }
}
