// Part of the local replacement of the app's backend API (stubs/server, see README): MemberRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * Membership: the VIP levels and their prices, upgrade orders, join applications and the members
 * a user has referred. An order becomes paid only through confirmPayment, the payment platform's
 * confirmation, which no route reaches: the app's own report (payment/order_notify) is kept and
 * grants nothing, and no activation code exists.
 */
public class MemberRoutes {

    /** An upgrade order; "paid" only after confirmPayment. */
    public static class Order {
        public String outTradeNo, userId, levelId;
        public BigDecimal amount;
        public boolean paid;
        /** What the app reported through payment/order_notify. */
        public final List<JSONObject> reports = new ArrayList<>();
    }

    /** level_id -> {level_id, level_name, price, level_desc}. */
    private final Map<String, JSONObject> levels = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Join applications: {apply_id, user_id, level_id, apply_name, apply_mobile, status "0" pending}. */
    public final List<JSONObject> applications = new ArrayList<>();

    private static final Map<ApiServer, MemberRoutes> BY_SERVER = new WeakHashMap<>();
    private final ApiServer server;
    private int nextOrder = 1;

    private MemberRoutes(ApiServer server) {
        this.server = server;
        level("1", "VIP会员", "99.00", "信用卡智能还款、测卡不限次数");
        level("2", "合伙人", "399.00", "VIP全部权益，推广奖励与分润");
        level("3", "代理商", "999.00", "合伙人全部权益，团队分润");
    }

    private void level(String id, String name, String price, String desc) {
        try {
            levels.put(id, new JSONObject().put("level_id", id).put("level_name", name).put("price", price)
                    .put("level_desc", desc));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized MemberRoutes of(ApiServer s) {
        return BY_SERVER.get(s);
    }

    static void register(ApiServer s) {
        final MemberRoutes m = new MemberRoutes(s);
        synchronized (MemberRoutes.class) {
            BY_SERVER.put(s, m);
        }

        // slink_data_upgrade_detail: the VIP state and, for a non-VIP, the order of the first level.
        s.route("API_PSNL/user/get_upgrade_detail", r -> {
            User u = r.user();
            JSONObject out = new JSONObject().put("vip_status", "1".equals(u.vip) ? 1 : 0);
            if (!"1".equals(u.vip)) {
                Order o = m.order(u, "1");
                out.put("money", WalletRoutes.money(o.amount)).put("order_info", m.orderInfo(o))
                        .put("out_trade_no", o.outTradeNo);
            }
            return out;
        });

        s.route("API_PSNL/user/upgrade_vip_menu_detail", r -> {
            User u = r.user();
            return new JSONObject().put("vip_status", "1".equals(u.vip) ? 1 : 0)
                    .put("list", new JSONArray(m.levels.values()));
        });

        s.route("API_PSNL/user/upgrade_vip_create_order", r -> {
            User u = r.user();
            if (!"alipay".equals(r.get("payment_code"))) throw new Fail("当前不支持该支付方式");
            Order o = m.order(u, r.need("level_id"));
            return new JSONObject().put("out_trade_no", o.outTradeNo).put("order_info", m.orderInfo(o))
                    .put("amount", WalletRoutes.money(o.amount));
        });

        // trade_type "upgrade": the level whose price is the amount.
        s.route("API_PSNL/payment/create_order", r -> {
            User u = r.user();
            if (!"alipay".equals(r.get("payment_code"))) throw new Fail("当前不支持该支付方式");
            if (!"upgrade".equals(r.get("trade_type"))) throw new Fail("不支持的订单类型");
            String level = null;
            for (JSONObject l : m.levels.values())
                if (new BigDecimal(l.getString("price")).compareTo(WalletRoutes.amount(r.need("amount"))) == 0)
                    level = l.getString("level_id");
            if (level == null) throw new Fail("金额与升级套餐不符");
            Order o = m.order(u, level);
            return new JSONObject().put("out_trade_no", o.outTradeNo).put("order_info", m.orderInfo(o));
        });

        s.route("API_PSNL/payment/order_notify", r -> {
            User u = r.user();
            Order o = m.orders.get(r.need("out_trade_no"));
            if (o == null || !o.userId.equals(u.userId)) throw new Fail("订单不存在");
            o.reports.add(new JSONObject().put("trade_no", r.get("trade_no")).put("trade_amount", r.get("trade_amount"))
                    .put("pay_status", r.get("pay_status")).put("time", WalletRoutes.now()));
            r.desc = o.paid ? "订单已支付" : "支付结果待支付平台确认";
            return new JSONObject().put("order_status", o.paid ? "1" : "0");
        });

        s.route("API_PSNL/payment/active_code_to_vip", r -> {
            r.user();
            r.need("activation_code");
            throw new Fail("激活码无效或已被使用");
        });

        s.route("API_PSNL/share/set_upgrade_apply", r -> {
            User u = r.user();
            String level = r.need("level_id");
            if (!m.levels.containsKey(level)) throw new Fail("升级套餐不存在");
            String name = r.need("apply_name"), mobile = r.need("apply_mobile");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            for (JSONObject a : m.applications)
                if (a.getString("user_id").equals(u.userId) && a.getString("status").equals("0"))
                    throw new Fail("已有申请正在审核，请耐心等待");
            JSONObject a = new JSONObject().put("apply_id", m.applications.size() + 1).put("user_id", u.userId)
                    .put("level_id", level).put("apply_name", name).put("apply_mobile", mobile)
                    .put("status", "0").put("add_time", WalletRoutes.now());
            m.applications.add(a);
            r.desc = "申请已提交，请等待审核";
            return new JSONObject().put("apply_id", a.get("apply_id")).put("status", "0");
        });

        // member_type "0" common, "1" VIP: the users who signed up with this user's invite code.
        s.route("API_PSNL/share/get_member_list", r -> {
            User u = r.user();
            String type = r.need("member_type");
            List<JSONObject> members = new ArrayList<>();
            for (User o : r.state.users.values()) {
                if (u.userId.equals(o.inviterId) && type.equals("1".equals(o.vip) ? "1" : "0")) {
                    members.add(0, new JSONObject().put("nickname", o.nickname)
                            .put("user_mobile", o.mobile.substring(0, 3) + "****" + o.mobile.substring(7))
                            .put("user_role_text", "1".equals(o.vip) ? "VIP会员" : "普通会员"));
                }
            }
            r.desc = "获取成功";
            return WalletRoutes.page(r, members, r.get("page"), r.get("pageSize"));
        });
    }

    /** The user's unpaid order of that level, or a new one; refuses a VIP. */
    private Order order(User u, String levelId) throws Exception {
        if ("1".equals(u.vip)) throw new Fail("已经是VIP会员");
        JSONObject level = levels.get(levelId);
        if (level == null) throw new Fail("升级套餐不存在");
        for (Order o : orders.values())
            if (!o.paid && o.userId.equals(u.userId) && o.levelId.equals(levelId)) return o;
        Order o = new Order();
        o.outTradeNo = "VIP" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        o.userId = u.userId;
        o.levelId = levelId;
        o.amount = new BigDecimal(level.getString("price"));
        orders.put(o.outTradeNo, o);
        return o;
    }

    private String orderInfo(Order o) throws Exception {
        return "out_trade_no=" + o.outTradeNo + "&amp;total_amount=" + WalletRoutes.money(o.amount)
                + "&amp;subject=" + levels.get(o.levelId).getString("level_name") + "升级";
    }

    /**
     * The payment platform confirms that an order is paid: its user becomes VIP. No route calls
     * this (the billing stand-in never pays); only a test's own call does.
     */
    public void confirmPayment(String outTradeNo) {
        synchronized (server) {
            Order o = orders.get(outTradeNo);
            o.paid = true;
            server.state.users.get(o.userId).vip = "1";
        }
    }
}
