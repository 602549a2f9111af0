/*
 * Stand-in for the SDK's own server, which is not served anywhere: a plain HTTP server on the
 * loopback address only (JDK com.sun.net.httpserver), keeping accounts, sessions, codes, orders,
 * events, gift bags and notices in memory. API calls are POSTed JSON and answered with JSON.
 */
package com.cyvalio.sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    /** The settings' oauthClientKey: with it as password, twofaSource is an account's oauthToken. */
    public static final String CLIENT_KEY = "mqaw_oauth_client";
    private static final Set<String> SESSION_PATHS = new HashSet<>(Arrays.asList(
            "/gate", "/logout", "/realName", "/pay/order", "/pay/query", "/giftBags", "/giftBags/receive"));
    // id, name, desc, rule, requireType, state; the first one hands a code when claimed
    private static final String[][] GIFT_BAGS = {
            {"1", "新手礼包", "金币×1000、体力×50", "每个账号限领一次", "全部玩家", "1"},
            {"2", "每日登录礼包", "钻石×20", "每日登录即可领取", "全部玩家", "1"},
            {"3", "VIP专属礼包", "钻石×500、限定头像框", "VIP5及以上可领取", "VIP5", "3"}};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile StubServer current;
    private static byte[] png;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Account> accounts = new HashMap<>();      // userName -> account
    private final Map<String, Account> thirdAccounts = new HashMap<>(); // type:openId -> account
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> gateTokens = new HashMap<>();
    private final Map<String, String> inbox = new HashMap<>();          // last code sent to an account
    private final Map<String, String> pendingCodes = new HashMap<>();   // codes not used yet
    private final Set<String> captchaTokens = new HashSet<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> notices = new LinkedHashMap<>();  // id -> title
    private int nextUid = 10001;
    private int oneKeyCount;
    private int orderCount;

    private static class Account {
        final int uid;
        final String userName;
        final int type;
        final int registerType;
        final String oauthToken = hex(32);
        final JSONObject realName;
        String password;
        String openId = "";
        boolean agreed;
        List<JSONObject> giftBags;
        final Map<String, String> giftCodes = new HashMap<>();

        Account(int uid, String userName, String password, int type, int registerType) throws JSONException {
            this.uid = uid;
            this.userName = userName;
            this.password = password;
            this.type = type;
            this.registerType = registerType;
            realName = new JSONObject().put("userId", userId()).put("realName", "").put("idCard", "")
                    .put("age", 0).put("verified", false);
        }

        String userId() {
            return "U" + uid;
        }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops a running stand-in and starts a fresh one with empty state. */
    public static synchronized StubServer start(int port) {
        stop();
        try {
            current = new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on " + port, e);
        }
        return current;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /** The inbox: the last code sent to that phone number or e-mail address (null when none). */
    public static String lastCode(String account) {
        StubServer s = current;
        synchronized (s) {
            return s.inbox.get(account);
        }
    }

    public static void markPaid(String orderId) {
        StubServer s = current;
        synchronized (s) {
            s.paidOrders.add(orderId);
        }
    }

    /** Events received, each {"event":..., "data":{...}, "userId":...}. */
    public static List<JSONObject> events() {
        StubServer s = current;
        synchronized (s) {
            return new ArrayList<>(s.events);
        }
    }

    /** The operator publishes a notice; every later successful login carries it. */
    public static void publishNotice(String title) {
        StubServer s = current;
        synchronized (s) {
            s.notices.put(String.valueOf(s.notices.size() + 1), title);
        }
    }

    /** The operator publishes new terms; every account has to agree again. */
    public static void publishTerms() {
        StubServer s = current;
        synchronized (s) {
            for (Account a : s.accounts.values()) {
                a.agreed = false;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType;
        byte[] out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = route(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), body);
            if (answer == null) {
                status = 404;
                answer = reply(404, "not found");
            }
            contentType = answer instanceof byte[] ? "image/png"
                    : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            contentType = "text/plain; charset=utf-8";
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** @return a JSONObject (API), String (HTML page), byte[] (PNG), or null for an unknown path. */
    private synchronized Object route(String path, Map<String, String> q, String body) throws Exception {
        switch (path) {
            case "/captcha":
                return captchaPage();
            case "/cashier":
                return cashierPage(q.get("orderId"));
            case "/notice":
                String title = notices.get(q.get("id"));
                return title == null ? null : page(title, "<h3>" + esc(title) + "</h3><p>活动公告，详情请留意游戏内通知。</p>");
            case "/img/gift.png":
                return png();
        }
        JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (path) {
            case "/login":
                return login(in);
            case "/oneKeyRegister":
                return oneKeyRegister(in);
            case "/register":
                return register(in);
            case "/sendCode":
                return sendCode(in);
            case "/resetPassword":
                return resetPassword(in);
            case "/gate/agree":
                Account agreeing = gateTokens.get(in.optString("gateToken"));
                if (agreeing == null) {
                    return reply(1, "无效的请求");
                }
                agreeing.agreed = true;
                return reply(0, "已同意");
            case "/event":
                // login_show is reported before any login: events are kept with or without a session
                Account user = sessions.get(in.optString("token"));
                JSONObject data = in.optJSONObject("data");
                events.add(new JSONObject().put("event", in.optString("event"))
                        .put("data", data == null ? new JSONObject() : data).put("userId", user == null ? "" : user.userId()));
                return reply(0, "");
        }
        if (!SESSION_PATHS.contains(path)) {
            return null;
        }
        String token = in.optString("token");
        Account a = sessions.get(token);
        if (a == null) {
            return reply(401, "未登录");
        }
        switch (path) {
            case "/gate":
                return reply(0, "").put("gateType", a.agreed ? 0 : 1).put("gateToken", gateToken(a));
            case "/logout":
                sessions.remove(token);
                return reply(0, "已退出登录");
            case "/realName":
                return reply(0, "").put("data", a.realName);
            case "/pay/order":
                return order(a, in);
            case "/pay/query":
                String orderId = in.optString("orderId");
                if (!orders.containsKey(orderId)) {
                    return reply(1, "订单不存在");
                }
                return reply(0, "").put("data", new JSONObject().put("orderId", orderId)
                        .put("state", paidOrders.contains(orderId) ? "paid" : "unpaid"));
            case "/giftBags":
                return reply(0, "").put("data", new JSONObject().put("giftBags", new JSONArray(giftBags(a))));
            default:
                return receiveGiftBag(a, in.optString("id"));
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        String account = in.optString("account");
        String password = in.optString("password");
        String source = in.optString("twofaSource");
        int type = in.optInt("type");
        if (CLIENT_KEY.equals(password) && !source.isEmpty()) {
            for (Account a : accounts.values()) {
                if (a.oauthToken.equals(source)) {
                    return loggedIn(a, false, "登录成功");
                }
            }
            return reply(1, "登录已失效，请重新登录");
        }
        Account a = accounts.get(account);
        if (type >= 1 && type <= 3) {
            String vCode = in.optString("vCode");
            if (type != 1 && !vCode.isEmpty()) {
                if (!useCode(account, vCode)) {
                    return reply(1, "验证码错误");
                }
                boolean created = a == null;
                return loggedIn(created ? newAccount(account, null, type, 0) : a, created, "登录成功");
            }
            if (a == null) {
                return reply(1, "账号不存在");
            }
            return password.equals(a.password) ? loggedIn(a, false, "登录成功") : reply(1, "账号或密码错误");
        }
        if (type < 4 || type > 11) {
            return reply(1, "不支持的登录方式");
        }
        // WeChat's code exchange (5) and the mini program's extMsg (6) are played here
        JSONObject third = in.optJSONObject("third");
        String raw = type == 5 || type == 6 ? source
                : account.isEmpty() && third != null ? third.optString("openId") : account;
        if (raw.isEmpty()) {
            return reply(1, "授权失败");
        }
        // No provider checks raw: whatever openId or code text arrives becomes the account key as
        // it stands, with wx_ before it for type 5 and wxu_ for type 6.
        String openId = (type == 5 ? "wx_" : type == 6 ? "wxu_" : "") + raw;
        Account bound = thirdAccounts.get(type + ":" + openId);
        boolean created = bound == null;
        if (created) {
            bound = newAccount(uniqueName("mq"), null, type, 0);
            bound.openId = openId;
            thirdAccounts.put(type + ":" + openId, bound);
        }
        return loggedIn(bound, created, "登录成功");
    }

    private JSONObject oneKeyRegister(JSONObject in) throws JSONException {
        if (oneKeyCount >= 3 && !captchaTokens.remove(in.optString("verifyResult"))) {
            return reply(1, "请完成验证").put("verify", new JSONObject().put("url", base() + "/captcha"));
        }
        oneKeyCount++;
        String password = hex(8);
        JSONObject answer = loggedIn(newAccount(uniqueName("g"), password, 1, 1), true, "注册成功");
        answer.getJSONObject("data").put("password", password);
        return answer;
    }

    private JSONObject register(JSONObject in) throws JSONException {
        String account = in.optString("account");
        int type = in.optInt("type");
        if (accounts.containsKey(account)) {
            return reply(1, "账号已存在");
        }
        if (type != 1 && !useCode(account, in.optString("vCode"))) {
            return reply(1, "验证码错误");
        }
        newAccount(account, in.optString("password"), type, 0);
        return reply(0, "注册成功");
    }

    private JSONObject sendCode(JSONObject in) throws JSONException {
        // No text message or e-mail goes out: the six-digit code (zero-padded, so 42 gives
        // "000042") is kept only in inbox for lastCode and in pendingCodes, and a second request
        // for the same account replaces the first code.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        inbox.put(in.optString("account"), code);
        pendingCodes.put(in.optString("account"), code);
        return reply(0, "验证码已发送");
    }

    private JSONObject resetPassword(JSONObject in) throws JSONException {
        Account a = accounts.get(in.optString("account"));
        if (a == null) {
            return reply(1, "账号不存在");
        }
        if (!useCode(a.userName, in.optString("vCode"))) {
            return reply(1, "验证码错误");
        }
        a.password = in.optString("password");
        return reply(0, "密码已重置");
    }

    private JSONObject order(Account a, JSONObject in) throws JSONException {
        String orderId = "MQ" + System.currentTimeMillis() + (++orderCount);
        JSONObject order = new JSONObject(in.toString());
        order.remove("token");
        orders.put(orderId, order.put("orderId", orderId).put("userId", a.userId()));
        return reply(0, "下单成功").put("data", new JSONObject().put("orderId", orderId)
                .put("url", base() + "/cashier?orderId=" + orderId));
    }

    private List<JSONObject> giftBags(Account a) throws JSONException {
        if (a.giftBags == null) {
            a.giftBags = new ArrayList<>();
            for (String[] g : GIFT_BAGS) {
                a.giftBags.add(new JSONObject().put("id", g[0]).put("name", g[1]).put("desc", g[2]).put("rule", g[3])
                        .put("requireType", g[4]).put("imageUrl", base() + "/img/gift.png").put("state", g[5]).put("code", ""));
            }
            a.giftCodes.put("1", "MQ" + hex(10).toUpperCase());
        }
        return a.giftBags;
    }

    private JSONObject receiveGiftBag(Account a, String id) throws JSONException {
        for (JSONObject bag : giftBags(a)) {
            if (bag.getString("id").equals(id) && bag.getString("state").equals("1")) {
                bag.put("state", "2").put("code", a.giftCodes.containsKey(id) ? a.giftCodes.get(id) : "");
                return reply(0, "领取成功").put("data", new JSONObject().put("giftBag", bag));
            }
        }
        return reply(1, "该礼包不可领取");
    }

    /**
     * This check asks nothing of the user: pressing the button reports code "0" with a fresh
     * token, and oneKeyRegister accepts that token once as verifyResult, removing it.
     */
    private String captchaPage() {
        String token = hex(16);
        captchaTokens.add(token);
        return page("安全验证", "<p>请点击按钮完成验证</p><script>function done(){mqawBridge.onResult('"
                + "{\"code\":\"0\",\"token\":\"" + token + "\",\"message\":\"\"}');}</script>"
                + "<button onclick=\"done()\">我不是机器人</button>");
    }

    private String cashierPage(String orderId) {
        JSONObject o = orders.get(orderId);
        if (o == null) {
            return null;
        }
        // No payment can be made on this page: its button always reports code "1", and /pay/query
        // shows the order as paid only after markPaid is called.
        return page("收银台", "<h3>" + esc(o.optString("goodsName")) + "</h3><p>订单号：" + esc(orderId)
                + "</p><p>数量：" + esc(o.optString("count")) + "</p><p>金额：" + esc(o.optString("amount"))
                + "</p><p>支付服务暂未开放</p><script>function back(){mqawBridge.onResult("
                + "'{\"code\":\"1\",\"token\":\"\",\"message\":\"未支付\"}');}</script>"
                + "<button onclick=\"back()\">返回游戏</button>");
    }

    private JSONObject loggedIn(Account a, boolean created, String message) throws JSONException {
        String token = hex(32);
        sessions.put(token, a);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> n : notices.entrySet()) {
            list.put(new JSONObject().put("id", n.getKey()).put("title", n.getValue())
                    .put("url", base() + "/notice?id=" + n.getKey()));
        }
        JSONObject data = new JSONObject().put("uid", String.valueOf(a.uid)).put("userId", a.userId())
                .put("userName", a.userName).put("token", token).put("oauthToken", a.oauthToken)
                .put("newUser", created ? 1 : 0).put("registerType", a.registerType).put("extra", "")
                .put("notices", list);
        return reply(0, message).put("data", data).put("gateToken", gateToken(a)).put("gateType", a.agreed ? 0 : 1);
    }

    private Account newAccount(String name, String password, int type, int registerType) throws JSONException {
        Account a = new Account(nextUid++, name, password, type, registerType);
        accounts.put(name, a);
        return a;
    }

    private boolean useCode(String account, String code) {
        return code.equals(pendingCodes.get(account)) && pendingCodes.remove(account) != null;
    }

    private String gateToken(Account a) {
        String t = hex(32);
        gateTokens.put(t, a);
        return t;
    }

    private String uniqueName(String prefix) {
        String name;
        do {
            name = prefix + (10000000 + RANDOM.nextInt(90000000));
        } while (accounts.containsKey(name));
        return name;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 96 * 96; i++) {
                image.setRGB(i % 96, i / 96, 0xE8533C);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }
}
