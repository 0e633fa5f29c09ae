// Part of the local replacement of the app's backend API (stubs/server, see README): PlanRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import apiserver.ApiServer.Fail;
import apiserver.CardRoutes.Card;
import apiserver.ApiState.User;

/**
 * Repayment planning: automatic plans (slink_auto_generate_planning → slink_confirm_planning), POS
 * plans (POS_PSNL generate_planning → confirm_submit_planning, which also adjusts one saved POS
 * item), the plan list (planing/getplanning2), cancelling a card's plan, deleting one POS item and
 * marking a POS repayment done; and the cards that can be planned (userbankcard/carddetail).
 * <p>
 * A plan splits the repay money into repay_total_count repayments over the chosen days, each one a
 * spend followed by a repayment of the same money. A plan is waiting while one of its items is still
 * to run (operation "0"), done when none is, closed when cancelled; the card's can_planning is 2
 * while its plan waits and 1 otherwise.
 * <p>
 * The cards belong to the cards area (CardRoutes): a plan needs its card's quickpay (automatic
 * planning opened), writes the card's can_planning, settles its closed trade, and gives that area
 * the count of today's items.
 */
public class PlanRoutes {

    /** One spend or repayment of a plan. */
    public static class Item {
        public String id, planId, cardId, doneType, isPos, business;
        /** "0" to run, "1" done, "7" trade closed (the readers' codes, PlanListAdapter). */
        public String operation = "0";
        public BigDecimal amount;
        /** When it runs, and when it last changed: seconds. */
        public long time, updateTime;
    }

    public static class Plan {
        public String id, cardId, userId, isPos;
        /** waiting / done / closed */
        public String state = "waiting";
        public final List<Item> items = new ArrayList<>();
    }

    /** The service charge of a plan: this share of its repay money. */
    static final BigDecimal FEE_RATE = new BigDecimal("0.005");
    /** Merchant types an automatic plan spends at, in turn. */
    static final String[] AUTO_TYPES = {"百货", "餐饮", "超市", "加油"};

    private static final Map<ApiState, PlanRoutes> ALL = Collections.synchronizedMap(new WeakHashMap<ApiState, PlanRoutes>());

    public final Map<String, Plan> plans = new LinkedHashMap<>();
    private ApiState state;
    private final Set<String> requestNos = new HashSet<>();
    private int nextId = 1;

    public static PlanRoutes of(ApiState state) {
        return ALL.get(state);
    }

    static void register(ApiServer s) {
        final PlanRoutes pr = new PlanRoutes();
        ALL.put(s.state, pr);
        pr.state = s.state;
        CardRoutes.of(s.state).todayPlanning = u -> pr.found(u, null, "", "1").size();

        s.route("API_PSNL/planning/auto_generate_planning", r -> {
            Card card = pr.card(r.user(), r.need("bankcard_id"));
            pr.checkFree(card, false, r.get("is_replanning"));
            r.desc = "规划成功";
            return pr.generate(card, r, "10", "");
        });

        s.route("API_PSNL/planning/confirm_planning_v2", r -> {
            User u = r.user();
            Card card = pr.card(u, r.need("bankcard_id"));
            if (!card.quickpay) throw new Fail("0002", "该卡片尚未开通自动规划，请先开通");
            pr.save(u, card, r, "10");
            r.desc = "规划提交成功";
            return null;
        });

        s.route("POS_PSNL/planning/generate_planning", r -> {
            Card card = pr.card(r.user(), r.need("bankcard_id"));
            pr.checkFree(card, false, "");
            r.desc = "规划成功";
            return pr.generate(card, r, "11", r.get("mcc_type").isEmpty() ? "综合" : r.get("mcc_type"));
        });

        // Multipart. With auto_planning_id it adjusts that waiting POS item (money, and for a spend
        // a merchant of mcc_type); otherwise it saves the POS plan in planning_datas.
        s.route("POS_PSNL/planning/confirm_submit_planning", r -> {
            User u = r.user();
            if (r.get("auto_planning_id").isEmpty()) {
                pr.save(u, pr.card(u, r.need("bankcard_id")), r, "11");
                r.desc = "规划提交成功";
                return null;
            }
            Item item = pr.item(u, r.need("auto_planning_id"));
            if (!"11".equals(item.isPos) || !"0".equals(item.operation)) throw new Fail("该笔规划不能调整");
            item.amount = money(r.need("money"), "金额不正确");
            if ("xiaofei".equals(item.doneType) && !r.get("mcc_type").isEmpty()) {
                item.business = r.get("mcc_type") + "商户" + pr.nextId++;
            }
            item.updateTime = WalletRoutes.now();
            r.desc = "调整成功";
            return new JSONObject().put("business_name", item.business == null ? "" : item.business);
        });

        // is_pos "" all / "11" / "10" / "Others"; operation "" all / "1" runs today / "2" tomorrow;
        // userbankcard_ids "" all the user's cards; sort "2" latest first; num, page.
        s.route("API_PSNL/planing/getplanning2", r -> {
            User u = r.user();
            List<String> ids = r.get("userbankcard_ids").isEmpty() ? null
                    : java.util.Arrays.asList(r.get("userbankcard_ids").split(","));
            List<Item> found = pr.found(u, ids, r.get("is_pos"), r.get("operation"));
            final int sign = r.get("sort").equals("2") ? -1 : 1;
            Collections.sort(found, (a, b) -> sign * Long.compare(a.time, b.time));
            int num = r.get("num").isEmpty() ? 10 : Integer.parseInt(r.get("num"));
            int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            r.top.put("count_page", (found.size() + num - 1) / num);
            JSONArray out = new JSONArray();
            for (int k = (page - 1) * num; k < found.size() && k < page * num; k++) {
                Item i = found.get(k);
                Card card = CardRoutes.card(r.state, u.userId, i.cardId);
                String cardNum = card.num;
                out.put(new JSONObject().put("id", i.id).put("operation", i.operation)
                        .put("amount", i.amount.toPlainString())
                        .put("b_name", i.business == null ? JSONObject.NULL : i.business)
                        .put("bankcard_name", card.bank)
                        .put("bcard_num", cardNum.substring(Math.max(0, cardNum.length() - 4)))
                        .put("update_time", i.updateTime).put("add_time", i.time)
                        .put("done_type", i.doneType).put("done_msg", i.doneType.equals("xiaofei") ? "消费" : "还款")
                        .put("is_pos", i.isPos).put("userbankcard_id", i.cardId));
            }
            return out;
        });

        // PlanCardListActivity's cards: the user's, only those of the given can_planning if any.
        s.route("API_PSNL/userbankcard/carddetail", r -> {
            User u = r.user();
            JSONArray out = new JSONArray();
            for (Card c : CardRoutes.cards(r.state, u.userId)) {
                if (r.get("can_planning").isEmpty() || r.get("can_planning").equals(String.valueOf(c.canPlanning))) {
                    out.put(c.toJson());
                }
            }
            return out;
        });

        // The items still to run go, those already run stay; the plan is closed.
        s.route("API_PSNL/planning/cancel_planning", r -> {
            Card card = pr.card(r.user(), r.need("bankcard_id"));
            Plan plan = pr.waiting(card.id);
            if (plan == null) throw new Fail("该卡片没有进行中的规划");
            pr.close(plan);
            r.desc = "已取消规划";
            return null;
        });

        // slink_del_planning: one POS item still to run.
        s.route("API_PSNL/planning/del_planning", r -> {
            Item item = pr.item(r.user(), r.need("auto_planning_id"));
            if (!"11".equals(item.isPos) || !"0".equals(item.operation)) throw new Fail("该笔规划不能删除");
            Plan plan = pr.plans.get(item.planId);
            plan.items.remove(item);
            pr.refresh(plan);
            r.desc = "删除成功";
            return null;
        });

        // slink_do_huankuan_pos: the user swiped the POS repayment himself.
        s.route("POS_PSNL/planning/do_huankuan_pos", r -> {
            Item item = pr.item(r.user(), r.need("auto_planning_id"));
            if (!"11".equals(item.isPos) || !"huankuan".equals(item.doneType) || !"0".equals(item.operation))
                throw new Fail("该笔规划不能标记");
            item.operation = "1";
            item.updateTime = WalletRoutes.now();
            pr.refresh(pr.plans.get(item.planId));
            r.desc = "标记成功";
            return null;
        });
    }

    /** can_planning of a card: 2 while a plan of it waits, else 1. */
    public int canPlanning(String cardId) {
        return waiting(cardId) == null ? 1 : 2;
    }

    /** The user's card, refused when it is not his. */
    Card card(User u, String cardId) {
        Card card = CardRoutes.card(state, u.userId, cardId);
        if (card == null) throw new Fail("卡片不存在");
        return card;
    }

    /** Writes can_planning back to the plan's card, unless the card was deleted. */
    void updateCard(Plan plan) {
        Card card = CardRoutes.card(state, plan.userId, plan.cardId);
        if (card != null) card.canPlanning = canPlanning(plan.cardId);
    }

    /**
     * The items of the user's plans on his cards: is_pos "" all / "11" / "10" / "Others"; operation
     * "" all / "1" running today / "2" tomorrow; ids null for all the cards.
     */
    List<Item> found(User u, List<String> ids, String isPos, String operation) {
        long from = operation.equals("2") ? dayStart(1) : dayStart(0);
        List<Item> found = new ArrayList<>();
        for (Plan p : plans.values()) {
            if (!p.userId.equals(u.userId) || (ids != null && !ids.contains(p.cardId))
                    || CardRoutes.card(state, u.userId, p.cardId) == null) continue;
            for (Item i : p.items) {
                if (isPos.equals("Others") ? i.isPos.equals("10") || i.isPos.equals("11")
                        : !isPos.isEmpty() && !isPos.equals(i.isPos)) continue;
                if (!operation.isEmpty() && (i.time * 1000 < from || i.time * 1000 >= from + 86400000L)) continue;
                found.add(i);
            }
        }
        return found;
    }

    Plan waiting(String cardId) {
        for (Plan p : plans.values()) if (p.cardId.equals(cardId) && p.state.equals("waiting")) return p;
        return null;
    }

    Item item(User u, String id) {
        for (Plan p : plans.values()) {
            if (!p.userId.equals(u.userId)) continue;
            for (Item i : p.items) if (i.id.equals(id)) return i;
        }
        throw new Fail("规划不存在");
    }

    /** A card plans once at a time; a replan ("1") closes the waiting plan first. */
    void checkFree(Card card, boolean close, String replanning) throws Exception {
        Plan plan = waiting(card.id);
        if (plan == null) return;
        if (!replanning.equals("1")) throw new Fail("该卡片已规划");
        if (close) close(plan);
    }

    void close(Plan plan) throws Exception {
        for (Iterator<Item> it = plan.items.iterator(); it.hasNext(); ) {
            if (it.next().operation.equals("0")) it.remove();
        }
        plan.state = "closed";
        updateCard(plan);
    }

    void refresh(Plan plan) throws Exception {
        boolean left = false;
        for (Item i : plan.items) left |= i.operation.equals("0");
        plan.state = left ? "waiting" : "done";
        updateCard(plan);
    }

    static BigDecimal money(String value, String fail) {
        try {
            BigDecimal m = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
            if (m.signum() > 0) return m;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(fail);
    }

    /** Midnight of today + days, in milliseconds. */
    static long dayStart(int days) {
        Calendar c = CardRoutes.day(System.currentTimeMillis());
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /**
     * respData of a generated plan: planning_list (one entry per day, its details one spend then one
     * repayment each) and planning_additional (the totals the confirm sheet shows).
     */
    JSONObject generate(Card card, ApiServer.Request r, String isPos, String mccType) throws Exception {
        BigDecimal total = money(r.need("repay_total_money"), "还款金额不正确");
        int count;
        try {
            count = Integer.parseInt(r.need("repay_total_count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) throw new Fail("还款笔数不正确");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        TreeSet<Long> days = new TreeSet<>();
        for (String d : r.need("repay_dates").split(",")) {
            try {
                days.add(format.parse(d.trim()).getTime());
            } catch (ParseException e) {
                throw new Fail("还款日期不正确");
            }
        }
        if (days.first() < dayStart(0)) throw new Fail("还款日期不能早于今天");
        if (count < days.size()) throw new Fail("还款笔数不能少于还款天数");
        long cents = total.movePointRight(2).longValueExact();
        if (cents < count) throw new Fail("每笔还款金额过小");

        JSONArray list = new JSONArray();
        BigDecimal max = BigDecimal.ZERO;
        int n = 0, d = 0;
        for (long day : days) {
            int k = count / days.size() + (d < count % days.size() ? 1 : 0);
            long slot = 12 * 3600 / k;
            JSONArray details = new JSONArray();
            for (int j = 0; j < k; j++, n++) {
                BigDecimal m = BigDecimal.valueOf(cents / count + (n < cents % count ? 1 : 0), 2);
                max = max.max(m);
                long spend = day / 1000 + 9 * 3600 + j * slot;
                JSONObject consumption = new JSONObject().put("time", spend).put("money", m.toPlainString()).put("is_pos", isPos);
                if (isPos.equals("11")) {
                    consumption.put("cnbBussiness", new JSONObject().put("name", mccType + "商户" + nextId++).put("mccType", mccType));
                } else {
                    consumption.put("mccType", AUTO_TYPES[n % AUTO_TYPES.length]);
                }
                details.put(new JSONObject().put("consumption", new JSONArray().put(consumption))
                        .put("repayment", new JSONObject().put("time", spend + slot / 2).put("money", m.toPlainString()).put("is_pos", isPos)));
            }
            list.put(new JSONObject().put("repay_date", format.format(day)).put("details", details));
            d++;
        }
        BigDecimal fee = total.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
        return new JSONObject().put("bankcard_id", card.id).put("planning_list", list)
                .put("planning_additional", new JSONObject()
                        .put("repay_total_money", total.toPlainString()).put("repay_total_count", String.valueOf(count))
                        .put("consume_total_count", String.valueOf(count)).put("max_in_repayment_list", max.toPlainString())
                        .put("service_charge", fee.toPlainString()).put("hlb_should_balance", fee.toPlainString())
                        .put("execute_period_begin", format.format(days.first()))
                        .put("execute_period_end", format.format(days.last())));
    }

    /** Saves the plan the client sends back (planning_datas = a generated respData) once per request_no. */
    void save(User u, Card card, ApiServer.Request r, String isPos) throws Exception {
        String requestNo = r.need("request_no");
        if (requestNos.contains(requestNo)) throw new Fail("请勿重复提交");
        JSONObject data;
        try {
            data = new JSONObject(r.need("planning_datas"));
        } catch (org.json.JSONException e) {
            throw new Fail("规划数据不正确");
        }
        if (!card.id.equals(data.optString("bankcard_id"))) throw new Fail("规划数据不正确");
        checkFree(card, true, r.get("is_replanning"));
        Plan plan = new Plan();
        plan.id = String.valueOf(nextId++);
        plan.cardId = card.id;
        plan.userId = u.userId;
        plan.isPos = isPos;
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray list = data.getJSONArray("planning_list");
        for (int i = 0; i < list.length(); i++) {
            JSONArray details = list.getJSONObject(i).getJSONArray("details");
            for (int j = 0; j < details.length(); j++) {
                JSONArray consumption = details.getJSONObject(j).getJSONArray("consumption");
                for (int k = 0; k < consumption.length(); k++) {
                    JSONObject c = consumption.getJSONObject(k);
                    JSONObject b = c.optJSONObject("cnbBussiness");
                    plan.items.add(item(plan, "xiaofei", c, b == null ? null : b.optString("name")));
                }
                Item repay = item(plan, "huankuan", details.getJSONObject(j).getJSONObject("repayment"), null);
                sum = sum.add(repay.amount);
                plan.items.add(repay);
            }
        }
        if (sum.compareTo(new BigDecimal(data.getJSONObject("planning_additional").getString("repay_total_money"))) != 0)
            throw new Fail("规划数据不正确");
        requestNos.add(requestNo);
        plans.put(plan.id, plan);
        updateCard(plan);
        // A new plan repays what a closed trade left.
        card.tradeClosed = false;
    }

    private Item item(Plan plan, String doneType, JSONObject json, String business) {
        Item i = new Item();
        i.id = String.valueOf(nextId++);
        i.planId = plan.id;
        i.cardId = plan.cardId;
        i.doneType = doneType;
        i.isPos = plan.isPos;
        i.business = business;
        i.amount = money(json.optString("money"), "规划数据不正确");
        i.time = json.optLong("time");
        i.updateTime = WalletRoutes.now();
        return i;
    }
}
