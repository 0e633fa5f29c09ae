// Part of the local replacement of the app's backend API (stubs/server, see README): PosRoutes.
package apiserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * POS terminal applications: the saved application (slink_check_apply_info), its submission
 * (slink_apply_info_terminal) and its state (slink_check_apply_status, tua_status as the home gate
 * reads it: -1 upgrade first, 0 not applied, 1 submitted, 3 refused, 4 closed, others the POS
 * network's later states). The POS network's review is outside: its outcome is set through
 * {@link #setStatus}, a test's own call.
 */
public class PosRoutes {

    /** Provinces where no terminal is served; an application there is refused with this text. */
    static final String[] NONSUPPORT = {"新疆维吾尔自治区", "西藏自治区"};
    static final String NONSUPPORT_STR = "暂不支持新疆、西藏地区商户申请";

    /** One user's application. */
    public static class Application {
        public String name, certNo, phone, province, city, addr;
        public int status;
        public String content = "";
    }

    private static final Map<ApiServer, PosRoutes> OF = new WeakHashMap<>();
    private final Map<String, Application> byUser = new HashMap<>();

    /** The POS state of this server, for a test. */
    public static PosRoutes of(ApiServer s) {
        return OF.get(s);
    }

    public Application application(User u) {
        return byUser.get(u.userId);
    }

    /** The review's outcome (stand-in for the POS network): status and its message (tua_content). */
    public Application setStatus(User u, int status, String content) {
        Application a = byUser.get(u.userId);
        if (a == null) byUser.put(u.userId, a = new Application());
        a.status = status;
        a.content = content;
        return a;
    }

    /** Without an application: 0 (may apply) for a VIP member, -1 (upgrade first) otherwise. */
    int status(User u) {
        Application a = byUser.get(u.userId);
        return a != null ? a.status : "1".equals(u.vip) ? 0 : -1;
    }

    static void register(ApiServer s) {
        final PosRoutes pos = new PosRoutes();
        OF.put(s, pos);

        s.route("POS_PSNL/pos/check_apply_status", r -> {
            User u = r.user();
            Application a = pos.application(u);
            return new JSONObject().put("tua_status", pos.status(u))
                    .put("tua_content", a == null ? "" : a.content)
                    .put("truename", a == null || a.name == null ? u.trueName : a.name);
        });

        // faren_name / recive_province are JSON null while nothing was submitted.
        s.route("POS_PSNL/pos/check_apply_info", r -> {
            User u = r.user();
            Application a = pos.application(u);
            boolean has = a != null && a.name != null;
            return new JSONObject().put("faren_name", has ? a.name : JSONObject.NULL)
                    .put("faren_certificate_number", has ? a.certNo : JSONObject.NULL)
                    .put("faren_phone", has ? a.phone : JSONObject.NULL)
                    .put("recive_manage_addr", has ? a.addr : JSONObject.NULL)
                    .put("recive_province", has ? a.province : JSONObject.NULL)
                    .put("recive_city", has ? a.city : JSONObject.NULL)
                    .put("nonsupport_area_str", NONSUPPORT_STR)
                    .put("tua_status", pos.status(u))
                    .put("tua_content", a == null ? "" : a.content);
        });

        // region is "province-city". Allowed while not applied (0) or after a refusal (3).
        s.route("POS_PSNL/pos/apply_info_terminal", r -> {
            User u = r.user();
            int status = pos.status(u);
            if (status == -1) throw new Fail("请先升级落地POS");
            if (status == 4) throw new Fail("审核关闭，不允许申请");
            if (status != 0 && status != 3) throw new Fail("申请已提交，请勿重复申请");
            String name = r.need("faren_name"), certNo = r.need("faren_certificate_number"),
                    phone = r.need("faren_phone"), addr = r.need("manage_addr");
            String[] region = r.get("region").split("-", 2);
            if (region.length < 2 || region[0].isEmpty() || region[1].isEmpty()
                    || region[0].equals("null") || region[1].equals("null"))
                throw new Fail("请选择商户所在地区");
            for (String p : NONSUPPORT) if (p.equals(region[0])) throw new Fail(NONSUPPORT_STR);
            Application a = pos.setStatus(u, 1, "申请已提交，等待审核");
            a.name = name;
            a.certNo = certNo;
            a.phone = phone;
            a.addr = addr;
            a.province = region[0];
            a.city = region[1];
            r.desc = "申请已提交，请等待审核";
            return null;
        });
    }
}
