// Part of the local replacement of the app's backend API (stubs/server, see README): HomeRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import apiserver.ApiState.User;

/**
 * Home area: the home menu of an organisation (user/get_org_home), the message ids for the unread
 * badge (slink_data_news_sys) and the message / news lists (news-information/get_news_list).
 */
public class HomeRoutes {

    /** Kinds of news: 业务消息 and 系统消息 (the badge's two tables), and the two bank-news lists. */
    public static final String NOTICE = "notice", SYS_NEWS = "sys_news", BANK_INFO = "1", BANK_CONSULT = "2";

    public static class News {
        public String id, kind, title, content, url;
        /** null: for every user. */
        public String userId;
        /** Seconds. */
        public long updatedAt;

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("title", title).put("content", content)
                    .put("url", url).put("updated_at", updatedAt);
        }
    }

    private static final Map<ApiServer, HomeRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<ApiServer, HomeRoutes>());

    /** Newest last. */
    public final List<News> news = new ArrayList<>();
    /** Home menu items by org_number: {oh_pic, oh_tag, oh_name, oh_website}. */
    public final Map<String, JSONArray> orgMenus = new LinkedHashMap<>();
    private int nextId = 1;

    /** The home state of a running server (for a test's own look-ups and changes). */
    public static HomeRoutes of(ApiServer s) {
        return BY_SERVER.get(s);
    }

    public synchronized News addNews(String kind, String userId, String title, String content, String url) {
        News n = new News();
        n.id = String.valueOf(nextId++);
        n.kind = kind;
        n.userId = userId;
        n.title = title;
        n.content = content;
        n.url = url;
        n.updatedAt = WalletRoutes.now();
        news.add(n);
        return n;
    }

    private boolean visible(News n, String kind, User u) {
        return n.kind.equals(kind) && (n.userId == null || n.userId.equals(u.userId));
    }

    static void register(ApiServer s) {
        final HomeRoutes h = new HomeRoutes();
        BY_SERVER.put(s, h);
        h.seed();

        s.route("API_PSNL/user/get_org_home", r -> {
            JSONArray menu = h.orgMenus.get(r.need("org_number"));
            if (menu == null) throw new ApiServer.Fail("未找到该机构的首页配置");
            return menu;
        });

        // Ids of the user's notices and system news changed since updated_at (seconds).
        s.route("API_PSNL/news/get_sys_news", r -> {
            User u = r.user();
            long since = r.get("updated_at").isEmpty() ? 0 : Long.parseLong(r.get("updated_at"));
            JSONArray notice = new JSONArray(), sysNews = new JSONArray();
            synchronized (h) {
                for (News n : h.news) {
                    if (n.updatedAt < since) continue;
                    if (h.visible(n, NOTICE, u)) notice.put(n.id);
                    if (h.visible(n, SYS_NEWS, u)) sysNews.put(n.id);
                }
            }
            return new JSONObject().put("notice", notice).put("sys_news", sysNews);
        });

        // One kind of news (news_type), newest first.
        s.route("API_PSNL/news-information/get_news_list", r -> {
            User u = r.user();
            String kind = r.need("news_type");
            JSONArray list = new JSONArray();
            synchronized (h) {
                for (int i = h.news.size() - 1; i >= 0; i--) {
                    if (h.visible(h.news.get(i), kind, u)) list.put(h.news.get(i).json());
                }
            }
            return list;
        });
    }

    /** What a new server starts with: the organisation's menu and a few messages and articles. */
    private void seed() {
        try {
            JSONArray menu = new JSONArray();
            String[][] items = {
                    {"today_operation", "今日操作", ""},
                    {"real_authentication", "实名认证", ""},
                    {"upgrade_join", "升级加盟", ""},
                    {"apply_pos", "申请POS", ""},
                    {"receivables", "收款", ""},
                    {"pos", "POS规划", ""},
                    {"auto_plan", "自动规划", ""},
                    {"bank_consultation", "银行资讯", ""},
                    {"blacklist_lending", "借贷黑名单", "http://www.025hmd.com"},
                    {"blacklist_discredit", "失信黑名单", "http://shixin.court.gov.cn/"},
                    {"violation_inquiry", "违章查询", "http://m.46644.com/illegal/?tpltype=weixin"},
                    {"one_key_card", "一键办卡", "http://loans.example/touch/index.php?uid=64"},
                    {"loan_area", "贷款专区", "http://loans.example/touch/index.php?p=products_list&lanmu=18&from=timeline&isappinstalled=0"},
                    {"insurance_service", "保险服务", "http://www.epicc.com.cn/wap/views/proposal/giveactivity/JBD_S/?productcode=JBD_S&plantype=B?cmpid=2017pcluodiye"}};
            for (String[] item : items) {
                menu.put(new JSONObject().put("oh_pic", "upload/home/" + item[0] + ".png").put("oh_tag", item[0])
                        .put("oh_name", item[1]).put("oh_website", item[2]));
            }
            orgMenus.put("1001", menu);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        addNews(SYS_NEWS, null, "系统升级通知", "本周六 00:00-02:00 系统升级，期间暂停还款规划。", "");
        addNews(NOTICE, null, "欢迎使用", "绑定信用卡后即可制定还款规划。", "");
        addNews(BANK_INFO, null, "信用卡账单日与还款日", "了解账单日和还款日，合理安排还款。", "http://news.example/bank/1.html");
        addNews(BANK_CONSULT, null, "办卡前需要准备什么", "身份证、收入证明等办卡材料说明。", "http://news.example/bank/2.html");
    }
}
