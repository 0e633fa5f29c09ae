// Part of the local replacement of the app's backend API (stubs/server, see README): AccountRoutes.
package apiserver;

import org.json.JSONObject;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * Real-name verification: the status (slink_data_identify) and the two forms. The identity
 * service is an outside system; this stands in for it by checking the name and the ID number's
 * check digit. With a phone whose SMS code ("certification") passed, the user is verified
 * (identify "1"); without one (certification_v2) the request goes to review (identify "2").
 */
public class AccountRoutes {

    /** Weights of the first 17 digits of an 18-character ID number, and the check characters. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    static void register(ApiServer s) {
        // respData.status: 0 not verified, 1 verified, 2 under review (VertifiedActivity.VertifyState).
        s.route("API_PSNL/upload/upload_identify_v2", r -> {
            User u = r.user();
            int status = Integer.parseInt(u.identify);
            r.desc = status == 1 ? "已实名认证" : status == 2 ? "实名认证审核中" : "尚未实名认证";
            return new JSONObject().put("status", status).put("truename", u.trueName);
        });

        s.route("API_PSNL/user/certification", r -> {
            User u = checkForm(r);
            String mobile = r.need("user_mobile"), key = mobile + "|certification";
            if (!r.get("user_mobile_code").equals(r.state.smsCodes.get(key))) throw new Fail("验证码错误");
            r.state.smsCodes.remove(key);
            return record(r, u, "1", "实名认证成功");
        });

        s.route("API_PSNL/user/certification_v2", r -> record(r, checkForm(r), "2", "已提交审核"));
    }

    private static User checkForm(ApiServer.Request r) {
        User u = r.user();
        if (u.identify.equals("1")) throw new Fail("已实名认证");
        if (u.identify.equals("2")) throw new Fail("实名认证审核中");
        if (r.get("true_name").trim().isEmpty()) throw new Fail("请填写真实姓名");
        if (!validId(r.get("id_card"))) throw new Fail("身份证号码不正确");
        return u;
    }

    private static JSONObject record(ApiServer.Request r, User u, String identify, String desc) throws Exception {
        u.trueName = r.get("true_name").trim();
        u.idCard = r.get("id_card").toUpperCase();
        u.identify = identify;
        r.desc = desc;
        return new JSONObject().put("status", Integer.parseInt(identify));
    }

    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        return Character.toUpperCase(id.charAt(17)) == CHECKS.charAt(sum % 11);
    }
}
