// Part of the local replacement of the app's backend API (stubs/server, see README): MerchantRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * Merchant collection (the yibao/* paths): opening steps (basic info, settlement account, photos),
 * opening the product, quick-pay orders and their list; the area list and branch (CNAPS) look-ups
 * behind the settlement form (its card BIN look-up is the cards area's); and the merchant type
 * rules (get/set_merchant_rule). The manager and the account holder are the user's verified name.
 * The payment channel is outside: an order's payUrl is a plain stand-in page and orders stay unpaid.
 */
public class MerchantRoutes {

    /** Area file: code|name|parent code; provinces hang under "1". */
    static final String AREAS = """
            110000|北京市|1
            110100|北京市|110000
            110101|东城区|110100
            110102|西城区|110100
            110105|朝阳区|110100
            110108|海淀区|110100
            440000|广东省|1
            440100|广州市|440000
            440104|越秀区|440100
            440106|天河区|440100
            440300|深圳市|440000
            440304|福田区|440300
            440305|南山区|440300
            330000|浙江省|1
            330100|杭州市|330000
            330102|上城区|330100
            330106|西湖区|330100
            330200|宁波市|330000
            330203|海曙区|330200
            330212|鄞州区|330200
            """;

    /** Branch table: bank (as the card-bin look-up names it)|province|city|branch|cnaps. */
    static final String BRANCHES = """
            招商银行|北京市|北京市|招商银行北京分行营业部|308100005019
            招商银行|北京市|北京市|招商银行北京朝阳门支行|308100005158
            招商银行|广东省|广州市|招商银行广州分行营业部|308581002011
            招商银行|广东省|深圳市|招商银行深圳分行营业部|308584000013
            工商银行|北京市|北京市|中国工商银行北京分行营业部|102100000030
            工商银行|广东省|广州市|中国工商银行广州第一支行|102581000013
            建设银行|浙江省|杭州市|中国建设银行杭州西湖支行|105331000010
            农业银行|浙江省|宁波市|中国农业银行宁波海曙支行|103332000017
            中国银行|广东省|深圳市|中国银行深圳分行营业部|104584000003
            """;

    /** Merchant types: id|name|money_min|money_max|money_rule (the defaults of each user's rules). */
    static final String TYPES = """
            1|餐饮|10|500|2
            2|超市|20|1000|1
            3|百货|100|3000|2
            4|加油站|100|800|3
            5|酒店|200|5000|4
            """;

    /** busType → name of the opening step it belongs to. */
    static final Map<String, String> PICS = new LinkedHashMap<>();

    static {
        PICS.put("id_card_front", "身份证照片");
        PICS.put("id_card_back", "身份证照片");
        PICS.put("p_id_card_front", "手持身份证照片");
        PICS.put("bank_card_front", "银行卡照片");
        PICS.put("p_bank_card_front", "手持银行卡照片");
    }

    /** Amount from which create_order asks for a confirmation first. */
    static final BigDecimal WARN_AMOUNT = new BigDecimal("10000");
    static final BigDecimal MAX_AMOUNT = new BigDecimal("50000");

    /** One user's merchant data. */
    public static class Merchant {
        public String address = "";
        /** Saved settlement account (the setup_settlement keys), null until added. */
        public JSONObject settlement;
        /** busType → url of the saved photo. */
        public final Map<String, String> pics = new HashMap<>();
        public boolean opened;
        /** Orders, oldest first. */
        public final List<JSONObject> orders = new ArrayList<>();
        /** Merchant type id → {money_min, money_max, money_rule} changed by the user. */
        public final Map<String, JSONObject> rules = new HashMap<>();
    }

    private static final Map<ApiServer, MerchantRoutes> BY_SERVER = new WeakHashMap<>();

    public final Map<String, Merchant> merchants = new HashMap<>();
    /** Uploaded url → user_id of its owner. */
    public final Map<String, String> uploads = new HashMap<>();
    private final ApiServer server;
    private int nextUpload = 1, nextOrder = 1;

    private MerchantRoutes(ApiServer server) {
        this.server = server;
    }

    public static synchronized MerchantRoutes of(ApiServer s) {
        return BY_SERVER.get(s);
    }

    public synchronized Merchant merchant(User u) {
        Merchant m = merchants.get(u.userId);
        if (m == null) {
            m = new Merchant();
            merchants.put(u.userId, m);
        }
        return m;
    }

    static void register(ApiServer s) {
        final MerchantRoutes mr = new MerchantRoutes(s);
        synchronized (MerchantRoutes.class) {
            BY_SERVER.put(s, mr);
        }

        s.route("API_PSNL/yibao/get_apply_status", r -> {
            Merchant m = mr.merchant(r.user());
            JSONObject status = new JSONObject()
                    .put("statusBasicInfo", m.address.isEmpty() ? "0" : "1")
                    .put("statusSettleInfo", m.settlement == null ? "0" : "1")
                    .put("statusIdCardCoin", m.pics.containsKey("id_card_front") && m.pics.containsKey("id_card_back") ? "1" : "0")
                    .put("statusIdCardHand", m.pics.containsKey("p_id_card_front") ? "1" : "0")
                    .put("statusBankcard", m.pics.containsKey("bank_card_front") ? "1" : "0")
                    .put("statusBankcardHand", m.pics.containsKey("p_bank_card_front") ? "1" : "0");
            // 1 filling in, 2 everything saved, 3 opened
            return status.put("stepNum", m.opened ? "3" : missing(m).isEmpty() ? "2" : "1");
        });

        // 00 reads, 01 saves the business address; the address is fixed once the product is open.
        s.route("API_PSNL/yibao/setup_basic", r -> {
            User u = r.user();
            Merchant m = mr.merchant(u);
            String op = r.need("opType");
            if (op.equals("01")) {
                if (m.opened) throw new Fail("商户收款已开通，经营地址不可修改");
                m.address = r.need("open_acct_addr");
                r.desc = "基本资料已保存";
                return null;
            }
            if (!op.equals("00")) throw new Fail("opType 错误");
            return new JSONObject().put("manager", u.trueName).put("manager_tel", u.mobile)
                    .put("identity_no", u.idCard).put("open_acct_addr", m.address).put("can_update", m.opened ? "0" : "1");
        });

        // 00 reads, 01 adds (none saved yet), 02 changes the saved account.
        s.route("API_PSNL/yibao/setup_settlement", r -> {
            User u = r.user();
            Merchant m = mr.merchant(u);
            String op = r.need("opType");
            if (op.equals("00")) {
                // the form takes any answer with code 1 as a saved account (area objects included)
                if (m.settlement == null) throw new Fail("尚未添加结算信息");
                return new JSONObject(m.settlement.toString()).put("account_name", u.trueName);
            }
            if (op.equals("01") && m.settlement != null) throw new Fail("已添加结算信息，请变更结算信息");
            if (op.equals("02") && m.settlement == null) throw new Fail("尚未添加结算信息");
            if (!op.equals("01") && !op.equals("02")) throw new Fail("opType 错误");
            String num = r.need("bankcard_num");
            if (!num.matches("\\d{12,19}")) throw new Fail("银行卡号格式不正确");
            JSONObject settlement = new JSONObject().put("bankcard_num", num).put("bankcard_name", r.need("bankcard_name"))
                    .put("branch_name", r.need("branch_name")).put("cnaps", r.need("cnaps"));
            for (String level : new String[]{"province", "city", "district"}) {
                JSONObject area = new JSONObject(r.need(level));
                if (!level.equals("district") && area.optString("areaCode").isEmpty()) throw new Fail("请选择开户地区");
                settlement.put(level, new JSONObject().put("areaCode", area.optString("areaCode")).put("areaName", area.optString("areaName")));
            }
            m.settlement = settlement;
            r.desc = op.equals("01") ? "结算信息已添加" : "结算信息已变更";
            return null;
        });

        // 00 lists the saved photos; 01 saves img_list, whose urls must be this user's uploads.
        s.route("API_PSNL/yibao/setup_pic", r -> {
            User u = r.user();
            Merchant m = mr.merchant(u);
            String op = r.need("opType");
            if (op.equals("00")) {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : m.pics.entrySet())
                    list.put(new JSONObject().put("busType", e.getKey()).put("url", e.getValue()));
                return list;
            }
            if (!op.equals("01")) throw new Fail("opType 错误");
            JSONArray list = new JSONArray(r.need("img_list"));
            Map<String, String> pics = new HashMap<>();
            for (int i = 0; i < list.length(); i++) {
                String busType = list.getJSONObject(i).optString("busType"), url = list.getJSONObject(i).optString("url");
                if (!PICS.containsKey(busType)) throw new Fail("图片类型错误");
                if (!u.userId.equals(mr.uploads.get(url))) throw new Fail("图片不存在，请重新上传");
                pics.put(busType, url);
            }
            m.pics.putAll(pics);
            r.desc = "照片已保存";
            return null;
        });

        // Multipart: keeps img_resource under a url the replacement serves (relative to base_url).
        s.route("API_PSNL/upload/upload_pic", r -> {
            User u = r.user();
            String busType = r.need("busType");
            if (!PICS.containsKey(busType)) throw new Fail("图片类型错误");
            byte[] bytes = r.files.get("img_resource");
            if (bytes == null || bytes.length == 0) throw new Fail("请选择图片");
            String url = "merchant_pic/" + u.userId + "/" + busType + "_" + (mr.nextUpload++) + ".jpg";
            mr.server.route(url, file -> new ApiServer.Raw("image/jpeg", bytes));
            mr.uploads.put(url, u.userId);
            r.desc = "上传成功";
            return new JSONObject().put("url", url);
        });

        s.route("API_PSNL/yibao/apply_product", r -> {
            Merchant m = mr.merchant(r.user());
            if (m.opened) {
                r.desc = "商户收款已开通";
                return null;
            }
            List<String> missing = missing(m);
            if (!missing.isEmpty()) throw new Fail("请先完善" + String.join("、", missing));
            m.opened = true;
            r.desc = "开通成功";
            return null;
        });

        // cityCode "1" lists the provinces, any other code the areas under it.
        s.route("API_PSNL/yibao/get_city_code", r -> {
            String parent = r.need("cityCode");
            JSONArray list = new JSONArray();
            for (String[] a : rows(AREAS))
                if (a[2].equals(parent)) list.put(new JSONObject().put("areaCode", a[0]).put("areaName", a[1]));
            return list;
        });

        s.route("POS_PSNL/pos/query_cnaps", r -> {
            String bank = r.need("bank_name"), province = r.need("deposit_province"), city = r.need("deposit_city");
            JSONArray list = new JSONArray();
            for (String[] b : rows(BRANCHES))
                if (b[0].equals(bank) && b[1].equals(province) && b[2].equals(city))
                    list.put(new JSONObject().put("branch_name", b[3]).put("cnaps", b[4]));
            return list;
        });

        s.route("API_PSNL/yibao/create_order", r -> {
            User u = r.user();
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.need("amount"));
            } catch (NumberFormatException e) {
                throw new Fail("金额格式不正确");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) throw new Fail("金额格式不正确");
            if (amount.compareTo(MAX_AMOUNT) > 0) throw new Fail("单笔收款不能超过" + MAX_AMOUNT + "元");
            if (!mr.merchant(u).opened) throw new Fail("请先开通商户收款");
            JSONObject order = mr.order(u, amount);
            return new JSONObject().put("payUrl", "http://127.0.0.1:" + mr.server.port() + "/yibao/cashier/" + order.getString("yb_sn"))
                    .put("warningTxt", amount.compareTo(WARN_AMOUNT) >= 0
                            ? "单笔收款" + order.getString("yb_amount") + "元，金额较大，请确认付款卡为本人所有后前往支付" : "");
        });

        // Newest first; totalPages at the top level.
        s.route("API_PSNL/yibao/get_bill_list", r -> {
            List<JSONObject> orders = new ArrayList<>(mr.merchant(r.user()).orders);
            Collections.reverse(orders);
            int size = Math.max(1, intOr(r.get("pageSize"), 10)), page = Math.max(1, intOr(r.get("page"), 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(orders.size(), page * size); i++) list.put(orders.get(i));
            r.top.put("totalPages", (orders.size() + size - 1) / size);
            return list;
        });

        s.route("POS_PSNL/planning/get_merchant_rule", r -> {
            Merchant m = mr.merchant(r.user());
            JSONArray list = new JSONArray();
            int sort = 1;
            for (String[] t : rows(TYPES)) {
                JSONObject rule = m.rules.get(t[0]);
                list.put(new JSONObject().put("id", t[0]).put("merchant_type_name", t[1]).put("sort", String.valueOf(sort++))
                        .put("money_min", rule == null ? t[2] : rule.getString("money_min"))
                        .put("money_max", rule == null ? t[3] : rule.getString("money_max"))
                        .put("money_rule", rule == null ? t[4] : rule.getString("money_rule"))
                        .put("remark", ""));
            }
            return list;
        });

        s.route("POS_PSNL/planning/set_merchant_rule", r -> {
            Merchant m = mr.merchant(r.user());
            String id = r.need("id");
            boolean known = false;
            for (String[] t : rows(TYPES)) known |= t[0].equals(id);
            if (!known) throw new Fail("商户类型不存在");
            BigDecimal min, max;
            try {
                min = new BigDecimal(r.need("money_min"));
                max = new BigDecimal(r.need("money_max"));
            } catch (NumberFormatException e) {
                throw new Fail("金额格式不正确");
            }
            if (min.signum() < 0 || min.compareTo(max) > 0) throw new Fail("最低金额不能大于最高金额");
            String rule = r.need("money_rule");
            if (!rule.matches("[1-4]")) throw new Fail("金额规则错误");
            m.rules.put(id, new JSONObject().put("money_min", min.toPlainString()).put("money_max", max.toPlainString())
                    .put("money_rule", rule));
            r.desc = "修改成功";
            return null;
        });
    }

    /**
     * A new unpaid order of u ("00" 待支付); its cashier page is a plain stand-in, since the payment
     * channel is outside.
     */
    public synchronized JSONObject order(User u, BigDecimal amount) throws Exception {
        int id = nextOrder++;
        long now = WalletRoutes.now();
        String sn = "YB" + now + String.format("%04d", id);
        JSONObject order = new JSONObject().put("yb_id", String.valueOf(id)).put("yb_user_id", u.userId).put("yb_sn", sn)
                .put("yb_amount", amount.setScale(2).toPlainString()).put("yb_add_time", String.valueOf(now))
                .put("yb_payment_state", "00").put("yb_payment_text", "待支付");
        merchant(u).orders.add(order);
        String page = "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body><h3>收银台</h3><p>订单 " + sn
                + "</p><p>金额 ¥" + order.getString("yb_amount") + "</p><p>支付通道不在本环境中，订单保持待支付。</p></body></html>";
        server.route("yibao/cashier/" + sn, file -> new ApiServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)));
        return order;
    }

    /** Names of the opening steps not saved yet. */
    static List<String> missing(Merchant m) {
        List<String> missing = new ArrayList<>();
        if (m.address.isEmpty()) missing.add("基本资料");
        if (m.settlement == null) missing.add("结算信息");
        for (Map.Entry<String, String> e : PICS.entrySet())
            if (!m.pics.containsKey(e.getKey()) && !missing.contains(e.getValue())) missing.add(e.getValue());
        return missing;
    }

    static List<String[]> rows(String table) {
        List<String[]> rows = new ArrayList<>();
        for (String line : table.split("\n")) if (!line.isBlank()) rows.add(line.trim().split("\\|"));
        return rows;
    }

    static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
