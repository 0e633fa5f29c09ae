// Part of the local replacement of the app's backend API (stubs/server, see README): UserRoutes.
package apiserver;

import org.json.JSONObject;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * Sign-up, sign-in, SMS codes, password and phone changes, and the profile (slink_data_info).
 */
public class UserRoutes {

    static void register(ApiServer s) {
        // message_type: register / modified_mobile go to a number not yet used; check_referee
        // (forgot password) / modified_password to a registered one. Other types are just sent.
        s.route("API_PSNL/user/send_message", r -> {
            String mobile = r.need("user_mobile"), type = r.need("message_type");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            boolean known = r.state.byMobile(mobile) != null;
            if (known && (type.equals("register") || type.equals("modified_mobile")))
                throw new Fail("该手机号已注册");
            if (!known && (type.equals("check_referee") || type.equals("modified_password")))
                throw new Fail("该手机号尚未注册");
            r.state.sendSms(mobile, type);
            r.desc = "验证码已发送";
            return null;
        });

        // doAction is the message type the code was sent under.
        s.route("API_PSNL/user/check_phone_code", r -> {
            String key = r.need("user_mobile") + "|" + r.need("doAction");
            String code = r.state.smsCodes.get(key);
            if (code == null) throw new Fail("请先获取验证码");
            if (!code.equals(r.get("user_mobile_code"))) throw new Fail("验证码错误");
            r.state.verified.add(key);
            r.desc = "验证成功";
            return null;
        });

        // Needs a passed register code check for the number. The invite code is another user's
        // user_unique_code, or the organisation number itself (no inviter).
        s.route("API_PSNL/user/signup", r -> {
            String mobile = r.need("user_mobile"), org = r.get("org_number");
            if (r.state.byMobile(mobile) != null) throw new Fail("该手机号已注册");
            if (!r.state.verified.contains(mobile + "|register")) throw new Fail("手机验证码未通过验证");
            String invite = r.get("user_unique_code");
            User inviter = invite.isEmpty() ? null : r.state.byCode(invite);
            if (!invite.isEmpty() && inviter == null && !invite.equals(org)) throw new Fail("邀请码不存在");
            User u = r.state.addUser(mobile, r.need("user_nickname"), r.need("user_password"), org,
                    inviter == null ? null : inviter.userId);
            r.state.verified.remove(mobile + "|register");
            r.state.smsCodes.remove(mobile + "|register");
            r.desc = "注册成功";
            return session(r, u);
        });

        s.route("API_PSNL/user/login", r -> {
            User u = r.state.byMobile(r.need("user_mobile"));
            if (u == null) throw new Fail("该手机号尚未注册");
            if (!u.password.equals(r.get("user_password"))) throw new Fail("密码错误");
            r.desc = "登录成功";
            return session(r, u);
        });

        // Forgot password: the number's check_referee code must have passed check_phone_code.
        s.route("API_PSNL/upload/setnewpsw_logout", r -> {
            String mobile = r.need("user_mobile");
            User u = r.state.byMobile(mobile);
            if (u == null) throw new Fail("该手机号尚未注册");
            if (!r.state.verified.remove(mobile + "|check_referee")) throw new Fail("手机验证码未通过验证");
            r.state.smsCodes.remove(mobile + "|check_referee");
            u.password = r.need("password");
            r.desc = "密码已重置";
            return null;
        });

        // Needs the code sent under modified_password to the user's number.
        s.route("API_PSNL/user/setnewpsw", r -> {
            User u = r.user();
            String key = u.mobile + "|modified_password";
            if (!r.get("user_mobile_code").equals(r.state.smsCodes.get(key))) throw new Fail("验证码错误");
            if (!u.password.equals(r.get("old_password"))) throw new Fail("原密码错误");
            r.state.smsCodes.remove(key);
            u.password = r.need("password");
            r.desc = "登录密码已修改";
            return null;
        });

        s.route("API_PSNL/user/setpaypsw", r -> {
            User u = r.user();
            u.payPassword = r.need("psw");
            r.desc = "交易密码已设置";
            return null;
        });

        s.route("API_PSNL/user/remobile_save", r -> {
            User u = r.user();
            String mobile = r.need("new_mobile"), key = mobile + "|modified_mobile";
            if (!r.get("user_mobile_code").equals(r.state.smsCodes.get(key))) throw new Fail("验证码错误");
            if (r.state.byMobile(mobile) != null) throw new Fail("该手机号已注册");
            r.state.smsCodes.remove(key);
            r.state.verified.remove(key);
            u.mobile = mobile;
            r.desc = "手机号已更换";
            return null;
        });

        // slink_data_info; the readers take these keys ("user_mobil" as they spell it).
        s.route("API_PSNL/user/get_user_info", r -> {
            User u = r.user();
            User p = u.inviterId == null ? null : r.state.users.get(u.inviterId);
            return new JSONObject().put("nickname", u.nickname).put("user_mobil", u.mobile)
                    .put("user_unique_code", u.uniqueCode)
                    .put("parent_name", p == null ? "" : p.nickname).put("parent_tel", p == null ? "" : p.mobile)
                    .put("VIP_status", u.vip).put("identify_status", u.identify)
                    .put("user_role_text", "1".equals(u.vip) ? "VIP会员" : "普通会员")
                    .put("avatar", u.avatar).put("user_qrcode_img", u.qrcode);
        });
    }

    private static JSONObject session(ApiServer.Request r, User u) throws Exception {
        return new JSONObject().put("user_id", u.userId).put("key", r.state.login(u)).put("user_mobile", u.mobile);
    }
}
