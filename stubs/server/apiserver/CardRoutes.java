// Part of the local replacement of the app's backend API (stubs/server, see README): CardRoutes.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import apiserver.ApiServer.Fail;
import apiserver.ApiState.User;

/**
 * Credit cards and their bills: card list / detail / add / edit / delete, the card-bin lookup, the
 * bill header and bill list, repaid mark, spending records, the tab's counts, closed-trade cards,
 * avatar upload, opening automatic planning (SMS code to the card's phone) and the bank-bill
 * crawler. The crawler stands in for the bank: a login with neither card number nor phone (the
 * user-name login) is first asked for an image code (respCode "3001", respData.code_url: a PNG of
 * the code drawn here; turn_data Img_code checks it, Reimg_code draws a new one; the code is
 * {@link #lastImageCode}). Then it asks for an SMS code ("0003"), checks it and adds bills derived
 * from the login data to the card; while the bank sends the bill, the next status call answers
 * "0002" (poll again in 5 s, as for a slow bank) once, then "0000".
 * <p>
 * Other areas read the cards through {@link #cards(ApiState, String)} and {@link #card}; a card's
 * JSON in the shape CardBean.trans reads is {@link Card#toJson()}. Planning sets
 * {@link Card#canPlanning} and {@link #todayPlanning}, clears {@link Card#tradeClosed} with a new
 * plan and reads {@link Card#quickpay}, as the wallet's recharge does. The card-bin look-up also
 * serves the merchant area's settlement form, and bindcard_msg the Mine tab's debit card.
 */
public class CardRoutes {

    /** A spending (type 1) or repayment (type 2) on a card. */
    public static class Trade {
        public long date;
        public int type;
        public BigDecimal money;
        public String pos, summary, province = "", city = "";
    }

    public static class Card {
        public String id, userId, num, bank, tel, holder, cvv2 = "";
        /** Epoch seconds; 0 = not given. */
        public long expiry;
        /** Days of the month. */
        public int billDay, repayDay;
        public String fixLine = "", tmpLine = "", tmpLineDay = "";
        /** The user's own "repaid" mark on the bill page. */
        public boolean repayed;
        /** 0 cannot plan, 1 can plan, 2 has a plan (cancel offered). */
        public int canPlanning = 1;
        /** Automatic planning opened (quick-pay card bound with cvv2 / expiry). */
        public boolean quickpay;
        /** A plan's trade was closed; failMoney is what is left to repay by a new plan. */
        public boolean tradeClosed;
        public String failMoney = "";
        public final List<Trade> trades = new ArrayList<>();

        /** The statement date (00:00) on or before now. */
        public Calendar billDate(long now) {
            Calendar c = day(now);
            Calendar b = onDay(c, billDay);
            if (b.after(c)) {
                b = onDay(addMonths(b, -1), billDay);
            }
            return b;
        }

        /** The due date of the statement made on billDate. */
        public Calendar dueDate(Calendar billDate) {
            return onDay(repayDay > billDay ? billDate : addMonths(billDate, 1), repayDay);
        }

        /** The statement date a trade on this day falls in: the first bill day on or after it. */
        public Calendar statementOf(long date) {
            Calendar c = day(date);
            Calendar b = onDay(c, billDay);
            return b.before(c) ? onDay(addMonths(b, 1), billDay) : b;
        }

        /** The sum of trades of one type whose day lies in (from, to]. */
        BigDecimal sum(int type, Calendar from, Calendar to) {
            BigDecimal s = BigDecimal.ZERO;
            for (Trade t : trades) {
                Calendar d = day(t.date);
                if (t.type == type && d.after(from) && !d.after(to)) s = s.add(t.money);
            }
            return s;
        }

        /** The card as CardBean.trans reads it (dates in epoch seconds). */
        public JSONObject toJson() throws Exception {
            long now = System.currentTimeMillis();
            Calendar bill = billDate(now), due = dueDate(bill), today = day(now);
            Calendar prev = onDay(addMonths(bill, -1), billDay);
            boolean stated = false;
            for (Trade t : trades) stated |= !day(t.date).after(bill);
            BigDecimal amount = sum(1, prev, bill);
            BigDecimal left = amount.subtract(sum(2, bill, today)).max(BigDecimal.ZERO);
            boolean over = today.after(due);
            Calendar next = over ? onDay(addMonths(bill, 1), billDay) : due;
            return new JSONObject().put("id", id).put("user_id", userId).put("bankcard_num", num)
                    .put("bankcard_name", bank).put("bankcard_tel", tel).put("cardholder", holder)
                    .put("balance", stated ? WalletRoutes.money(amount) : JSONObject.NULL)
                    .put("thissholdrepay", stated ? WalletRoutes.money(amount) : JSONObject.NULL)
                    .put("surplusrepay", stated ? WalletRoutes.money(left) : JSONObject.NULL)
                    .put("fix_line", fixLine.isEmpty() ? JSONObject.NULL : fixLine)
                    .put("tmp_line", tmpLine.isEmpty() ? JSONObject.NULL : tmpLine)
                    .put("tmp_line_day", tmpLineDay).put("bill_day", String.valueOf(billDay))
                    .put("repay_day", String.valueOf(repayDay))
                    .put("bill_day_date", bill.getTimeInMillis() / 1000)
                    .put("repay_day_date", due.getTimeInMillis() / 1000)
                    .put("repay_status", stated && left.signum() == 0 ? 1 : 0)
                    .put("can_planning", canPlanning)
                    .put("cvv2", cvv2.isEmpty() ? JSONObject.NULL : cvv2)
                    .put("expiry_date", expiry == 0 ? JSONObject.NULL : expiry)
                    .put("is_over_repay", over ? 1 : 0).put("quickpay", quickpay)
                    .put("distance_day", String.valueOf(days(today, next)));
        }
    }

    /** A bank-bill import task. */
    static class Spider {
        String uid, userId, cardId, phone;
        Map<String, String> login;
        /**
         * "login" before the first status call, "img" / "sms" waiting for a code, "fetch" while the
         * bank sends the bill, "done", or an error code.
         */
        String step = "login";
        String error;
        /** The image code asked of a user-name login ("img" step) and its picture's URL. */
        String imgCode, imgUrl;
    }

    private static final Map<ApiState, CardRoutes> ALL = Collections.synchronizedMap(new WeakHashMap<ApiState, CardRoutes>());

    /** Card bins: number prefix -> bank, card type. */
    private static final String[][] BINS = {
            {"622588", "招商银行", "信用卡"}, {"439225", "招商银行", "信用卡"},
            {"625907", "中国银行", "信用卡"}, {"438088", "中国银行", "信用卡"},
            {"436742", "建设银行", "信用卡"}, {"622700", "建设银行", "借记卡"},
            {"622155", "工商银行", "信用卡"}, {"622202", "工商银行", "借记卡"},
            {"622836", "农业银行", "信用卡"}, {"622260", "交通银行", "信用卡"},
            {"622663", "光大银行", "信用卡"}, {"622617", "民生银行", "信用卡"},
            {"622525", "平安银行", "信用卡"},
            {"622521", "浦发银行", "信用卡"}, {"622909", "兴业银行", "信用卡"},
            {"622690", "中信银行", "信用卡"}, {"622568", "广发银行", "信用卡"},
            {"621700", "建设银行", "借记卡"}, {"622848", "农业银行", "借记卡"}, {"621661", "中国银行", "借记卡"},
    };

    /** The bank a crawler bank_code (ExportBankType.toBankCode) logs in to. */
    private static final Map<String, String> BANK_CODES = new HashMap<>();

    static {
        String[] names = {"平安银行", "中信银行", "建设银行", "浦发银行", "民生银行", "中国银行", "招商银行",
                "光大银行", "兴业银行", "工商银行", "广发银行", "农业银行", "交通银行"};
        for (int i = 0; i < names.length; i++) BANK_CODES.put(String.valueOf(1001 + i), names[i]);
    }

    /** Cards by id, in the order they were added. */
    private final Map<String, Card> cards = new java.util.LinkedHashMap<>();
    private final Map<String, Spider> spiders = new HashMap<>();
    /** request_no of the spending records already taken. */
    private final java.util.Set<String> requestNos = new java.util.HashSet<>();
    private int nextCard = 1;
    private int nextAvatar = 1;
    /** The last image code drawn and its picture's URL, for a test's own look-up (as ApiServer.lastSmsCode). */
    public volatile String lastImageCode, lastImageUrl;
    /** Today's plan operations of a user, set by the planning area (0 until then). */
    public java.util.function.ToIntFunction<User> todayPlanning = u -> 0;

    /** This server's card data. */
    public static CardRoutes of(ApiState state) {
        return ALL.get(state);
    }

    /** A user's cards, in the order they were added. */
    public static List<Card> cards(ApiState state, String userId) {
        List<Card> list = new ArrayList<>();
        for (Card c : of(state).cards.values()) if (c.userId.equals(userId)) list.add(c);
        return list;
    }

    /** The user's card with that id, or null. */
    public static Card card(ApiState state, String userId, String cardId) {
        Card c = of(state).cards.get(cardId);
        return c != null && c.userId.equals(userId) ? c : null;
    }

    /** Adds a card for a user (as add_userbankcard does, without the checks); its bank comes from the bin. */
    public Card addCard(String userId, String num, String holder, String tel, int billDay, int repayDay) {
        Card c = new Card();
        c.id = String.valueOf(nextCard++);
        c.userId = userId;
        c.num = num;
        c.bank = bankOf(num);
        c.holder = holder;
        c.tel = tel;
        c.billDay = billDay;
        c.repayDay = repayDay;
        cards.put(c.id, c);
        return c;
    }

    static void register(ApiServer s) {
        final CardRoutes cr = new CardRoutes();
        ALL.put(s.state, cr);

        // slink_data_card: all the user's cards, or the one named by bankcard_id.
        s.route("API_PSNL/userbankcard/get_user_bankcard", r -> {
            User u = r.user();
            JSONArray out = new JSONArray();
            if (r.get("bankcard_id").isEmpty()) {
                for (Card c : cards(r.state, u.userId)) out.put(c.toJson());
            } else {
                out.put(cr.mine(r, u).toJson());
            }
            return out;
        });

        // RequestApi.loadCreditCardData: the home view's cards with the count of closed-trade
        // cards, or with bankcard_id the one card.
        s.route("API_PSNL/userbankcard/get_bankcard_list", r -> {
            User u = r.user();
            if (!r.get("bankcard_id").isEmpty()) return cr.mine(r, u).toJson();
            JSONArray list = new JSONArray();
            int fail = 0;
            for (Card c : cards(r.state, u.userId)) {
                list.put(c.toJson());
                if (c.tradeClosed) fail++;
            }
            return new JSONObject().put("bankcard_list", list).put("card_fail_count", fail);
        });

        s.route("API_PSNL/userbankcard/delete_card", r -> {
            Card c = cr.mine(r, r.user());
            cr.cards.remove(c.id);
            r.desc = "删除成功";
            return null;
        });

        s.route("POS_PSNL/pos/query_bank_card_bin", r -> {
            String num = r.need("bank_card_number");
            for (String[] b : BINS) {
                if (num.startsWith(b[0])) {
                    r.desc = "查询成功";
                    return new JSONObject().put("bank_name", b[1]).put("card_type", b[2]);
                }
            }
            throw new Fail("未能识别的卡号");
        });

        s.route("API_PSNL/userbankcard/checkcard", r -> {
            cr.checkNew(r.user(), r.need("bankcard_num"));
            r.desc = "卡号可用";
            return null;
        });

        s.route("API_PSNL/userbankcard/add_userbankcard", r -> {
            User u = r.user();
            String num = r.need("bankcard_num");
            cr.checkNew(u, num);
            String bank = bankOf(num);
            if (bank == null || !bank.equals(r.need("bankcard_name"))) throw new Fail("卡号与银行不符");
            Card c = new Card();
            cr.fill(r, c, true);
            c = cr.addCard(u.userId, num, c.holder, c.tel, c.billDay, c.repayDay);
            c.fixLine = r.get("fix_line");
            r.desc = "添加成功";
            return c.toJson();
        });

        // Edit: holder, phone, bill / repay days and the limit of the user's card.
        s.route("API_PSNL/userbankcard/editcard", r -> {
            Card c = cr.mine(r, r.user());
            cr.fill(r, c, false);
            r.desc = "修改成功";
            return c.toJson();
        });

        // slink_data_bill_top: the bill page header; dates as the page shows them.
        s.route("API_PSNL/userbankcard/get_bill_top", r -> {
            Card c = cr.mine(r, r.user());
            JSONObject card = c.toJson();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return new JSONObject().put("is_repayed", c.repayed ? "1" : "0")
                    .put("fix_line", card.get("fix_line")).put("tmp_line", card.get("tmp_line"))
                    .put("repay_day_date", f.format(card.getLong("repay_day_date") * 1000))
                    .put("bill_day", "每月" + c.billDay + "日")
                    .put("is_over_repay", String.valueOf(card.getInt("is_over_repay")))
                    .put("distance_day", card.getString("distance_day"))
                    .put("surplusrepay", card.isNull("surplusrepay") ? "-" : card.getString("surplusrepay"));
        });

        // slink_data_bill: the card's trades, newest first, each with the bill month it is in.
        s.route("API_PSNL/userbankcard/get_bill_list", r -> {
            Card c = cr.mine(r, r.user());
            List<Trade> list = new ArrayList<>(c.trades);
            Collections.sort(list, (a, b) -> Long.compare(b.date, a.date));
            JSONArray out = new JSONArray();
            SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
            for (Trade t : list) {
                out.put(new JSONObject().put("trade_date", t.date / 1000).put("trade_type", t.type)
                        .put("trade_money", WalletRoutes.money(t.money)).put("pos_name", t.pos).put("summary", t.summary)
                        .put("add_type", t.type == 2 ? 1 : 0).put("reduce_type", t.type == 1 ? 1 : 0)
                        .put("tmp_linetime", 0)
                        .put("bill_month", month.format(c.statementOf(t.date).getTime())));
            }
            return out;
        });

        s.route("API_PSNL/userbankcard/mark_repayed", r -> {
            Card c = cr.mine(r, r.user());
            c.repayed = "1".equals(r.need("is_repayed"));
            r.desc = c.repayed ? "已标记为已还清" : "已标记为未还清";
            return null;
        });

        // A spending / repayment entered by hand (AddPayActivity).
        s.route("POS_PSNL/api/create_bill", r -> {
            User u = r.user();
            Card c = cr.mine(r, u, "user_bankcard_id");
            Trade t = new Trade();
            t.type = Integer.parseInt(r.need("trade_type"));
            if (t.type != 1 && t.type != 2) throw new Fail("交易类型错误");
            t.date = Long.parseLong(r.need("trade_date")) * 1000;
            t.money = new BigDecimal(r.need("trade_amount"));
            if (t.money.signum() <= 0) throw new Fail("金额必须大于0");
            t.province = r.get("area_province");
            t.city = r.get("area_city");
            t.summary = r.get("bussiness_type").isEmpty() ? (t.type == 1 ? "消费" : "还款") : r.get("bussiness_type");
            t.pos = "手动记账";
            if (!cr.requestNos.add(r.need("request_no"))) throw new Fail("请勿重复提交");
            c.trades.add(t);
            r.desc = "记账成功";
            return null;
        });

        // slink_today_count: the tab header.
        s.route("API_PSNL/planning/today_count", r -> {
            User u = r.user();
            int paid = 0;
            List<Card> list = cards(r.state, u.userId);
            for (Card c : list) {
                if (c.repayed || c.toJson().getInt("repay_status") == 1) paid++;
            }
            return new JSONObject().put("today_planing_count", String.valueOf(cr.todayPlanning.applyAsInt(u)))
                    .put("card_count", String.valueOf(list.size())).put("huangqing_count", String.valueOf(paid))
                    .put("truename", u.trueName).put("avatar", u.avatar);
        });

        // slink_check_fail_count: how many cards have a closed trade.
        s.route("API_PSNL/planning/check_fail_count", r -> {
            int n = 0;
            for (Card c : cards(r.state, r.user().userId)) if (c.tradeClosed) n++;
            return n;
        });

        // slink_data_fail_card: those cards, with the money left for a new plan.
        s.route("API_PSNL/planning/get_fail_card", r -> {
            JSONArray out = new JSONArray();
            for (Card c : cards(r.state, r.user().userId)) {
                if (c.tradeClosed) out.put(c.toJson().put("fail_money", c.failMoney));
            }
            return out;
        });

        // Multipart user_id, key, avatar: the picture is served by the replacement and its URL
        // becomes the user's avatar.
        s.route("API_PSNL/upload/upload_avatar", r -> {
            User u = r.user();
            byte[] img = r.files.get("avatar");
            if (img == null || img.length == 0) throw new Fail("请选择头像");
            String path = "upload/avatar/" + u.userId + "_" + (cr.nextAvatar++) + ".png";
            s.route(path, file -> new ApiServer.Raw("image/png", img));
            u.avatar = "http://127.0.0.1:" + s.port() + "/" + path;
            r.desc = "头像上传成功";
            return u.avatar;
        });

        // A code to the card's phone: for one of the user's cards, to open automatic planning (the
        // phone the bank has for it); for another number, to bind it as the user's debit card
        // (OurCardActivity; ShareRoutes' bind_deposit_card checks the code).
        s.route("API_PSNL/payment/bindcard_msg", r -> {
            User u = r.user();
            String num = r.need("bankcard_num"), tel = r.need("bankcard_tel");
            Card c = null;
            for (Card k : cards(r.state, u.userId)) if (k.num.equals(num)) c = k;
            if (c == null) {
                if (!num.matches("\\d{12,19}")) throw new Fail("银行卡号格式不正确");
                if (!tel.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
                r.state.sendSms(tel, "bindcard");
                r.desc = "验证码已发送";
                return null;
            }
            if (!tel.equals(c.tel)) throw new Fail("手机号与银行预留手机号不一致");
            r.state.sendSms(tel, "bindcard|" + c.id);
            r.desc = "验证码已发送";
            return null;
        });

        s.route("API_PSNL/userbankcard/hlb_quickpay_bindcard", r -> {
            User u = r.user();
            Card c = cr.mine(r, u, "userbankcard_id");
            String key = r.need("bankcard_tel") + "|bindcard|" + c.id;
            if (!r.get("bind_code").equals(r.state.smsCodes.get(key))) throw new Fail("验证码错误");
            if (!r.need("cvv2").matches("\\d{3}")) throw new Fail("cvv2格式不正确");
            r.state.smsCodes.remove(key);
            c.cvv2 = r.get("cvv2");
            c.expiry = Long.parseLong(r.need("expiry_date"));
            c.quickpay = true;
            r.desc = "开通成功";
            return null;
        });

        // The bank-bill crawler.
        s.route("API_PSNL/spider/create_spider", r -> {
            User u = r.user();
            Card c = cr.mine(r, u);
            String bank = BANK_CODES.get(r.need("bank_code"));
            if (bank == null) throw new Fail("暂不支持该银行");
            if (!bank.equals(c.bank)) throw new Fail("卡片不是" + bank + "的卡");
            Spider sp = new Spider();
            sp.uid = Long.toHexString(r.state.random.nextLong());
            sp.userId = u.userId;
            sp.cardId = c.id;
            sp.login = new HashMap<>(r.fields);
            sp.login.remove("key");
            sp.login.remove("user_id");
            cr.spiders.put(sp.uid, sp);
            r.desc = "任务已创建";
            return sp.uid;
        });

        s.route("API_PSNL/spider/spider_status", r -> {
            Spider sp = cr.spider(r.need("uid"));
            Card c = cr.cards.get(sp.cardId);
            if (c == null) throw new Fail("卡片不存在");
            if (sp.step.equals("login")) {
                String num = sp.login.get("bankcard_num"), tel = sp.login.get("bankcard_tel");
                if ((num != null && !num.equals(c.num)) || (tel != null && !tel.equals(c.tel))) {
                    sp.step = "0004";
                    sp.error = "登录信息与卡片不符";
                } else if (num == null && tel == null && sp.imgCode == null) {
                    cr.imageCode(s, sp);
                } else {
                    sp.step = "sms";
                    sp.phone = c.tel;
                    r.state.sendSms(c.tel, "spider|" + sp.uid);
                }
            }
            switch (sp.step) {
                case "img":
                    // a code with respData: top's respCode replaces the envelope's "0000"
                    r.top.put("respCode", "3001");
                    r.desc = "请输入图形验证码";
                    return new JSONObject().put("code_url", sp.imgUrl);
                case "sms":
                    throw new Fail("0003", "请输入短信验证码");
                case "fetch":
                    // a bank takes a while to send the bill: "poll again in 5 s", once
                    sp.step = "done";
                    throw new Fail("0002", "正在获取账单");
                case "done":
                    r.desc = "获取账单成功";
                    return null;
                default:
                    throw new Fail(sp.step, sp.error);
            }
        });

        // type Phone_code with contents = the code; Rephone_code sends a new one. Img_code and
        // Reimg_code likewise for the image code; after it the status call asks for the SMS code.
        s.route("API_PSNL/spider/turn_data", r -> {
            Spider sp = cr.spider(r.need("uid"));
            String type = r.need("type");
            boolean img = type.equals("Img_code") || type.equals("Reimg_code");
            if (!sp.step.equals(img ? "img" : "sms")) throw new Fail("当前不需要验证码");
            String key = sp.phone + "|spider|" + sp.uid;
            switch (type) {
                case "Reimg_code":
                    cr.imageCode(s, sp);
                    r.desc = "验证码已更新";
                    return null;
                case "Img_code":
                    if (!r.get("contents").equals(sp.imgCode)) throw new Fail("图形验证码错误");
                    sp.step = "login";
                    r.desc = "验证成功";
                    return null;
                case "Rephone_code":
                    r.state.sendSms(sp.phone, "spider|" + sp.uid);
                    r.desc = "验证码已重新发送";
                    return null;
                case "Phone_code":
                    if (!r.get("contents").equals(r.state.smsCodes.get(key))) throw new Fail("验证码错误");
                    r.state.smsCodes.remove(key);
                    cr.importBills(cr.cards.get(sp.cardId), sp.login);
                    sp.step = "fetch";
                    r.desc = "验证成功";
                    return null;
                default:
                    throw new Fail("不支持的验证方式");
            }
        });
    }

    /** The user's card named by bankcard_id; refuses another user's or a missing card. */
    private Card mine(ApiServer.Request r, User u) {
        return mine(r, u, "bankcard_id");
    }

    private Card mine(ApiServer.Request r, User u, String field) {
        Card c = cards.get(r.need(field));
        if (c == null || !c.userId.equals(u.userId)) throw new Fail("卡片不存在");
        return c;
    }

    /** A new image code for the task, drawn into a PNG served at the task's own path. */
    private void imageCode(ApiServer s, Spider sp) throws java.io.IOException {
        sp.step = "img";
        sp.imgCode = lastImageCode = s.state.code(4);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.drawString(sp.imgCode, 8, 17);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        String path = "spider/img_code/" + sp.uid + ".png";
        s.route(path, file -> new ApiServer.Raw("image/png", png.toByteArray()));
        sp.imgUrl = lastImageUrl = "http://127.0.0.1:" + s.port() + "/" + path;
    }

    private Spider spider(String uid) {
        Spider sp = spiders.get(uid);
        if (sp == null) throw new Fail("任务不存在");
        return sp;
    }

    /** A card number that can be added: Luhn-valid digits, a known bin, not yet the user's. */
    private void checkNew(User u, String num) {
        if (!num.matches("\\d{15,19}") || !luhn(num)) throw new Fail("卡号不正确");
        if (bankOf(num) == null) throw new Fail("未能识别的卡号");
        for (Card c : cards.values()) if (c.userId.equals(u.userId) && c.num.equals(num)) throw new Fail("该卡片已添加");
    }

    /** Holder, phone, bill / repay days and limits; all needed when adding. */
    private void fill(ApiServer.Request r, Card c, boolean adding) {
        if (adding || !r.get("cardholder").isEmpty()) c.holder = r.need("cardholder");
        if (adding || !r.get("bankcard_tel").isEmpty()) {
            if (!r.need("bankcard_tel").matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            c.tel = r.get("bankcard_tel");
        }
        if (adding || !r.get("bill_day").isEmpty()) c.billDay = day(r.need("bill_day"), "账单日");
        if (adding || !r.get("repay_day").isEmpty()) c.repayDay = day(r.need("repay_day"), "还款日");
        if (c.billDay == c.repayDay) throw new Fail("账单日与还款日不能相同");
        if (r.fields.containsKey("fix_line")) c.fixLine = r.get("fix_line");
    }

    private static int day(String v, String what) {
        int d;
        try {
            d = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            d = 0;
        }
        if (d < 1 || d > 28) throw new Fail(what + "应为1-28");
        return d;
    }

    /**
     * What the bank returns for this login: the last three statements, derived from the login data
     * (the same login gives the same bills). Earlier imported bills of the card are replaced.
     */
    private void importBills(Card c, Map<String, String> login) {
        for (int i = c.trades.size() - 1; i >= 0; i--) {
            if ("银行导入".equals(c.trades.get(i).pos)) c.trades.remove(i);
        }
        Random rnd = new Random(new java.util.TreeMap<>(login).toString().hashCode());
        String[] shops = {"餐饮", "超市", "加油", "网购", "酒店", "百货"};
        long now = System.currentTimeMillis();
        Calendar bill = c.billDate(now);
        for (int k = 2; k >= 0; k--) {
            Calendar end = onDay(addMonths(bill, -k), c.billDay);
            BigDecimal total = BigDecimal.ZERO;
            int n = 2 + rnd.nextInt(3);
            for (int i = 0; i < n; i++) {
                Trade t = new Trade();
                t.type = 1;
                t.date = end.getTimeInMillis() - (1 + rnd.nextInt(27)) * 86400000L + rnd.nextInt(86400) * 1000L;
                t.money = BigDecimal.valueOf(5000 + rnd.nextInt(195000), 2);
                t.summary = shops[rnd.nextInt(shops.length)];
                t.pos = "银行导入";
                c.trades.add(t);
                total = total.add(t.money);
            }
            Calendar due = c.dueDate(end);
            if (k > 0 && due.getTimeInMillis() <= now) {
                Trade t = new Trade();
                t.type = 2;
                t.date = due.getTimeInMillis() + 10 * 3600000L;
                t.money = total;
                t.summary = "还款";
                t.pos = "银行导入";
                c.trades.add(t);
            }
        }
    }

    static String bankOf(String num) {
        for (String[] b : BINS) if (num.startsWith(b[0])) return b[1];
        return null;
    }

    static boolean luhn(String num) {
        int sum = 0;
        for (int i = 0; i < num.length(); i++) {
            int d = num.charAt(num.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static Calendar day(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The same month as c, on day d (kept within the month). */
    static Calendar onDay(Calendar c, int d) {
        Calendar x = (Calendar) c.clone();
        x.set(Calendar.DAY_OF_MONTH, 1);
        x.set(Calendar.DAY_OF_MONTH, Math.min(d, x.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return x;
    }

    static Calendar addMonths(Calendar c, int n) {
        Calendar x = (Calendar) c.clone();
        x.set(Calendar.DAY_OF_MONTH, 1);
        x.add(Calendar.MONTH, n);
        return x;
    }

    static long days(Calendar from, Calendar to) {
        return Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
    }
}
