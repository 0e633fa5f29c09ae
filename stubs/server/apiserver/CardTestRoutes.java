// Part of the local replacement of the app's backend API (stubs/server, see README): CardTestRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * Card tests (api_name_code apistore-a12): a test's submission (slink_card_evaluation), the user's
 * tests (slink_data_record_card) and one test's status (card_evaluation_check_status). The
 * card-data service is outside: this stand-in derives bank, brand and card name from the card
 * number (BINS and brand()) and records the test, done at once, with its time.
 */
public class CardTestRoutes {

    static final String API_NAME_CODE = "apistore-a12";

    /** Card number prefix, bank, card name. */
    static final String[][] BINS = {
            {"622575", "招商银行", "招商银行信用卡"},
            {"439188", "招商银行", "招商银行VISA信用卡"},
            {"436742", "建设银行", "龙卡信用卡"},
            {"625907", "中国银行", "中银信用卡"},
            {"524090", "平安银行", "平安银行信用卡"},
            {"622690", "中信银行", "中信银行信用卡"},
    };

    static class Test {
        String userId, orderNo, holder, num, idCard, mobile, bank, brand, cardName;
        long time;

        JSONObject toJson() throws Exception {
            return new JSONObject().put("order_no", orderNo).put("add_time", time).put("status", "1")
                    .put("api_name_code", API_NAME_CODE)
                    .put("apr_send_datas", new JSONObject().put("cardholder", holder).put("bank_name", bank)
                            .put("bankcard_num", num).put("card_brand", brand).put("card_name", cardName));
        }
    }

    /** The card organisation from the leading digits. */
    static String brand(String num) {
        if (num.startsWith("62")) return "银联";
        if (num.startsWith("4")) return "VISA";
        if (num.matches("5[1-5].*")) return "MasterCard";
        if (num.startsWith("35")) return "JCB";
        return "其他";
    }

    static String[] bin(String num) {
        for (String[] b : BINS) if (num.startsWith(b[0])) return b;
        return null;
    }

    static void register(ApiServer s) {
        final List<Test> tests = new ArrayList<>();

        s.route("API_PSNL/api/card_evaluation", r -> {
            User u = r.user();
            if (!API_NAME_CODE.equals(r.get("api_name_code"))) throw new Fail("不支持的测评类型");
            Test t = new Test();
            t.userId = u.userId;
            t.holder = r.need("cardholder");
            t.num = r.need("bankcard_num");
            t.idCard = r.need("id_card");
            t.mobile = r.need("mobile");
            String[] bin = bin(t.num);
            if (bin == null) throw new Fail("无法识别该卡号所属银行");
            t.bank = bin[1];
            t.cardName = bin[2];
            t.brand = brand(t.num);
            t.time = WalletRoutes.now();
            t.orderNo = "CT" + t.time + String.format("%04d", tests.size() + 1);
            tests.add(t);
            r.desc = "测评已提交";
            return new JSONObject().put("order_no", t.orderNo).put("add_time", t.time);
        });

        // The user's tests, newest first; bankcard_num (optional) keeps one card's.
        s.route("API_PSNL/api/card_evaluation_list", r -> {
            User u = r.user();
            if (!API_NAME_CODE.equals(r.get("api_name_code"))) throw new Fail("不支持的测评类型");
            String num = r.get("bankcard_num");
            JSONArray rows = new JSONArray();
            for (int i = tests.size() - 1; i >= 0; i--) {
                Test t = tests.get(i);
                if (t.userId.equals(u.userId) && (num.isEmpty() || num.equals(t.num))) rows.put(t.toJson());
            }
            return rows;
        });

        s.route("API_PSNL/api/card_evaluation_check_status", r -> {
            User u = r.user();
            String orderNo = r.need("order_no");
            for (Test t : tests)
                if (t.orderNo.equals(orderNo) && t.userId.equals(u.userId)) return t.toJson();
            throw new Fail("测评记录不存在");
        });
    }
}
