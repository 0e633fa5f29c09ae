// Part of the local replacement of the app's backend API (stubs/server, see README): WalletRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import apiserver.ApiServer.Fail;
import apiserver.CardRoutes.Card;
import apiserver.ApiState.User;

/**
 * Wallet: the balance (ApiState.User.balance), recharge and withdrawal, the commission wallet and
 * the POS profit-share wallet, and the records of each (planning/pd_log_list,
 * payment/commission_withdraw_list). Profit shares (fenruns) are paid into the balance; their sum
 * is user_fenruns. The cards are the cards area's (CardRoutes); a recharge takes the money from a
 * card opened for quick pay (automatic planning), "0002" otherwise.
 */
public class WalletRoutes {

    /** Withdrawal fee: 0.5% of the amount, at least 2.00 yuan. */
    public static final BigDecimal FEE_RATE = new BigDecimal("0.005"), FEE_MIN = new BigDecimal("2.00");

    private static final Map<ApiServer, WalletRoutes> BY_SERVER = new WeakHashMap<>();

    private final ApiServer server;
    /** Records by user_id, oldest first; kind "wallet", "commission", "fenruns" or "fenruns_pos". */
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    /** Merchant (share wallet) withdrawals by user_id, oldest first. */
    private final Map<String, List<JSONObject>> merchantWithdrawals = new HashMap<>();
    private final Map<String, BigDecimal> commission = new HashMap<>(), fenrunsPos = new HashMap<>(),
            fenrunsTotal = new HashMap<>();
    private int nextId = 1;

    private WalletRoutes(ApiServer server) {
        this.server = server;
    }

    public static synchronized WalletRoutes of(ApiServer s) {
        return BY_SERVER.get(s);
    }

    static void register(ApiServer s) {
        final WalletRoutes w = new WalletRoutes(s);
        synchronized (WalletRoutes.class) {
            BY_SERVER.put(s, w);
        }

        // slink_data_balance
        s.route("API_PSNL/user/get_user_balance", r -> {
            User u = r.user();
            return new JSONObject().put("user_balance", money(u.balance))
                    .put("user_fenruns", money(get(w.fenrunsTotal, u)))
                    .put("user_fenruns_pos", money(get(w.fenrunsPos, u)))
                    .put("user_commission", money(get(w.commission, u)));
        });

        s.route("API_PSNL/user/hlb_recharge", r -> {
            User u = r.user();
            Card card = w.card(u, r.need("bankcard_id"));
            if (!card.quickpay) throw new Fail("0002", "该卡片尚未开通自动规划，请先开通");
            BigDecimal amount = amount(r.need("rechargeAmount"));
            if (amount.compareTo(new BigDecimal("0.50")) < 0) throw new Fail("充值金额不能少于0.50元");
            u.balance = u.balance.add(amount);
            w.record(u, "wallet", amount, "充值-" + cardName(card), now());
            r.desc = "充值成功";
            return new JSONObject().put("user_balance", money(u.balance));
        });

        s.route("API_PSNL/user/hlb_withdraw", r -> {
            User u = r.user();
            Card card = w.card(u, r.need("bankcard_id"));
            BigDecimal amount = amount(r.need("withdrawAmount"));
            JSONObject fee = fee(amount, u.balance);
            if ("1".equals(r.get("isQueryPoundage"))) {
                r.desc = "手续费查询成功";
                return fee;
            }
            u.balance = u.balance.subtract(amount);
            w.record(u, "wallet", amount.negate(), "提现-" + cardName(card), now());
            r.desc = "提现申请已提交";
            return fee;
        });

        // withdrawType: hlb_withdraw_commission (commission wallet) or hlb_withdraw_fenruns_pos.
        s.route("API_PSNL/user/hlb_withdraw_merchant", r -> {
            User u = r.user();
            Card card = w.card(u, r.need("bankcard_id"));
            String type = r.need("withdrawType");
            Map<String, BigDecimal> wallet;
            if (type.equals("hlb_withdraw_commission")) wallet = w.commission;
            else if (type.equals("hlb_withdraw_fenruns_pos")) wallet = w.fenrunsPos;
            else throw new Fail("不支持的提现类型");
            BigDecimal amount = amount(r.need("withdrawAmount"));
            JSONObject fee = fee(amount, get(wallet, u));
            if ("1".equals(r.get("isQueryPoundage"))) {
                r.desc = "手续费查询成功";
                return fee;
            }
            wallet.put(u.userId, get(wallet, u).subtract(amount));
            long time = now();
            if (wallet == w.commission) w.record(u, "commission", amount.negate(), "奖励提现-" + cardName(card), time);
            else w.record(u, "fenruns_pos", amount.negate(), "POS分润提现-" + cardName(card), time);
            list(w.merchantWithdrawals, u).add(new JSONObject().put("id", w.nextId++).put("withdraw_type", type)
                    .put("amount", money(amount)).put("poundage", fee.getString("poundage"))
                    .put("actual_amount", fee.getString("actual_amount"))
                    .put("bankcard_num", card.num).put("add_time", time));
            r.desc = "提现申请已提交";
            return fee;
        });

        s.route("API_PSNL/payment/commission_withdraw_list", r -> {
            User u = r.user();
            return page(r, within(list(w.merchantWithdrawals, u), r, "add_time"), r.get("page"), r.get("num"));
        });

        // check_type: wallet, commission or fenruns.
        s.route("API_PSNL/planning/pd_log_list", r -> {
            User u = r.user();
            String type = r.need("check_type");
            if (!type.equals("wallet") && !type.equals("commission") && !type.equals("fenruns"))
                throw new Fail("记录类型不正确");
            List<JSONObject> of = new ArrayList<>();
            for (JSONObject o : list(w.records, u)) if (o.getString("lg_type").equals(type)) of.add(o);
            r.desc = "获取成功";
            return page(r, within(of, r, "lg_add_time"), r.get("page"), r.get("num"));
        });
    }

    /**
     * Pays in or takes out money with its record (kind "wallet", "commission", "fenruns" or
     * "fenruns_pos"; time in seconds): how the balance and the share wallets are filled.
     */
    public void credit(User u, String kind, BigDecimal amount, String desc, long time) throws Exception {
        synchronized (server) {
            if (kind.equals("wallet") || kind.equals("fenruns")) u.balance = u.balance.add(amount);
            if (kind.equals("fenruns")) fenrunsTotal.put(u.userId, get(fenrunsTotal, u).add(amount));
            if (kind.equals("commission")) commission.put(u.userId, get(commission, u).add(amount));
            if (kind.equals("fenruns_pos")) fenrunsPos.put(u.userId, get(fenrunsPos, u).add(amount));
            record(u, kind, amount, desc, time);
        }
    }

    /** A share wallet's balance: "commission" or "fenruns_pos". */
    public BigDecimal wallet(User u, String kind) {
        synchronized (server) {
            return get(kind.equals("commission") ? commission : fenrunsPos, u);
        }
    }

    private void record(User u, String kind, BigDecimal amount, String desc, long time) throws Exception {
        list(records, u).add(new JSONObject().put("lg_id", nextId++).put("lg_type", kind).put("lg_desc", desc)
                .put("lg_amount", (amount.signum() > 0 ? "+" : "") + money(amount)).put("lg_add_time", time));
    }

    private Card card(User u, String bankcardId) {
        Card card = CardRoutes.card(server.state, u.userId, bankcardId);
        if (card == null) throw new Fail("银行卡不存在");
        return card;
    }

    private static String cardName(Card card) {
        String num = card.num;
        return card.bank + "(" + (num.length() > 4 ? num.substring(num.length() - 4) : num) + ")";
    }

    /** The fee of a withdrawal from {@code balance}; refuses one that the fee eats up or the balance can't cover. */
    static JSONObject fee(BigDecimal amount, BigDecimal balance) throws Exception {
        BigDecimal fee = amount.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP).max(FEE_MIN);
        if (amount.compareTo(fee) <= 0) throw new Fail("提现金额需大于手续费" + money(fee) + "元");
        if (amount.compareTo(balance) > 0) throw new Fail("可提现金额不足，当前可提现" + money(balance) + "元");
        return new JSONObject().put("withdraw_amount", money(amount)).put("poundage", money(fee))
                .put("actual_amount", money(amount.subtract(fee)));
    }

    static BigDecimal amount(String text) {
        try {
            BigDecimal v = new BigDecimal(text);
            if (v.signum() > 0 && v.scale() <= 2) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail("金额格式不正确");
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static BigDecimal get(Map<String, BigDecimal> m, User u) {
        BigDecimal v = m.get(u.userId);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> m, User u) {
        List<JSONObject> l = m.get(u.userId);
        if (l == null) m.put(u.userId, l = new ArrayList<>());
        return l;
    }

    /** The entries between begin_time and end_time (yyyy-MM-dd, or seconds; empty = open), newest first. */
    private static List<JSONObject> within(List<JSONObject> all, ApiServer.Request r, String timeKey) {
        long begin = time(r.get("begin_time"), false), end = time(r.get("end_time"), true);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all) {
            long t = o.optLong(timeKey);
            if (t >= begin && t <= end) out.add(o);
        }
        Collections.reverse(out);
        Collections.sort(out, (a, b) -> Long.compare(b.optLong(timeKey), a.optLong(timeKey)));
        return out;
    }

    private static long time(String text, boolean end) {
        if (text.isEmpty()) return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        if (text.matches("\\d+")) return Long.parseLong(text);
        try {
            long day = new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime() / 1000L;
            return end ? day + 86399 : day;
        } catch (ParseException e) {
            throw new Fail("时间格式不正确");
        }
    }

    /** One page (page from 1, num per page, default 20) with the page count as top-level count_page. */
    static JSONArray page(ApiServer.Request r, List<JSONObject> all, String pageText, String numText) throws Exception {
        int page = pageText.matches("\\d+") ? Math.max(1, Integer.parseInt(pageText)) : 1;
        int num = numText.matches("\\d+") && Integer.parseInt(numText) > 0 ? Integer.parseInt(numText) : 20;
        r.top.put("count_page", (all.size() + num - 1) / num);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * num; i < all.size() && i < page * num; i++) out.put(all.get(i));
        return out;
    }
}
