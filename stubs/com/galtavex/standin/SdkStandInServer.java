// Stand-in for the SDK's own backend behind http://test.sdk-host.example/sdk/v1/ (accounts, SMS codes, sessions,
// roles, real name, user center data, gifts, forum, orders, statistics): a sign-in and billing service that can't
// be had here. Plain JDK HTTP server; answers every com.galtavex.sdk.net.MainApi path in the {"status","msg","result"}
// envelope from in-memory state. Reach it through http.proxyHost=127.0.0.1 / http.proxyPort=port(): requests then
// arrive with absolute URIs; routing is on the URI path (plain paths work too); another host's requests go to the
// handler registered with host() (GameServerStandIn). Orders stay unpaid until markPaid().
package com.galtavex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class SdkStandInServer {
    public static final String HOST = "http://test.sdk-host.example/";
    public static final int NOT_LOGGED_IN = 1001, BAD_ACCOUNT = 1002, BAD_CODE = 1003, NOT_FOUND = 1004,
            CONFLICT = 1005, EXHAUSTED = 1006, BAD_REQUEST = 1000;
    private static final int PAGE = 10;

    /** One request: its path, parameters (query or POST body), headers and the session's user. */
    public final class Call {
        public final String path;
        public final JsonObject params;
        public final HttpExchange exchange;

        Call(String path, JsonObject params, HttpExchange exchange) {
            this.path = path;
            this.params = params;
            this.exchange = exchange;
        }

        public String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public long num(String key) {
            String s = str(key);
            return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public Map<String, Object> user() throws Fail {
            Long id = header("session") == null ? null : sessions.get(header("session"));
            if (id == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
            return users.get(id);
        }
    }

    public interface Api {
        Object call(Call call) throws Fail;
    }

    public static final class Fail extends Exception {
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, HttpHandler> hosts = new HashMap<>();
    private HttpServer server;
    private long seq = 10000;

    // state
    public final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();
    public final List<Map<String, Object>> smsCodes = new ArrayList<>();
    public final Map<String, Integer> switches = new LinkedHashMap<>();
    public final List<Map<String, Object>> news = new ArrayList<>();
    public final List<Map<String, Object>> activities = new ArrayList<>();
    public final List<Map<String, Object>> notices = new ArrayList<>();
    public final List<Map<String, Object>> openServers = new ArrayList<>();
    public final List<Map<String, Object>> contacts = new ArrayList<>();
    public final List<Map<String, Object>> commentTypes = new ArrayList<>();
    public final List<Map<String, Object>> gifts = new ArrayList<>();
    public final Map<Long, Map<Long, String>> giftCodes = new HashMap<>();
    public final List<Map<String, Object>> comments = new ArrayList<>();
    public final Map<Long, Set<Long>> supports = new HashMap<>();
    public final List<Map<String, Object>> rechargeOptions = new ArrayList<>();
    public final List<Map<String, Object>> payChannels = new ArrayList<>();
    public final List<Map<String, Object>> coupons = new ArrayList<>();
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    public final List<Map<String, Object>> countEvents = new ArrayList<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>()); // paths asked, in order
    public final List<Map<String, Object>> errorEvents = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> uploadTokens = new HashMap<>();
    public String rebate = "单笔充值满100元返利10%";
    public Map<String, Object> gameBox;
    public final Map<String, Object> gameInfo = row("id", 1, "update", 0);
    public Map<String, Object> stopServer;
    public final Map<String, Object> payPlugin = row("package_name", "com.galtavex.payplugin", "version", "1",
            "url", HOST + "files/payplugin.apk", "sign", "standin");

    public SdkStandInServer() {
        long now = System.currentTimeMillis();
        news.add(row("id", next(), "name", "新手攻略", "type", "Strategy", "author", "运营", "content", "<p>攻略</p>", "create_time", now));
        news.add(row("id", next(), "name", "版本更新公告", "type", "News", "author", "运营", "content", "<p>更新</p>", "create_time", now));
        activities.add(row("id", next(), "name", "开服活动", "author", "运营", "content", "<p>活动</p>", "create_time", now,
                "start_time", now, "end_time", now + 7 * 86400000L));
        notices.add(row("id", next(), "name", "公告", "des", "欢迎进入游戏", "create_time", now));
        openServers.add(row("name", "S1 开天辟地", "open_time", now - 86400000L));
        openServers.add(row("name", "S2 风起云涌", "open_time", now + 86400000L));
        contacts.add(row("type", "QQ", "title", "客服QQ", "number", "800000000"));
        contacts.add(row("type", "Phone", "title", "客服电话", "number", "4000000000"));
        commentTypes.add(row("code", "Chat", "message", "闲聊"));
        commentTypes.add(row("code", "Strategy", "message", "攻略"));
        gifts.add(row("id", next(), "name", "新手礼包", "content", "金币x1000", "code_num", 100, "is_multiple_use", 0));
        rechargeOptions.add(row("coin", 60, "money", 600L));
        rechargeOptions.add(row("coin", 300, "money", 3000L));
        payChannels.add(row("code", "KWAlipayNative", "name", "支付宝", "icon", HOST + "files/icon/alipay.png"));
        payChannels.add(row("code", "YiJieWechatH5", "name", "微信支付", "icon", HOST + "files/icon/wechat.png"));
        payChannels.add(row("code", "KWCoin", "name", "平台币", "icon", HOST + "files/icon/coin.png"));
        routes();
    }

    // ---------------------------------------------------------------- test API

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Hands every request for another host (e.g. a game server stand-in) to its handler, under this server's lock. */
    public synchronized void host(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    /** Adds or replaces a route; path is relative to the SDK base (e.g. "user/login") or a plain path. */
    public synchronized void route(String path, Api api) {
        routes.put(path, api);
    }

    public synchronized void markPaid(String orderNo) {
        orders.get(orderNo).put("pay_status", "Paid");
    }

    public synchronized String lastSmsCode() {
        return smsCodes.isEmpty() ? null : (String) smsCodes.get(smsCodes.size() - 1).get("code");
    }

    public synchronized String lastSmsCode(String phone) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            if (phone.equals(smsCodes.get(i).get("phone"))) return (String) smsCodes.get(i).get("code");
        }
        return null;
    }

    public synchronized Map<String, Object> userByName(String nameOrPhone) {
        for (Map<String, Object> u : users.values()) {
            if (nameOrPhone.equals(u.get("name")) || nameOrPhone.equals(u.get("phone"))) return u;
        }
        return null;
    }

    public synchronized Map<String, Object> addUser(String name, String password) {
        Map<String, Object> u = newUser(name);
        u.put("password", sha1Base64(password));
        return u;
    }

    /** Keeps the game box apk and offers it in the start configuration, signed with its MD5 as the SDK checks it. */
    public synchronized void putGameBox(String version, byte[] apk) throws Exception {
        files.put("box/" + version + ".apk", apk);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", b & 0xFF));
        gameBox = row("url", HOST + "files/box/" + version + ".apk", "version", version, "sign", md5.toString());
    }

    public synchronized Map<String, Object> addCoupon(long userId, String name, double money, double exceed, long endTime) {
        Map<String, Object> c = row("id", next(), "user_id", userId, "name", name, "des", name, "money", money,
                "exceed", exceed, "end_time", endTime, "status", 0);
        coupons.add(c);
        return c;
    }

    public synchronized List<Map<String, Object>> countEvents() {
        return new ArrayList<>(countEvents);
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        routes.put("app/start", c -> row("function_switch", switchList(), "game_info", gameInfo, "stop_server", stopServer, "game_box_info", gameBox,
                "url_prefix", row("image_prefix", HOST + "files/", "download_prefix", HOST + "files/"),
                "invite", row("bg", HOST + "files/invite/bg.png", "top", HOST + "files/invite/top.png")));

        routes.put("sms/send", c -> {
            String phone = c.str("phone");
            int type = (int) c.num("type");
            if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(BAD_REQUEST, "手机号格式错误");
            Map<String, Object> owner = userByName(phone);
            if (type == 2 && owner != null) throw new Fail(CONFLICT, "该手机号已被绑定");
            if (type == 3 && owner == null) throw new Fail(NOT_FOUND, "该手机号未绑定账号");
            String code = String.format("%06d", random.nextInt(1000000));
            long id = next();
            smsCodes.add(row("id", id, "phone", phone, "type", type, "code", code, "used", false));
            return row("id", id, "code", code);
        });
        routes.put("user/login/phone", c -> {
            String phone = checkSms(c);
            Map<String, Object> u = userByName(phone);
            if (u == null) {
                u = newUser("kw" + (seq + 1));
                u.put("phone", phone);
            }
            return login(u);
        });
        routes.put("user/login", c -> {
            Map<String, Object> u = userByName(String.valueOf(c.str("name")));
            if (u == null || !String.valueOf(u.get("password")).equals(c.str("password")))
                throw new Fail(BAD_ACCOUNT, "账号或密码错误");
            return login(u);
        });
        routes.put("user/register/fast", c -> {
            Map<String, Object> u = newUser("kw" + (seq + 1));
            String password = Integer.toString(100000 + random.nextInt(900000));
            u.put("password", sha1Base64(password));
            Map<String, Object> info = login(u);
            info.put("password", password);
            return info;
        });
        routes.put("user/password/reset", c -> {
            Map<String, Object> u = userByName(checkSms(c));
            if (u == null) throw new Fail(NOT_FOUND, "该手机号未绑定账号");
            u.put("password", c.str("password"));
            return row("name", u.get("name"));
        });
        routes.put("user/password/modify", c -> {
            Map<String, Object> u = c.user();
            String phone = checkSms(c);
            if (u.get("phone") != null && !phone.equals(u.get("phone"))) throw new Fail(BAD_REQUEST, "手机号与账号不符");
            u.put("phone", phone);
            u.put("password", c.str("password"));
            return null;
        });
        routes.put("user/phone/bind", c -> {
            Map<String, Object> u = c.user();
            String phone = checkSms(c);
            Map<String, Object> owner = userByName(phone);
            if (owner != null && owner != u) throw new Fail(CONFLICT, "该手机号已被绑定");
            u.put("phone", phone);
            return null;
        });
        routes.put("user/real-name", c -> {
            Map<String, Object> u = c.user();
            String idCard = c.str("idcard");
            if (idCard == null || !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail(BAD_REQUEST, "身份证号格式错误");
            u.put("real_name", c.str("real_name"));
            u.put("idcard", idCard);
            return null;
        });
        routes.put("user/info", c -> userInfo(c.user(), c.header("session")));
        routes.put("user/update", c -> {
            Map<String, Object> u = c.user();
            for (String key : new String[]{"nickname", "avatar"}) {
                if (c.str(key) != null) u.put(key, c.str(key));
            }
            return null;
        });
        routes.put("user/logout", c -> {
            c.user();
            sessions.remove(c.header("session"));
            return null;
        });
        routes.put("user/anti-addiction", c -> {
            String idCard = (String) c.user().get("idcard");
            if (idCard == null) return row("status", 2);
            return row("status", age(idCard) >= 18 ? 1 : 3);
        });
        routes.put("user/invite", c -> {
            Map<String, Object> u = c.user();
            String link = HOST + "invite?code=" + u.get("id");
            return row("rule", "每邀请一位好友注册可得" + 10 + "积分，已邀请" + u.get("invitation_num") + "人",
                    "share_content", "来一起玩吧，邀请码" + u.get("id") + "：" + link, "qr_code", qrImage(link));
        });
        routes.put("upload/token", c -> {
            Map<String, Object> u = c.user();
            String key = c.str("dir") + "/" + c.str("filename");
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            String authorization = "KW " + u.get("id") + ":" + sha1Base64(key + random.nextLong());
            uploadTokens.put(key, authorization);
            return row("upload_url", HOST + "upload/" + key, "authorization", authorization, "date", date.format(new Date()),
                    "content_type", "image/jpeg", "key", key);
        });

        routes.put("role/create", c -> {
            Map<String, Object> u = c.user();
            if (subAccounts(u).size() >= 10) throw new Fail(CONFLICT, "最多创建10个小号");
            return newSubAccount(u, 0);
        });
        routes.put("role/submit", c -> {
            Map<String, Object> u = c.user();
            long subId = c.num("sdkGameRoleId");
            if (c.str("roleId") == null) throw new Fail(BAD_REQUEST, "角色id不能为空");
            Map<String, Object> slot = null;
            for (Map<String, Object> s : subAccounts(u)) {
                if (((Number) s.get("id")).longValue() == subId) slot = s;
            }
            if (slot == null) throw new Fail(NOT_FOUND, "小号不存在");
            Map<String, Object> target = slot;
            if (slot.get("role_id") != null && !slot.get("role_id").equals(c.str("roleId"))) {
                target = null;
                for (Map<String, Object> s : subAccounts(u)) {
                    if (s.get("group_role_id").equals(slot.get("group_role_id")) && c.str("roleId").equals(s.get("role_id"))) target = s;
                }
                if (target == null) target = newSubAccount(u, ((Number) slot.get("group_role_id")).longValue());
            }
            target.put("role_id", c.str("roleId"));
            target.put("role_name", c.str("roleName"));
            target.put("level", c.str("level"));
            target.put("role_vip", c.str("roleVip"));
            target.put("role_balance", c.str("roleBalance") == null ? 0.0 : Double.parseDouble(c.str("roleBalance")));
            target.put("server_name", c.str("serverName"));
            target.put("party_name", c.str("partyName"));
            target.put("update_time", System.currentTimeMillis());
            return target;
        });

        routes.put("game/detail", c -> row("rebate", rebate, "comment_num", comments.size()));
        routes.put("game/notices", c -> sortedDesc(notices, "create_time"));
        routes.put("game/customer-service", c -> row("list", contacts, "online_time", "09:00-23:00"));
        routes.put("game/news", c -> page(sortedDesc(news, "create_time"), c.num("start"), c.num("size")));
        routes.put("game/news/detail", c -> find(news, c.num("id")));
        routes.put("game/activities", c -> page(sortedDesc(activities, "start_time"), c.num("start"), c.num("size")));
        routes.put("game/activity", c -> find(activities, c.num("id")));
        routes.put("game/open-servers", c -> row("open_server", page(openServers, c.num("start"), PAGE),
                "current_time", System.currentTimeMillis()));

        routes.put("gift/list", c -> {
            Map<String, Object> u = c.user();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> g : page(gifts, c.num("start"), PAGE)) list.add(gift(g, (Long) u.get("id")));
            return list;
        });
        routes.put("gift/receive", c -> {
            Long userId = (Long) c.user().get("id");
            Map<String, Object> g = find(gifts, c.num("id"));
            Map<Long, String> codes = giftCodes.computeIfAbsent((Long) g.get("id"), k -> new LinkedHashMap<>());
            if (!codes.containsKey(userId)) {
                if (codes.size() >= ((Number) g.get("code_num")).intValue()) throw new Fail(EXHAUSTED, "该礼包已被领完");
                codes.put(userId, "GIFT" + g.get("id") + "-" + Long.toString(Math.abs(random.nextLong()), 36).toUpperCase());
            }
            return gift(g, userId);
        });
        routes.put("gift/code/verify", c -> {
            Long userId = (Long) c.user().get("id");
            for (Map<Long, String> codes : giftCodes.values()) {
                if (c.str("code") != null && c.str("code").equals(codes.get(userId))) return row("status", 1);
            }
            return row("status", 2);
        });

        routes.put("forum/comment-types", c -> commentTypes);
        routes.put("forum/comments", c -> {
            Long me = currentUserId(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : comments) {
                if (c.str("type") == null || c.str("type").equals(m.get("type"))) list.add(m);
            }
            list.sort(Comparator.comparingLong((Map<String, Object> m) -> "Hot".equals(c.str("sort"))
                    ? supporters((Long) m.get("id")).size() : (Long) m.get("create_time")).reversed());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : page(list, c.num("start"), PAGE)) out.add(comment(m, me));
            return out;
        });
        routes.put("forum/replies", c -> {
            Long me = currentUserId(c);
            List<Map<String, Object>> list = new ArrayList<>(replies(find(comments, c.num("comment_id"))));
            if (!"Asc".equals(c.str("sort"))) Collections.reverse(list);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : page(list, c.num("start"), PAGE)) out.add(comment(m, me));
            return out;
        });
        routes.put("forum/comment/support", c -> {
            Long me = (Long) c.user().get("id");
            long id = c.num("comment_id");
            if (findComment(id) == null) throw new Fail(NOT_FOUND, "评论不存在");
            Set<Long> set = supporters(id);
            if (!set.remove(me)) set.add(me);
            return null;
        });
        routes.put("forum/comment/publish", c -> {
            Map<String, Object> u = c.user();
            if (c.str("content") == null || c.str("content").isEmpty()) throw new Fail(BAD_REQUEST, "内容不能为空");
            comments.add(row("id", next(), "type", c.str("type"), "content", c.str("content"), "user_id", u.get("id"),
                    "phone_model", c.str("phone_model"), "system_version", c.str("system_version"),
                    "create_time", System.currentTimeMillis(), "replies", new ArrayList<Map<String, Object>>()));
            return null;
        });
        routes.put("forum/comment/reply", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> parent = find(comments, c.num("comment_id"));
            Long replyId = c.str("reply_id") == null ? null : c.num("reply_id");
            if (replyId != null && find(replies(parent), replyId) == null) throw new Fail(NOT_FOUND, "评论不存在");
            replies(parent).add(row("id", next(), "comment_id", parent.get("id"), "reply_id", replyId, "content", c.str("content"),
                    "user_id", u.get("id"), "phone_model", c.str("phone_model"), "system_version", c.str("system_version"),
                    "create_time", System.currentTimeMillis()));
            return null;
        });

        routes.put("pay/options", c -> {
            c.user();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : payChannels) {
                if (!("KWCoin".equals(c.str("type")) && "KWCoin".equals(p.get("code")))) list.add(p);
            }
            return row("option", list, "pay_plugin_info", payPlugin);
        });
        routes.put("pay/recharge-info", c -> {
            Map<String, Object> u = c.user();
            double balance = ((Number) u.get("balance")).doubleValue();
            return row("recharge_option", rechargeOptions, "rate", row("kwcoin", 10, "rmb", 1),
                    "coin", (int) balance, "money", Math.round(balance * 10));
        });
        routes.put("pay/coupon/count", c -> {
            int n = 0;
            for (Map<String, Object> cp : userCoupons(c)) if (usable(cp, c.num("original_price"))) n++;
            return row("count", n);
        });
        routes.put("pay/coupons", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> cp : page(userCoupons(c), c.num("start"), PAGE)) {
                Map<String, Object> out = new LinkedHashMap<>(cp);
                out.put("enable", usable(cp, c.num("original_price")) ? 1 : 0);
                list.add(out);
            }
            return list;
        });
        routes.put("pay/price", c -> row("payable_price", payable(c)));
        routes.put("pay/order", c -> {
            Map<String, Object> u = c.user();
            long price = c.num("original_price");
            if (price <= 0) throw new Fail(BAD_REQUEST, "金额错误");
            String payType = c.str("pay_type");
            boolean known = false;
            for (Map<String, Object> p : payChannels) known |= p.get("code").equals(payType);
            if (!known) throw new Fail(BAD_REQUEST, "不支持的支付方式");
            long payable = payable(c);
            Map<String, Object> role = null;
            for (Map<String, Object> s : subAccounts(u)) {
                if (String.valueOf(s.get("id")).equals(c.str("sdk_game_role_id"))) role = s;
            }
            String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next();
            Map<String, Object> order = row("order_no", orderNo, "user_id", u.get("id"), "subject", c.str("subject"),
                    "original_price", price, "payable_price", payable, "pay_type", payType,
                    "recharge_type", c.str("recharge_type"), "pay_status", "Create", "create_time", System.currentTimeMillis(),
                    "role_name", role == null ? null : role.get("role_name"), "server_name", role == null ? null : role.get("server_name"),
                    "party_name", role == null ? null : role.get("party_name"), "sdk_game_role_id", c.str("sdk_game_role_id"),
                    "cp_order_no", c.str("cp_order_no"), "cp_notify_url", c.str("cp_notify_url"),
                    "cp_notify_info", c.str("cp_notify_info"), "coupon_id", c.num("coupon_id"));
            orders.put(orderNo, order);
            double coins = payable / 10.0, balance = ((Number) u.get("balance")).doubleValue();
            if ("KWCoin".equals(payType) && balance >= coins) { // the platform coin is paid from the balance (10 coins a yuan)
                u.put("balance", balance - coins);
                order.put("pay_status", "Paid");
            }
            for (Map<String, Object> cp : userCoupons(c)) {
                if (((Number) cp.get("id")).longValue() == c.num("coupon_id")) cp.put("status", 1);
            }
            Object body = null;
            if (payType.endsWith("AlipayNative") && payType.startsWith("KW")) {
                body = "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + orderNo + "&total_amount="
                        + String.format(Locale.US, "%.2f", payable / 100.0) + "&subject=" + c.str("subject");
            } else if (payType.endsWith("H5")) {
                body = HOST + "webpay/" + orderNo;
            } else if (payType.startsWith("PayCenter")) {
                body = row("client_order_no", orderNo, "price", payable, "pay_type", payType, "subject", c.str("subject"),
                        "notify_url", HOST + "sdk/v1/pay/notify", "transfer_app_key", c.header("app_key"));
            }
            return row("order_no", orderNo, "pay_type", payType, "pay_status", order.get("pay_status"), "body", body);
        });
        routes.put("pay/order/status", c -> {
            Map<String, Object> order = orders.get(c.str("order_no"));
            if (order == null) throw new Fail(NOT_FOUND, "订单不存在");
            return row("pay_status", order.get("pay_status"));
        });
        routes.put("pay/orders", c -> {
            Long userId = (Long) c.user().get("id");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : orders.values()) if (userId.equals(o.get("user_id"))) list.add(o);
            Collections.reverse(list);
            return page(list, c.num("start"), PAGE);
        });

        routes.put("statistics/upload", c -> {
            for (String key : new String[]{"countEvents", "errorEvents"}) {
                JsonElement e = c.params.get(key);
                if (e != null && e.isJsonArray()) {
                    for (JsonElement item : e.getAsJsonArray()) {
                        (key.equals("countEvents") ? countEvents : errorEvents).add(gson.fromJson(item, Map.class));
                    }
                }
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- state helpers

    private long next() {
        return ++seq;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private List<Object> switchList() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : switches.entrySet()) list.add(row("key", e.getKey(), "open", e.getValue()));
        return list;
    }

    private Map<String, Object> newUser(String name) {
        long id = next();
        Map<String, Object> u = row("id", id, "name", name, "balance", 0.0, "integral", 0L, "invitation_num", 0,
                "count_invitation_integral", 0, "sub_account", new ArrayList<Map<String, Object>>());
        users.put(id, u);
        newSubAccount(u, 0);
        return u;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> subAccounts(Map<String, Object> u) {
        return (List<Map<String, Object>>) u.get("sub_account");
    }

    private Map<String, Object> newSubAccount(Map<String, Object> u, long groupId) {
        long id = next();
        Map<String, Object> s = row("id", id, "group_role_id", groupId == 0 ? id : groupId, "update_time", System.currentTimeMillis());
        subAccounts(u).add(s);
        return s;
    }

    private Map<String, Object> login(Map<String, Object> u) {
        String session = sha1Base64(u.get("id") + ":" + random.nextLong()).replaceAll("[^A-Za-z0-9]", "");
        sessions.put(session, (Long) u.get("id"));
        return userInfo(u, session);
    }

    private Map<String, Object> userInfo(Map<String, Object> u, String session) {
        Map<String, Object> info = new LinkedHashMap<>(u);
        info.remove("password");
        info.put("session", session);
        int n = 0;
        for (Map<String, Object> cp : coupons) if (u.get("id").equals(cp.get("user_id")) && cp.get("status").equals(0)) n++;
        info.put("coupon_num", n);
        return info;
    }

    private Long currentUserId(Call c) {
        return c.header("session") == null ? null : sessions.get(c.header("session"));
    }

    private String checkSms(Call c) throws Fail {
        String phone = c.str("phone");
        for (Map<String, Object> s : smsCodes) {
            if (((Number) s.get("id")).longValue() == c.num("sms_id") && s.get("phone").equals(phone)
                    && s.get("code").equals(c.str("code")) && !(Boolean) s.get("used")) {
                s.put("used", true);
                return phone;
            }
        }
        throw new Fail(BAD_CODE, "验证码错误");
    }

    /** The link's SHA-1 bits drawn as a 21x21 grid of black and white 8 px squares, as a base64 PNG (an image, not a scannable QR code). */
    private static String qrImage(String link) {
        try {
            byte[] bits = MessageDigest.getInstance("SHA-1").digest(link.getBytes(StandardCharsets.UTF_8));
            BufferedImage image = new BufferedImage(168, 168, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 168; y++) {
                for (int x = 0; x < 168; x++) {
                    int bit = ((y / 8) * 21 + x / 8) % (bits.length * 8);
                    image.setRGB(x, y, (bits[bit / 8] >> (bit % 8) & 1) == 1 ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int age(String idCard) {
        String birth = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
        Calendar now = Calendar.getInstance();
        int y = Integer.parseInt(birth.substring(0, 4)), md = Integer.parseInt(birth.substring(4));
        int age = now.get(Calendar.YEAR) - y;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) age--;
        return age;
    }

    private static List<Map<String, Object>> sortedDesc(List<Map<String, Object>> list, String key) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get(key)).longValue()).reversed());
        return out;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, long start, long size) {
        int from = (int) Math.min(Math.max(start, 0), list.size());
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + (size <= 0 ? PAGE : size))));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, long id) throws Fail {
        for (Map<String, Object> m : list) if (((Number) m.get("id")).longValue() == id) return m;
        throw new Fail(NOT_FOUND, "内容不存在");
    }

    private Map<String, Object> gift(Map<String, Object> g, Long userId) {
        Map<Long, String> codes = giftCodes.getOrDefault((Long) g.get("id"), Collections.emptyMap());
        Map<String, Object> out = new LinkedHashMap<>(g);
        out.put("receive_code_num", codes.size());
        out.put("code", codes.get(userId));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> comment) {
        return (List<Map<String, Object>>) comment.get("replies");
    }

    private Map<String, Object> findComment(long id) {
        for (Map<String, Object> m : comments) {
            if (((Number) m.get("id")).longValue() == id) return m;
            for (Map<String, Object> r : replies(m)) if (((Number) r.get("id")).longValue() == id) return r;
        }
        return null;
    }

    private Set<Long> supporters(Long id) {
        return supports.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Map<String, Object> brief(Map<String, Object> m) {
        Map<String, Object> u = users.get(m.get("user_id"));
        return row("id", m.get("id"), "comment_id", m.get("comment_id"), "content", m.get("content"),
                "user_id", m.get("user_id"), "user_nickname", u == null ? null : u.get("nickname"));
    }

    private Map<String, Object> comment(Map<String, Object> m, Long me) {
        Long id = (Long) m.get("id");
        Map<String, Object> u = users.get(m.get("user_id"));
        Map<String, Object> out = row("id", id, "content", m.get("content"), "create_time", m.get("create_time"),
                "fabulous", supporters(id).contains(me) ? 1L : 0L, "fabulous_num", (long) supporters(id).size(),
                "phone_model", m.get("phone_model"), "system_version", m.get("system_version"), "reward_integral", 0L, "score", 0L,
                "user", u == null ? null : row("id", u.get("id"), "name", u.get("name"), "nickname", u.get("nickname"), "avatar", u.get("avatar")));
        if (m.containsKey("replies")) {
            List<Object> sub = new ArrayList<>();
            for (Map<String, Object> r : replies(m)) if (sub.size() < 3) sub.add(brief(r));
            out.put("comment_num", (long) replies(m).size());
            out.put("sub_comment", sub);
        } else if (m.get("reply_id") != null) {
            out.put("reply_id", m.get("reply_id"));
            out.put("reply_comment", brief(findComment((Long) m.get("reply_id"))));
        }
        return out;
    }

    private List<Map<String, Object>> userCoupons(Call c) throws Fail {
        Object userId = c.user().get("id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> cp : coupons) if (userId.equals(cp.get("user_id")) && cp.get("status").equals(0)) list.add(cp);
        return list;
    }

    private static boolean usable(Map<String, Object> cp, long price) {
        return ((Number) cp.get("end_time")).longValue() > System.currentTimeMillis()
                && Math.round(((Number) cp.get("exceed")).doubleValue() * 100) <= price;
    }

    private long payable(Call c) throws Fail {
        long price = c.num("original_price");
        long couponId = c.num("coupon_id");
        if (couponId == 0) return price;
        for (Map<String, Object> cp : userCoupons(c)) {
            if (((Number) cp.get("id")).longValue() == couponId) {
                if (!usable(cp, price)) throw new Fail(BAD_REQUEST, "优惠券不可用");
                return Math.max(0, price - Math.round(((Number) cp.get("money")).doubleValue() * 100));
            }
        }
        throw new Fail(NOT_FOUND, "优惠券不存在");
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (hosts.containsKey(ex.getRequestURI().getHost())) {
                hosts.get(ex.getRequestURI().getHost()).handle(ex);
                return;
            }
            String path = ex.getRequestURI().getPath();
            int base = path.indexOf("/sdk/v1/");
            path = base >= 0 ? path.substring(base + "/sdk/v1/".length()) : path.replaceFirst("^/+", "");
            requests.add(path);
            byte[] in = readAll(ex.getRequestBody());
            if (path.startsWith("upload/") && !routes.containsKey(path)) {
                upload(ex, path.substring("upload/".length()), in);
                return;
            }
            if (path.startsWith("files/") && files.containsKey(path.substring("files/".length()))) {
                send(ex, 200, "image/jpeg", files.get(path.substring("files/".length())));
                return;
            }
            if (path.startsWith("webpay/")) {
                Map<String, Object> order = orders.get(path.substring("webpay/".length()));
                String html = "<html><body>" + (order == null ? "订单不存在" : order.get("subject") + " "
                        + order.get("payable_price") + " " + order.get("pay_status")) + "</body></html>";
                send(ex, order == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api api = routes.get(path);
            if (api == null) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject params = new JsonObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (in.length > 0) {
                JsonElement body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject().get("body");
                if (body != null && body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) params.add(e.getKey(), e.getValue());
                }
            }
            Map<String, Object> envelope;
            try {
                envelope = row("status", 0, "msg", "success", "result", api.call(new Call(path, params, ex)));
            } catch (Fail f) {
                envelope = row("status", f.status, "msg", f.getMessage());
            }
            String json = gson.toJson(envelope);
            if ("1".equals(ex.getRequestHeaders().getFirst("encrypt"))) {
                String key = ex.getRequestHeaders().getFirst("app_key");
                json = encrypt(json, key == null ? "" : key);
                ex.getResponseHeaders().add("encrypt", "1");
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange ex, String key, byte[] data) throws IOException {
        String expected = uploadTokens.get(key);
        if (!"PUT".equals(ex.getRequestMethod()) || expected == null
                || !expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploadTokens.remove(key);
        files.put(key, data);
        send(ex, 200, "text/plain", key.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // the SDK's password digest (CryptoUtil.sha1Base64) and response encryption (CryptoUtil.decryptAesBase64's inverse)
    public static String sha1Base64(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String content, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.getEncoder().encodeToString(out);
    }
}
