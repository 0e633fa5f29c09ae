// Part of the local replacement of the app's backend API (stubs/server, see README): ApiState.
package apiserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server's data, kept in memory. Routes of later areas add their own collections here.
 */
public class ApiState {

    public static class User {
        public String userId, mobile, nickname, password, payPassword = "", uniqueCode, org;
        /** user_id of the inviter, null when registered under the organisation itself. */
        public String inviterId;
        /** Login key; a new one on each login. */
        public String key;
        public String avatar = "", qrcode = "";
        /** "1" = VIP. */
        public String vip = "0";
        /** "0" not verified, "2" under review, "1" verified. */
        public String identify = "0";
        public BigDecimal balance = BigDecimal.ZERO;
        /** account area: the name and ID number given for real-name verification. */
        public String trueName = "", idCard = "";
    }

    public final SecureRandom random = new SecureRandom();
    /** By user_id, in sign-up order. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** SMS codes by mobile + "|" + message type. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** mobile + "|" + type pairs whose code passed check_phone_code. */
    public final Set<String> verified = new HashSet<>();
    /** Last code sent per mobile, for a test's own look-up. */
    public final Map<String, String> lastSms = new HashMap<>();
    private int nextId = 10001;

    public User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User byCode(String code) {
        for (User u : users.values()) if (u.uniqueCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    public User addUser(String mobile, String nickname, String password, String org, String inviterId) {
        User u = new User();
        u.userId = String.valueOf(nextId++);
        u.mobile = mobile;
        u.nickname = nickname;
        u.password = password;
        u.org = org;
        u.inviterId = inviterId;
        do u.uniqueCode = code(6); while (byCode(u.uniqueCode) != null);
        users.put(u.userId, u);
        return u;
    }

    /** n random characters of an invite / activation code. */
    public String code(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        return sb.toString();
    }

    /** Starts a session: a fresh key replaces the old one. */
    public String login(User u) {
        u.key = UUID.randomUUID().toString().replace("-", "");
        return u.key;
    }

    /** Makes, "sends" (prints) and keeps a 6-digit code. */
    public String sendSms(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + type, code);
        verified.remove(mobile + "|" + type);
        lastSms.put(mobile, code);
        System.out.println("[sms] to " + mobile + " (" + type + "): " + code);
        return code;
    }
}
