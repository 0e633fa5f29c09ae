// Part of the local replacement of the app's backend API (stubs/server, see README): ShareRoutes.
package apiserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Raw;
import apiserver.ApiState.User;

/**
 * The share tab (share data with its banner pictures and article page, activation codes, the QR
 * image) and the Mine tab's own screens (profile update, debit card with an SMS code, Alipay
 * account), plus the push token a device binds.
 */
public class ShareRoutes {

    /** This area's data of one user. */
    public static class Mine {
        /** Activation codes the user made for invitees, oldest first. */
        public final List<String> activationCodes = new ArrayList<>();
        /** The bound debit card (bankcard_num, bankcard_name, bankcard_tel), null when none. */
        public JSONObject depositCard;
        public String alipayAccount, alipayName;
        public String pushToken, pushClientType;
    }

    /** Banner pictures of the share tab: share_pic?n=1..3, one colour each. */
    static final int[] SHARE_PIC_COLOURS = {0x2F6FDE, 0xE8553E, 0x2E7D32};
    static final String SHARE_LINK = "http://www.share-portal.example/zbl_web/index.html?user_unique_code=";
    private static final Map<ApiServer, ShareRoutes> AREAS = new WeakHashMap<>();

    private final Map<String, Mine> byUser = new HashMap<>();

    /** This area's state of a running server (for a test's own look-up). */
    public static ShareRoutes of(ApiServer s) {
        synchronized (AREAS) {
            return AREAS.get(s);
        }
    }

    public Mine mine(User u) {
        Mine m = byUser.get(u.userId);
        if (m == null) {
            m = new Mine();
            byUser.put(u.userId, m);
        }
        return m;
    }

    static void register(final ApiServer s) {
        final ShareRoutes area = new ShareRoutes();
        synchronized (AREAS) {
            AREAS.put(s, area);
        }

        // slink_data_share. Members are the users who signed up with this user's code. The reward
        // and fen-run figures are the wallet's, read through its slink_data_balance route. The QR
        // image address is given to the user here, the first time the share data is asked for.
        s.route("API_PSNL/share/get_share_data", r -> {
            User u = r.user();
            Mine m = area.mine(u);
            JSONObject wallet = (JSONObject) s.routeFor("API_PSNL/user/get_user_balance").handle(r);
            int common = 0, vip = 0;
            for (User o : r.state.users.values()) {
                if (!u.userId.equals(o.inviterId)) continue;
                if ("1".equals(o.vip)) vip++;
                else common++;
            }
            if (u.qrcode.isEmpty())
                u.qrcode = "http://127.0.0.1:" + s.port() + "/API_PSNL/share/qrcode?code=" + u.uniqueCode;
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= SHARE_PIC_COLOURS.length; i++) pics.put("API_PSNL/share/share_pic?n=" + i);
            return new JSONObject().put("userCommissions", wallet.optString("user_commission", "0.00"))
                    .put("userFenruns", wallet.optString("user_fenruns", "0.00"))
                    .put("userFenrunsPos", wallet.optString("user_fenruns_pos", "0.00"))
                    .put("userActivationCodeCount", m.activationCodes.size())
                    .put("userRecommendCode", u.uniqueCode)
                    .put("commonMemberCount", common).put("VipMemberCount", vip)
                    .put("share_pic", pics)
                    .put("share_artical_tittle", "邀请好友注册，一起管好信用卡")
                    .put("share_artical_tittle_app", "分享说明")
                    .put("share_artical_url", "API_PSNL/share/article");
        });

        s.route("API_PSNL/share/share_pic", r -> {
            int n;
            try {
                n = Integer.parseInt(r.need("n"));
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1 || n > SHARE_PIC_COLOURS.length) throw new Fail("图片不存在");
            BufferedImage image = new BufferedImage(375, 150, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, SHARE_PIC_COLOURS[n - 1]);
            return png(image);
        });

        s.route("API_PSNL/share/article", r -> new Raw("text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"><title>分享说明</title></head><body>"
                        + "<h3>分享说明</h3><p>把邀请码、分享链接或二维码发给好友，好友注册时填写你的邀请码即成为你的会员。</p>"
                        + "<p>激活码可送给好友使用。</p></body></html>").getBytes(StandardCharsets.UTF_8)));

        // The user's QR image: the share link with the user's code.
        s.route("API_PSNL/share/qrcode", r -> {
            User u = r.state.byCode(r.need("code"));
            if (u == null) throw new Fail("邀请码不存在");
            BitMatrix matrix = new QRCodeWriter().encode(SHARE_LINK + u.uniqueCode, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++)
                for (int x = 0; x < matrix.getWidth(); x++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            return png(image);
        });

        // slink_data_activation: a new code for an invitee, kept in the user's list.
        s.route("API_PSNL/share/get_activation_code", r -> {
            Mine m = area.mine(r.user());
            String code;
            do code = r.state.code(8); while (area.codeExists(code));
            m.activationCodes.add(code);
            r.desc = "激活码已生成";
            return code;
        });

        // slink_update_info (个人资料): the nickname.
        s.route("API_PSNL/user/update_user_info", r -> {
            User u = r.user();
            String nickname = r.get("nickname").trim();
            if (nickname.isEmpty()) throw new Fail("昵称不能为空");
            u.nickname = nickname;
            r.desc = "资料已保存";
            return null;
        });

        // Debit card binding: the code that the cards area's payment/bindcard_msg sent to the
        // card's phone, then the card with that code.
        s.route("API_PSNL/userbankcard/bind_deposit_card", r -> {
            Mine m = area.mine(r.user());
            String num = r.need("bankcard_num"), name = r.need("bankcard_name"), tel = r.need("bankcard_tel");
            if (!num.matches("\\d{12,19}")) throw new Fail("银行卡号格式不正确");
            String code = r.state.smsCodes.get(tel + "|bindcard");
            if (code == null) throw new Fail("请先获取验证码");
            if (!code.equals(r.get("bind_code"))) throw new Fail("验证码错误");
            r.state.smsCodes.remove(tel + "|bindcard");
            m.depositCard = new JSONObject().put("bankcard_num", num).put("bankcard_name", name).put("bankcard_tel", tel);
            r.desc = "储蓄卡绑定成功";
            return null;
        });

        // slink_data_deposit_card: the bound debit card, no respData when none.
        s.route("API_PSNL/userbankcard/get_deposit_card", r -> area.mine(r.user()).depositCard);

        s.route("API_PSNL/user/bind_user_alipay", r -> {
            Mine m = area.mine(r.user());
            m.alipayAccount = r.need("account");
            m.alipayName = r.need("realName");
            r.desc = "支付宝绑定成功";
            return null;
        });

        // slink_data_alipay: the bound Alipay account, no respData when none.
        s.route("API_PSNL/user/get_user_alipay", r -> {
            Mine m = area.mine(r.user());
            return m.alipayAccount == null ? null
                    : new JSONObject().put("account", m.alipayAccount).put("realName", m.alipayName);
        });

        // The push token of the user's device (mobile_client_type "1" = Android).
        s.route("API_PSNL/share/bind_user_mobile_signage", r -> {
            Mine m = area.mine(r.user());
            m.pushToken = r.need("mobile_signage");
            m.pushClientType = r.get("mobile_client_type");
            r.desc = "绑定成功";
            return null;
        });
    }

    private boolean codeExists(String code) {
        for (Mine m : byUser.values()) if (m.activationCodes.contains(code)) return true;
        return false;
    }

    private static Raw png(BufferedImage image) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Raw("image/png", out.toByteArray());
    }
}
