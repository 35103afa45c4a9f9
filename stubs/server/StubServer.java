// Stand-in for the app's backend, which can't be had: a small HTTP server (JDK HttpServer + gson) that serves
// exactly the routes com.dalvanix.lhm.api.ApiService declares (app, config and nms hosts on one port, routed by
// path; the urlname header is ignored), with its state in memory, seeded from a JSON data file.
// Qiniu's upload cloud, which the app's upload tokens are for, answers beside it on 127.0.0.1:443 (QiniuCloud).
// Envelope {code, msg, data}, always HTTP 200; success "200" for app/config routes, "0" for /nms routes.
// Run: java -cp <classes>:<gson.jar> server.StubServer stubs/server/sample-data.json [port]   (default port 18360)
// Tests: StubServer s = StubServer.start("path/or/classpath-resource.json", 18360); ... s.state(); s.stop();
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StubServer implements HttpHandler {

    static final String OK = "200", NMS_OK = "0";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] TIME_KEYS = {"startTime", "endTime", "failTime", "auditEndTime", "createTime", "modifyTime",
            "commitTime", "refundTime", "expire", "auditDeadline", "inviteTime"};
    static final String[] ORDER_INTERNAL = {"userId", "deleted", "tasks", "trace", "invitePics", "evaluation", "shared"};
    static final String[] GOODS_INTERNAL = {"tasks", "evaluation", "crazy", "limited", "recommend"};
    /** A 1x1 PNG: the pictures this server serves (tests also hand it to the app as a picked image). */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    /** Every route of ApiService (plus the four methods added to it); "*" is a path parameter. */
    static final String[] ROUTES = {
            "POST /ums/v1/wechat_login", "PUT /ums/v1/wechat_bind", "POST /ums/v1/bindCode", "POST /ums/v1/loginCode",
            "PUT /ums/v1/phone_bind", "POST /ums/v1/phone_login", "GET /ums/v1/info", "GET /ums/v1.3.1/userDetail",
            "POST /ums/v1.3.1/userDetail", "PUT /ums/v2/umengToken", "PUT /ums/v1/taobao_bind",
            "GET /ums/v1.3.1/keyValue", "POST /ums/v1.3.1/keyValue", "POST /ums/v1/deviceInfo",
            "GET /ums/v1.4.0/newRewardStatus", "POST /playboy/config/*/*",
            "GET /bms/v1.5.0/allGoods", "GET /bms/v1.5.0/crazyGoods", "GET /bms/v1.5.0/lowPriceGoods",
            "GET /bms/v1.5.0/preGoods", "GET /bms/v1.5.0/vipGoods", "GET /bms/v2.0.0/infallibleGoods",
            "GET /bms/v1.5.0/infallibleGoods", "GET /bms/v2/newGoods", "GET /bms/v1/recommendGoods",
            "GET /bms/v3/allGoods", "GET /bms/v3/newGoods", "GET /bms/v3/freeGoods", "GET /bms/v3/superGoods",
            "GET /bms/v1/goodDetail/*", "GET /bms/v1.5.2/goodAmount/*", "PUT /bms/v1/goodView/*", "GET /ums/v1/notices",
            "GET /bms/v1.4.0/winners",
            "POST /bms/v2/order", "POST /bms/v1/auditOrder", "POST /bms/v1.5.2/couponOrder", "GET /bms/v2/orders",
            "GET /bms/v3/pendingOrders", "GET /bms/v1.5.0/evaluateOrders", "GET /bms/v2/orderDetail",
            "PUT /bms/v1/order/*", "DELETE /bms/v3/order", "PUT /bms/v2.1.0/FreeOrderSn", "PUT /bms/v1/userOrderSn",
            "GET /bms/v1.4.0/freeOrder", "PUT /bms/v1/task/*", "POST /bms/v3/orderAddress", "GET /bms/v1/delivery/*",
            "PUT /bms/v2/orderShare", "GET /ums/v1/orderInvitePics/*",
            "GET /bms/v1.4.0/orderTasks", "PUT /bms/v1.4.0/orderTask/*", "PUT /bms/v1.4.0/link",
            "PUT /bms/v1.4.0/shopAround", "PUT /bms/v2.0.0/deepBrowse", "GET /bms/v1/link", "PUT /bms/v1.4.0/video",
            "PUT /bms/v2.0.0/ask", "GET /ums/v1.5.0/uptoken", "GET /bms/v1.5.0/orderTask",
            "PUT /bms/v1.5.0/orderEvaluateTask",
            "POST /ums/v2/address", "PUT /ums/v2/address", "GET /ums/v2/addresses",
            "GET /ums/v1/signInfos", "POST /ums/v1/sign", "POST /ums/v1/doubleSign", "GET /ums/v1/taskInfos",
            "PUT /ums/v1.5.0/loginTask", "POST /ums/v1/taskRecordReward", "PUT /ums/v1/mark",
            "PUT /ums/v1.5.0/shareTask", "PUT /ums/v1/invite", "POST /ums/v1/videoOrder", "PUT /ums/v1/video",
            "GET /ums/v3/redPoint", "GET /ums/v1.5.0/temporary", "PUT /ums/v1.5.0/temporary",
            "GET /ums/v1/withdrawConfigs", "POST /ums/v1/withdraw/*",
            "GET /ums/v1/bankInfo", "PUT /ums/v1/bankInfo", "POST /ums/v1/bankCode", "GET /ums/v2.0.0/banks",
            "GET /ums/v2.0.0/bankProvinces", "GET /ums/v2.0.0/BankDetails", "GET /bms/v1/balances",
            "POST /bms/v1/balance",
            "POST /ums/v1/invite-user/*", "GET /ums/v1.5.0/invitees", "GET /ums/v1.5.0/levels",
            "GET /ums/v1.5.0/levelChange",
            "GET /ums/v1/coupons", "GET /ums/v1/couponsForProduct", "PUT /ums/v1.5.2/coupon", "POST /ums/v1.5.0/coupon",
            "GET /ums/v2.0.0/purchaseCoupons", "GET /ums/v2.0.0/couponDetail", "GET /ums/v2.0.0/couponOrder",
            "GET /ums/v2.0.0/purchasedCoupons",
            "GET /nms/v1/messages", "GET /nms/v1/messages/summary", "PATCH /nms/v1/messages/*",
            "POST /nms/v1/messages/batch", "POST /ums/v1/dataStatistics",
            // the four methods added to ApiService for callers that named them
            "GET /ums/v1/coinRecords", "GET /bms/v1.5.0/goodGoods", "GET /bms/v1.5.0/indexGoods", "GET /bms/v1.5.0/cardGoods"};

    private HttpServer http;
    private QiniuCloud qiniu;
    private JsonObject db;
    private String dataText;
    private int port;
    private ZoneId zone;
    private final Random random = new Random();

    // ------------------------------------------------------------------ start / stop / test hooks

    public static void main(String[] args) throws IOException {
        String data = args.length > 0 ? args[0] : "stubs/server/sample-data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18360;
        StubServer s = start(data, port);
        for (JsonElement e : s.db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            System.out.println("seed user " + str(u, "id") + " phone=" + str(u, "phone") + " wechat=" + str(u, "wechatOpenId")
                    + " inviteCode=" + str(u, "inviteCode"));
        }
        System.out.println("SMS codes are printed here as they are requested (bindCode / loginCode / bankCode).");
        System.out.println("listening on " + s.baseUrl());
    }

    /** Loads the data file (a file path, else a classpath resource) and starts listening on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(String dataFileOrResourcePath, int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.port = s.http.getAddress().getPort();
        s.load(readData(dataFileOrResourcePath));
        s.http.createContext("/", s);
        s.http.start();
        s.qiniu = new QiniuCloud(s);
        s.qiniu.start();
        return s;
    }

    public void stop() {   // not synchronized: stopping waits for a request in progress, which holds the lock
        http.stop(0);
        qiniu.stop();
    }

    /** The live in-memory model (the data file's JSON, changed by the calls). Read it under synchronized(server). */
    public JsonObject state() {
        return db;
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The last SMS code issued for a phone (what the phone would have received), or null. */
    public synchronized String smsCode(String phone) {
        JsonObject c = obj(db, "smsCodes").getAsJsonObject(phone);
        return c == null ? null : str(c, "code");
    }

    /** Opens a session for an existing user id (as a login would) and returns its token. */
    public synchronized String tokenFor(String userId) {
        return session(find(arr("users"), "id", userId));
    }

    static String readData(String path) throws IOException {
        File f = new File(path);
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        InputStream in = StubServer.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            throw new IOException("data file not found: " + path);
        }
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    void load(String text) {
        dataText = text.replace("${base}", "http://127.0.0.1:" + port);
        db = JsonParser.parseString(dataText).getAsJsonObject();
        zone = ZoneId.of(setStr("timeZone", "Asia/Shanghai"));
        relativeTimes(db, now());
        for (String k : new String[]{"users", "orders", "messages", "coupons", "cashRecords", "coinRecords", "goods",
                "levels", "tasks", "events", "addresses", "withdrawals"}) {
            arr(k);
        }
        for (JsonElement e : arr("users")) {
            fillUser(e.getAsJsonObject(), true);
        }
        for (JsonElement e : arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject g = goods(str(o, "goodId"));
            if (g != null) {
                snapshot(o, g);
            }
        }
    }

    /** Time values in the data file with 0 < |v| < 1e9 are offsets in seconds from the server's start. */
    static void relativeTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                relativeTimes(x, now);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && isTimeKey(en.getKey())) {
                    long t = v.getAsLong();
                    if (t != 0 && Math.abs(t) < 1000000000L) {
                        en.setValue(new JsonPrimitive(now + t));
                    }
                } else {
                    relativeTimes(v, now);
                }
            }
        }
    }

    static boolean isTimeKey(String k) {
        for (String t : TIME_KEYS) {
            if (t.equals(k)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ HTTP

    static class Req {
        String method, path, route, token, raw, appVersion;
        List<String> params = new ArrayList<>();
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        String msg = "";

        String q(String k) {
            return q.get(k);
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q.get(k));
            } catch (Exception e) {
                return def;
            }
        }

        String b(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (r.path.length() > 1 && r.path.endsWith("/")) {
                r.path = r.path.substring(0, r.path.length() - 1);
            }
            r.raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if ("GET".equals(r.method) && serveStatic(ex, r.path)) {
                return;
            }
            r.route = match(r);
            if (r.route == null) {
                send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                    }
                }
            }
            try {
                JsonElement b = JsonParser.parseString(r.raw);
                if (b.isJsonObject()) {
                    r.body = b.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // bodies that are not JSON objects (deviceInfo) stay in r.raw
            }
            r.appVersion = ex.getRequestHeaders().getFirst("x-l-v");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                auth = auth.trim();
                if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                    auth = auth.substring(7).trim();
                }
                r.token = auth.isEmpty() ? null : auth;
            }
            JsonObject env = new JsonObject();
            synchronized (this) {
                try {
                    JsonElement data = dispatch(r);
                    env.addProperty("code", r.path.startsWith("/nms/") ? NMS_OK : OK);
                    env.addProperty("msg", r.msg);
                    env.add("data", data == null ? JsonNull.INSTANCE : data);
                } catch (Fail f) {
                    env.addProperty("code", f.code);
                    env.addProperty("msg", f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    ("{\"code\":\"500\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    static String match(Req r) {
        String[] segs = r.path.split("/");
        for (String route : ROUTES) {
            int sp = route.indexOf(' ');
            if (!route.substring(0, sp).equals(r.method)) {
                continue;
            }
            String[] t = route.substring(sp + 1).split("/");
            if (t.length != segs.length) {
                continue;
            }
            List<String> params = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < t.length && ok; i++) {
                if ("*".equals(t[i])) {
                    params.add(dec(segs[i]));
                } else {
                    ok = t[i].equals(segs[i]);
                }
            }
            if (ok) {
                r.params = params;
                return route;
            }
        }
        return null;
    }

    /** Web pages, files and images that the data file names by URL on this server. */
    boolean serveStatic(HttpExchange ex, String path) throws IOException {
        JsonObject pages = obj(db, "pages");
        if (pages.has(path)) {
            send(ex, 200, "text/html; charset=utf-8", pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (path.equals("/h5/protocol.html") || path.equals("/h5/privacy.html") || path.equals("/h5/share.html")) {
            // These three pages come back as placeholders in this stub, holding nothing but their
            // title, unlike the app's real agreement, privacy and invite pages, which carry their
            // text.
            String title = path.contains("protocol") ? "用户协议" : path.contains("privacy") ? "隐私政策" : "邀请好友";
            send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        JsonObject files = obj(db, "files");
        if (files.has(path)) {
            // The body served here is just the string the data file gives for this path, not an
            // actual download such as an Android package.
            send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
                    files.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        // Any /img/ path that appears anywhere in the data text gets the same 1x1 PNG in this
        // stub, whatever picture the URL names.
        if (path.startsWith("/img/") && dataText.contains(path)) {
            send(ex, 200, "image/png", PNG);
            return true;
        }
        return false;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ routes

    JsonElement dispatch(Req r) {
        String p0 = r.params.isEmpty() ? null : r.params.get(0);
        switch (r.route) {
            // A. auth / user / account
            case "POST /ums/v1/wechat_login": return prim(Account.wechatLogin(this, r));
            case "PUT /ums/v1/wechat_bind": return prim(Account.wechatBind(this, r));
            case "POST /ums/v1/bindCode":
            case "POST /ums/v1/loginCode":
            case "POST /ums/v1/bankCode": return prim(sendSms(r.b("phone")));
            case "PUT /ums/v1/phone_bind": return prim(Account.phoneLogin(this, userOpt(r), r.q("phone"), r.q("code"), r.token));
            case "POST /ums/v1/phone_login": return prim(Account.phoneLogin(this, null, r.b("phone"), r.b("validateCode"), null));
            case "GET /ums/v1/info": return userInfo(user(r));
            case "GET /ums/v1.3.1/userDetail": return obj(user(r), "detail");
            case "POST /ums/v1.3.1/userDetail": return Account.updateDetail(this, user(r), r.body);
            case "PUT /ums/v2/umengToken": user(r).addProperty("umengToken", r.b("umengToken")); return null;
            case "PUT /ums/v1/taobao_bind": return Account.taobaoBind(user(r), r);
            case "GET /ums/v1.3.1/keyValue": {
                JsonObject kv = new JsonObject();
                kv.addProperty("value", setOr(str(user(r), "keyValue"), "{}"));
                return kv;
            }
            case "POST /ums/v1.3.1/keyValue": user(r).addProperty("keyValue", r.b("value")); return null;
            case "POST /ums/v1/deviceInfo": user(r).addProperty("deviceInfo", r.raw); return null;
            case "GET /ums/v1.4.0/newRewardStatus": {
                JsonObject u = userOpt(r);
                return prim(u == null ? 0 : num(u, "newRewardStatus"));
            }
            // B. config
            case "POST /playboy/config/*/*": {
                JsonElement v = obj(db, "config").get(r.params.get(1));
                if (v == null) {
                    throw new Fail("404", "no config " + r.params.get(1));
                }
                return v;
            }
            // C. goods
            case "GET /bms/v1.5.0/allGoods":
            case "GET /bms/v3/allGoods": return goodsList(r, "all");
            case "GET /bms/v1.5.0/crazyGoods": return goodsList(r, "crazy");
            case "GET /bms/v1.5.0/lowPriceGoods": return goodsList(r, "lowPrice");
            case "GET /bms/v1.5.0/preGoods": return goodsList(r, "pre");
            case "GET /bms/v1.5.0/vipGoods": return goodsList(r, "vip");
            case "GET /bms/v2.0.0/infallibleGoods": return goodsList(r, "limited");
            case "GET /bms/v1.5.0/infallibleGoods": return goodsList(r, "coupon");
            case "GET /bms/v2/newGoods": return goodsList(r, "newPerson");
            case "GET /bms/v1/recommendGoods": return goodsList(r, "recommend");
            case "GET /bms/v3/newGoods": return goodsList(r, "newest");
            case "GET /bms/v3/freeGoods": return goodsList(r, "free");
            case "GET /bms/v3/superGoods": return goodsList(r, "rebate");
            case "GET /bms/v1.5.0/goodGoods":
                return goodsList(r, new String[]{"recommend", "free", "rebate"}[Math.max(0, Math.min(2, r.qi("type", 0)))]);
            case "GET /bms/v1.5.0/indexGoods":
                return goodsList(r, new String[]{"all", "newest", "free", "rebate"}[Math.max(0, Math.min(3, r.qi("type", 0)))]);
            case "GET /bms/v1.5.0/cardGoods": return cardGoods(r.q("ids"));
            case "GET /bms/v1/goodDetail/*": return goodDetail(userOpt(r), p0);
            case "GET /bms/v1.5.2/goodAmount/*": {
                int left = num(goodsOrFail(p0), "leftAmount");
                if (left <= 0) {
                    r.msg = "商品已抢完";
                }
                return prim(left);
            }
            case "PUT /bms/v1/goodView/*": {
                JsonObject views = obj(user(r), "views");
                goodsOrFail(p0);
                views.addProperty(p0, num(views, p0) + 1);
                return null;
            }
            case "GET /ums/v1/notices": {
                JsonElement n = obj(db, "notices").get(String.valueOf(r.q("type")));
                return n == null ? new JsonArray() : n;
            }
            case "GET /bms/v1.4.0/winners": return Orders.winners(this, r.q("goodId"));
            // D, E. orders and their task steps
            case "POST /bms/v2/order":
            case "POST /bms/v1/auditOrder": return prim(Orders.apply(this, user(r), r.b("goodId"), null));
            case "POST /bms/v1.5.2/couponOrder": return prim(Orders.apply(this, user(r), r.b("goodId"), r.b("cpId")));
            case "GET /bms/v2/orders": return Orders.list(this, user(r), r.q("category"), r.qi("offset", 0), r.qi("limit", 10));
            case "GET /bms/v3/pendingOrders": return Orders.inState(this, user(r), 20, 29);
            case "GET /bms/v1.5.0/evaluateOrders": return Orders.inState(this, user(r), 34, 34);
            case "GET /bms/v2/orderDetail": return orderOut(Orders.mine(this, user(r), r.q("orderId")));
            case "PUT /bms/v1/order/*": Orders.cancel(this, user(r), p0); return null;
            case "DELETE /bms/v3/order": Orders.delete(this, user(r), r.q("orderId")); return null;
            case "PUT /bms/v2.1.0/FreeOrderSn":
            case "PUT /bms/v1/userOrderSn": return prim(Orders.orderSn(this, user(r), r.q("goodId"), r.q("userOrderSn")));
            case "GET /bms/v1.4.0/freeOrder": return Orders.freeOrder(this, user(r));
            case "PUT /bms/v1/task/*": Orders.taskDone(this, user(r), p0); return null;
            case "POST /bms/v3/orderAddress": Orders.orderAddress(this, user(r), r.body); return null;
            case "GET /bms/v1/delivery/*": {
                JsonElement t = Orders.mine(this, user(r), p0).get("trace");
                return prim(t == null || t.isJsonNull() ? "" : t.isJsonPrimitive() ? t.getAsString() : t.toString());
            }
            case "PUT /bms/v2/orderShare": Orders.share(this, user(r), r.q("orderId")); return null;
            case "GET /ums/v1/orderInvitePics/*": return Orders.invitePics(this, user(r), p0);
            case "GET /bms/v1.4.0/orderTasks": taskVersion(r); return Orders.steps(this, user(r), r.q("orderId"));
            case "PUT /bms/v1.4.0/orderTask/*": taskVersion(r); return prim(Orders.finishTasks(this, user(r), p0));
            case "PUT /bms/v1.4.0/link": return prim(Orders.stepLink(this, user(r), r.q("orderId"), r.q("linkId"), r.q("link")));
            case "PUT /bms/v1.4.0/shopAround": return prim(Orders.stepLinks(this, user(r), r.q("orderId"), 2, r.q("link")));
            case "PUT /bms/v2.0.0/deepBrowse": return prim(Orders.stepLinks(this, user(r), r.q("orderId"), 11, r.q("link")));
            case "GET /bms/v1/link": return prim(Orders.linkMatches(goodsOrFail(r.q("goodId")), r.q("linkId")));
            case "PUT /bms/v1.4.0/video": return prim(Orders.stepVideo(this, user(r), r.q("orderId")));
            case "PUT /bms/v2.0.0/ask": return prim(Orders.stepAsk(this, user(r), r.b("orderId"), r.b("content")));
            case "GET /ums/v1.5.0/uptoken": user(r); return prim(qiniu.token());
            case "GET /bms/v1.5.0/orderTask": return Orders.evaluation(this, user(r), r.q("orderId"));
            case "PUT /bms/v1.5.0/orderEvaluateTask": return prim(Orders.evaluate(this, user(r), r.b("orderId"), r.b("content")));
            // F. addresses
            case "POST /ums/v2/address": return prim(Account.saveAddress(this, user(r), r.body, true));
            case "PUT /ums/v2/address": Account.saveAddress(this, user(r), r.body, false); return null;
            case "GET /ums/v2/addresses": return Account.addresses(this, user(r));
            // G. sign-in, tasks, coins
            case "GET /ums/v1/signInfos": return Rewards.signInfos(this, user(r));
            case "POST /ums/v1/sign": Rewards.sign(this, user(r)); return null;
            case "POST /ums/v1/doubleSign": return Rewards.doubleSign(this, user(r));
            case "GET /ums/v1/taskInfos": return Rewards.taskRows(this, user(r));
            case "PUT /ums/v1.5.0/loginTask": Rewards.progress(this, user(r), "login"); return null;
            case "POST /ums/v1/taskRecordReward": Rewards.claim(this, user(r), r.q("code")); return null;
            case "PUT /ums/v1/mark": Rewards.progress(this, user(r), "3"); return null;
            case "PUT /ums/v1.5.0/shareTask": Rewards.progress(this, user(r), "7"); return null;
            case "PUT /ums/v1/invite": Rewards.progress(this, user(r), "invite"); return null;
            case "POST /ums/v1/videoOrder": Rewards.videoOrder(this, user(r)); return null;
            case "PUT /ums/v1/video": {
                JsonObject u = user(r);
                Rewards.useVideo(u);
                Rewards.progress(this, u, "8");
                return null;
            }
            case "GET /ums/v3/redPoint": return prim(Rewards.redPoint(this, user(r)));
            case "GET /ums/v1.5.0/temporary": return obj(user(r), "temp");
            case "PUT /ums/v1.5.0/temporary": Rewards.addTemporary(user(r), r.q("key")); return null;
            case "GET /ums/v1/withdrawConfigs": return arr("coinWithdrawOptions");
            case "POST /ums/v1/withdraw/*": Money.coinWithdraw(this, user(r), p0, r); return null;
            case "GET /ums/v1/coinRecords": return Money.records(this, user(r), "coinRecords", r.qi("offset", 0), r.qi("limit", 10));
            // H. cash
            case "GET /ums/v1/bankInfo": return user(r).get("bankCard");
            case "PUT /ums/v1/bankInfo": Money.bindCard(this, user(r), r.body); return null;
            case "GET /ums/v2.0.0/banks": return arr("banks");
            case "GET /ums/v2.0.0/bankProvinces": return arr("bankProvinces");
            case "GET /ums/v2.0.0/BankDetails": return Money.branches(this, r.q("bankCode"), r.q("cityCode"));
            case "GET /bms/v1/balances": return Money.records(this, user(r), "cashRecords", r.qi("offset", 0), r.qi("limit", 10));
            case "POST /bms/v1/balance": return Money.cashWithdraw(this, user(r), r.b("amount"));
            // I, J. invite, levels
            case "POST /ums/v1/invite-user/*": Account.invite(this, user(r), p0); return null;
            case "GET /ums/v1.5.0/invitees": return Account.invitees(this, user(r), r.qi("offset", 0), r.qi("limit", 10));
            case "GET /ums/v1.5.0/levels": return arr("levels");
            case "GET /ums/v1.5.0/levelChange": {
                JsonArray ch = arrOf(user(r), "levelChanges");
                return ch.size() == 0 ? null : ch.remove(0);
            }
            // K. coupons
            case "GET /ums/v1/coupons": return Money.coupons(this, user(r), r.qi("type", 1), null);
            case "GET /ums/v1/couponsForProduct": return Money.coupons(this, user(r), 1, goodsOrFail(r.q("productId")));
            case "PUT /ums/v1.5.2/coupon": return prim(Orders.couponApprove(this, user(r), r.q("cpId"), r.q("orderId")));
            case "POST /ums/v1.5.0/coupon": return Money.monthlyCoupons(this, user(r));
            case "GET /ums/v2.0.0/purchaseCoupons": return Money.catalogue(this, user(r));
            case "GET /ums/v2.0.0/couponDetail": return Money.catalogueItem(this, user(r), r.q("cpId"));
            case "GET /ums/v2.0.0/couponOrder": return Money.buyCoupon(this, user(r), r.q("cpId"));
            case "GET /ums/v2.0.0/purchasedCoupons": return Money.purchased(this, user(r), r.q("orderNum"));
            // L, M. messages, statistics
            case "GET /nms/v1/messages": {
                JsonObject m = new JsonObject();
                m.add("msgs", page(mineSorted(user(r), "messages"), r.qi("offset", 0), r.qi("limit", 10)));
                return m;
            }
            case "GET /nms/v1/messages/summary": {
                int n = 0;
                for (JsonObject m : mineSorted(user(r), "messages")) {
                    n += num(m, "status") == 2 ? 1 : 0;
                }
                JsonObject s = new JsonObject();
                s.addProperty("unread", n);
                return s;
            }
            case "PATCH /nms/v1/messages/*": {
                JsonObject u = user(r);
                JsonObject m = find(arr("messages"), "id", p0);
                if (m == null || !str(u, "id").equals(str(m, "userId"))) {
                    throw new Fail("404", "消息不存在");
                }
                m.addProperty("status", r.body.has("status") ? r.body.get("status").getAsInt() : 1);
                return null;
            }
            case "POST /nms/v1/messages/batch": {
                JsonObject u = user(r);
                JsonArray ids = r.body.has("ids") && r.body.get("ids").isJsonArray() ? r.body.getAsJsonArray("ids") : new JsonArray();
                for (JsonObject m : mineSorted(u, "messages")) {
                    if (num(r.body, "operate") == 3 || ids.contains(m.get("id"))) {
                        m.addProperty("status", 1);
                    }
                }
                return null;
            }
            case "POST /ums/v1/dataStatistics": {
                JsonObject ev = r.body.deepCopy();
                JsonObject u = userOpt(r);
                ev.addProperty("userId", u == null ? null : str(u, "id"));
                ev.addProperty("createTime", now());
                arr("events").add(ev);
                return null;
            }
            default:
                throw new Fail("404", "no handler");
        }
    }

    // ------------------------------------------------------------------ users

    JsonObject userOpt(Req r) {
        if (r.token == null) {
            return null;
        }
        JsonElement id = obj(db, "sessions").get(r.token);
        JsonObject u = id == null ? null : find(arr("users"), "id", id.getAsString());
        if (u != null) {
            rollover(u);
        }
        return u;
    }

    JsonObject user(Req r) {
        JsonObject u = userOpt(r);
        if (u == null) {
            throw new Fail("401", "请先登录");
        }
        return u;
    }

    String session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        obj(db, "sessions").addProperty(token, str(u, "id"));
        return token;
    }

    JsonObject newUser() {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users", "id", 1));
        u.addProperty("createTime", now());
        fillUser(u, false);
        arr("users").add(u);
        return u;
    }

    void fillUser(JsonObject u, boolean seed) {
        if (!u.has("id")) {
            u.addProperty("id", nextId("users", "id", 1));
        }
        while (!u.has("inviteCode") || count("users", "inviteCode", str(u, "inviteCode")) > (seed ? 1 : 0)) {
            u.addProperty("inviteCode", "L" + (100000 + random.nextInt(900000)));
        }
        String[] zeroKeys = {"coin", "balance", "score", "newRewardStatus", "isCoupon", "fromH5", "signStreak", "videoTickets"};
        for (String k : zeroKeys) {
            if (!u.has(k)) {
                u.addProperty(k, 0);
            }
        }
        defaults(u, "createTime", now());
        defaults(u, "withdrawStatus", 1);
        defaults(u, "applyRemain", setInt("defaultApplyRemain", 3));
        if (!u.has("temp")) {
            u.add("temp", obj(setting(), "temp").deepCopy());
        }
        obj(u, "today");
        obj(u, "tasks");
        obj(u, "detail");
        arrOf(u, "levelChanges");
        if (seed && !u.has("day")) {
            u.addProperty("day", today());
        }
    }

    /** Daily reset, applied lazily when a user is looked up on a new local date. */
    void rollover(JsonObject u) {
        String today = today(), day = str(u, "day");
        if (today.equals(day)) {
            return;
        }
        u.addProperty("day", today);
        JsonObject r1 = rights(levelOf(u), "rights1");
        u.addProperty("applyRemain", r1 != null && bool(r1, "active") && r1.has("meta")
                ? num(r1.getAsJsonObject("meta"), "requests") : setInt("defaultApplyRemain", 3));
        u.add("temp", obj(setting(), "temp").deepCopy());
        u.add("today", new JsonObject());
        String yesterday = LocalDate.parse(today).minusDays(1).toString();
        if (!yesterday.equals(str(u, "lastSignDate")) || num(u, "signStreak") >= 7) {
            u.addProperty("signStreak", 0);
        }
        JsonObject tasks = obj(u, "tasks");
        for (JsonElement e : arr("tasks")) {
            if (bool(e.getAsJsonObject(), "daily")) {
                tasks.remove(str(e.getAsJsonObject(), "code"));
            }
        }
        JsonObject r2 = rights(levelOf(u), "rights2");
        if (day != null && !day.substring(0, 7).equals(today.substring(0, 7)) && r2 != null && bool(r2, "active")) {
            u.addProperty("isCoupon", 1);
        }
    }

    /** The "server" setting minTaskAppVersion (if any): older apps (header x-l-v) may not do task steps (10077). */
    void taskVersion(Req r) {
        String min = setStr("minTaskAppVersion", null);
        if (min == null) {
            return;
        }
        String[] have = r.appVersion == null ? new String[0] : r.appVersion.trim().split("\\."), need = min.split("\\.");
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length ? parseInt(have[i], 0) : 0, n = parseInt(need[i], 0);
            if (h != n) {
                if (h < n) {
                    throw new Fail("10077", "当前版本过低，请更新后再做任务");
                }
                return;
            }
        }
    }

    JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"nickName", "headImgUrl", "phone", "inviteCode", "inviterCode", "createTime", "taobaoId",
                "score", "applyRemain", "isCoupon", "umengToken", "fromH5", "withdrawStatus", "newRewardStatus", "coin", "balance"}) {
            if (u.has(k)) {
                o.add(k, u.get(k));
            }
        }
        BigDecimal wait = BigDecimal.ZERO;
        int coupons = 0, invitees = 0;
        for (JsonObject ord : mineSorted(u, "orders")) {
            int s = num(ord, "originStatus");
            if (s >= 30 && s <= 35) {
                wait = wait.add(credit(ord));
            }
        }
        for (JsonObject c : mineSorted(u, "coupons")) {
            coupons += couponStatus(c) == 1 ? 1 : 0;
        }
        invitees = count("users", "inviterCode", str(u, "inviteCode"));
        JsonObject lv = levelOf(u), next = null;
        for (JsonElement e : arr("levels")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "level") > (lv == null ? -1 : num(lv, "level")) && (next == null || num(l, "level") < num(next, "level"))) {
                next = l;
            }
        }
        o.addProperty("waitBalance", wait);
        o.addProperty("level", lv == null ? 0 : num(lv, "level"));
        o.addProperty("nextScore", Math.max(1, next != null ? num(next, "minScore") : lv == null ? 1 : num(lv, "maxScore")));
        o.addProperty("upByScore", next != null);
        JsonObject temp = obj(u, "temp");
        o.addProperty("taskApplyRemain", num(temp, "share") + num(temp, "video"));
        o.addProperty("coupons", coupons);
        o.addProperty("invitees", invitees);
        o.addProperty("detailRatio", 20f * Account.filled(obj(u, "detail")));
        o.addProperty("signStatus", today().equals(str(u, "lastSignDate")) ? 1 : 0);
        o.addProperty("wechatStatus", str(u, "wechatOpenId") != null ? 1 : 0);
        return o;
    }

    JsonObject levelOf(JsonObject u) {
        JsonObject best = null;
        for (JsonElement e : arr("levels")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "minScore") <= num(u, "score") && (best == null || num(l, "level") > num(best, "level"))) {
                best = l;
            }
        }
        return best;
    }

    static JsonObject rights(JsonObject level, String k) {
        return level == null || !level.has(k) ? null : level.getAsJsonObject(k);
    }

    /** Adds (or with a negative amount, takes) coins and writes a coin record: type 0 gain, 1 to WeChat, 2 other. */
    void addCoin(JsonObject u, long amount, int type, String title) {
        u.addProperty("coin", u.get("coin").getAsLong() + amount);
        JsonObject rec = new JsonObject();
        rec.addProperty("userId", str(u, "id"));
        rec.addProperty("type", type);
        rec.addProperty("title", title);
        rec.addProperty("uCoin", Math.abs(amount));
        rec.addProperty("createTime", now());
        arr("coinRecords").add(rec);
    }

    void addScore(JsonObject u, int n) {
        JsonObject before = levelOf(u);
        u.addProperty("score", num(u, "score") + n);
        JsonObject after = levelOf(u);
        if (after != null && before != null && num(after, "level") > num(before, "level")) {
            JsonObject ch = new JsonObject();
            ch.addProperty("type", 1);
            ch.addProperty("fromLevel", str(before, "name"));
            ch.addProperty("toLevel", str(after, "name"));
            ch.addProperty("coin", setInt("levelUpCoin", 0));
            arrOf(u, "levelChanges").add(ch);
            if (setInt("levelUpCoin", 0) > 0) {
                addCoin(u, setInt("levelUpCoin", 0), 0, "会员升级奖励");
            }
        }
    }

    void message(JsonObject u, String title, String content, String action) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages", "id", 1));
        m.addProperty("userId", str(u, "id"));
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("status", 2);
        m.addProperty("createTime", now());
        JsonObject meta = new JsonObject();
        meta.addProperty("action", action);
        m.add("meta", meta);
        arr("messages").add(m);
    }

    String sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("10061", "手机号格式错误");
        }
        // In this stub the code is only printed to standard output and kept under smsCodes, where
        // smsCode() can read it back; no text message goes to the phone, as one would from the
        // app's real backend.
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("expire", now() + setInt("smsCodeSeconds", 300));
        obj(db, "smsCodes").add(phone, c);
        System.out.println("SMS code for " + phone + ": " + code);
        return "";
    }

    void checkSms(String phone, String code) {
        JsonObject c = phone == null ? null : obj(db, "smsCodes").getAsJsonObject(phone);
        if (c == null || code == null || !code.equals(str(c, "code")) || c.get("expire").getAsLong() < now()) {
            throw new Fail("10062", "验证码错误");
        }
        obj(db, "smsCodes").remove(phone);
    }

    // ------------------------------------------------------------------ goods

    JsonObject goods(String id) {
        return id == null ? null : find(arr("goods"), "id", id);
    }

    JsonObject goodsOrFail(String id) {
        JsonObject g = goods(id);
        if (g == null) {
            throw new Fail("10040", "商品不存在");
        }
        return g;
    }

    boolean open(JsonObject g) {
        long now = now(), end = lng(g, "endTime");
        int st = parseInt(str(g, "status"), 2);
        return lng(g, "startTime") <= now && (end == 0 || end > now) && (st < 3 || st > 6);
    }

    JsonArray goodsList(Req r, String kind) {
        JsonObject u = userOpt(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("goods")) {
            JsonObject g = e.getAsJsonObject();
            int type = num(g, "type");
            boolean pick;
            switch (kind) {
                case "pre": pick = lng(g, "startTime") > now(); break;
                case "all": pick = open(g) && (type == 1 || type == 2); break;
                case "crazy": pick = open(g) && bool(g, "crazy"); break;
                case "limited": pick = open(g) && bool(g, "limited"); break;
                case "lowPrice":
                case "rebate": pick = open(g) && type == 2; break;
                case "free": pick = open(g) && type == 1; break;
                case "vip": pick = open(g) && umsLevel(g) > 0; break;
                case "coupon": pick = open(g) && bool(g, "isCoupon"); break;
                case "newPerson": pick = open(g) && (type == 0 || type == 3); break;
                case "recommend": pick = open(g) && bool(g, "recommend") && (u == null || Orders.live(this, u, str(g, "id")) == null); break;
                default: pick = open(g); // newest
            }
            if (pick) {
                out.add(g);
            }
        }
        if ("lowPrice".equals(kind)) {
            out.sort(Comparator.comparing(g -> decimal(str(g, "unitPrice"))));
        } else if ("newest".equals(kind)) {
            out.sort(Comparator.comparingLong((JsonObject g) -> lng(g, "startTime")).reversed());
        }
        boolean paged = r.q.containsKey("offset");
        JsonArray res = new JsonArray();
        int from = paged ? r.qi("offset", 0) : 0, limit = paged ? r.qi("limit", 10) : ("recommend".equals(kind) ? 6 : 20);
        for (int i = Math.max(0, from); i < out.size() && i < from + limit; i++) {
            JsonObject g = copyWithout(out.get(i), GOODS_INTERNAL);
            JsonObject o = u == null ? null : Orders.live(this, u, str(g, "id"));
            if (o != null) {
                g.addProperty("orderStatus", parseInt(coarse(o), 5));
            }
            res.add(g);
        }
        return res;
    }

    JsonArray cardGoods(String ids) {
        JsonArray res = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject g = goods(id.trim());
            if (g != null) {
                JsonObject c = copyWithout(g, GOODS_INTERNAL);
                c.addProperty("id", parseInt(str(g, "id"), 0));
                c.addProperty("platform", parseInt(str(g, "platform"), 0));
                c.addProperty("endTime", lng(g, "endTime"));
                c.remove("joinReq");
                res.add(c);
            }
        }
        return res;
    }

    JsonObject goodDetail(JsonObject u, String id) {
        JsonObject g = goodsOrFail(id), d = copyWithout(g, GOODS_INTERNAL);
        if (!d.has("bannerUrl")) {
            JsonArray b = new JsonArray();
            b.add(str(g, "picUrl"));
            d.add("bannerUrl", b);
        }
        if (!d.has("detailPicUrl")) {
            d.add("detailPicUrl", new JsonArray());
        }
        defaults(d, "status", "2");
        JsonObject o = u == null ? null : Orders.live(this, u, id);
        d.addProperty("haveOrder", o == null ? "0" : "1");
        if (o != null) {
            d.addProperty("orderId", str(o, "orderId"));
            d.addProperty("originStatus", num(o, "originStatus"));
            d.addProperty("orderStatus", coarse(o));
            d.addProperty("failTime", lng(o, "failTime"));
            d.addProperty("auditEndTime", lng(o, "auditEndTime"));
            d.addProperty("needInviteAmount", num(o, "needInviteAmount"));
        }
        return d;
    }

    static int umsLevel(JsonObject g) {
        return g.has("joinReq") ? parseInt(str(g.getAsJsonObject("joinReq"), "umsLevel"), 0) : 0;
    }

    /** Copies the goods' fields an order carries. */
    void snapshot(JsonObject o, JsonObject g) {
        String[][] map = {{"name", "goodName"}, {"picUrl", "picUrl"}, {"specification", "specification"},
                {"platform", "platform"}, {"platformLink", "platformLink"}, {"storeName", "storeName"},
                {"fuzzyStoreName", "fuzzyStoreName"}, {"unitPrice", "unitPrice"}, {"floatPrice", "floatPrice"},
                {"basePrice", "basePrice"}, {"returnPrice", "returnPrice"}, {"refundDays", "refundDays"},
                {"evaluationType", "evaluationType"}, {"pddOrderType", "pddOrderType"}, {"showVideo", "showVideo"},
                {"taskType", "taskType"}};
        for (String[] m : map) {
            if (!o.has(m[1]) && g.has(m[0])) {
                o.add(m[1], g.get(m[0]).deepCopy());
            }
        }
        defaults(o, "orderType", str(g, "type"));
        if (!o.has("tasks") && g.has("tasks")) {
            JsonArray steps = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("tasks")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                defaults(s, "status", 0);
                steps.add(s);
            }
            o.add("tasks", steps);
        }
    }

    JsonObject orderOut(JsonObject o) {
        JsonObject r = copyWithout(o, ORDER_INTERNAL);
        r.addProperty("status", coarse(o));
        r.addProperty("isApplyFail", num(o, "originStatus") == 53);
        JsonElement dd = o.get("deliveryDetail");
        if (dd != null && dd.isJsonObject()) {
            r.addProperty("deliveryDetail", dd.toString());
        }
        JsonObject g = goods(str(o, "goodId"));
        if (g != null && g.has("userAmount")) {
            r.addProperty("userAmount", str(g, "userAmount"));
        }
        return r;
    }

    /** The coarse order status string (§4.4); gift orders have their own four steps. */
    static String coarse(JsonObject o) {
        int s = num(o, "originStatus");
        if ("3".equals(str(o, "orderType")) && s >= 20 && s < 50) {
            return s < 30 ? "1" : s < 32 ? "2" : s < 33 ? "3" : "4";
        }
        return s >= 50 && s < 70 ? "5" : s < 10 || s >= 70 ? "0" : s < 20 ? "1" : s < 30 ? "2" : s < 36 ? "3" : "4";
    }

    BigDecimal credit(JsonObject o) {
        return decimal(str(o, "2".equals(str(o, "orderType")) ? "returnPrice" : "unitPrice"));
    }

    int couponStatus(JsonObject c) {
        int s = num(c, "status");
        return s == 1 && lng(c, "expire") > 0 && lng(c, "expire") < now() ? 3 : s;
    }

    // ------------------------------------------------------------------ small helpers

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    String today() {
        return LocalDate.now(zone).toString();
    }

    String fmt(long seconds) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(seconds).atZone(zone));
    }

    JsonObject setting() {
        return obj(db, "server");
    }

    int setInt(String k, int def) {
        JsonElement e = setting().get(k);
        return e == null ? def : e.getAsInt();
    }

    String setStr(String k, String def) {
        JsonElement e = setting().get(k);
        return e == null ? def : e.getAsString();
    }

    JsonArray arr(String k) {
        return arrOf(db, k);
    }

    static JsonArray arrOf(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) {
            o.add(k, new JsonObject());
        }
        return o.getAsJsonObject(k);
    }

    /** The user's rows of a top-level list (by userId), newest first. */
    List<JsonObject> mineSorted(JsonObject u, String list) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = arr(list);
        for (int i = all.size() - 1; i >= 0; i--) { // later rows first among equal times
            if (str(u, "id").equals(str(all.get(i).getAsJsonObject(), "userId"))) {
                out.add(all.get(i).getAsJsonObject());
            }
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "createTime")).reversed());
        return out;
    }

    static JsonArray page(List<JsonObject> list, int offset, int limit) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < list.size() && i < offset + limit; i++) {
            a.add(list.get(i));
        }
        return a;
    }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) {
            if (v != null && v.equals(str(e.getAsJsonObject(), k))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    int count(String list, String k, String v) {
        int n = 0;
        for (JsonElement e : arr(list)) {
            n += v != null && v.equals(str(e.getAsJsonObject(), k)) ? 1 : 0;
        }
        return n;
    }

    String nextId(String list, String k, int first) {
        long max = first - 1;
        for (JsonElement e : arr(list)) {
            max = Math.max(max, parseInt(str(e.getAsJsonObject(), k), 0));
        }
        return String.valueOf(max + 1);
    }

    static JsonObject copyWithout(JsonObject o, String[] keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) {
            c.remove(k);
        }
        return c;
    }

    static void defaults(JsonObject o, String k, Object v) {
        if (!o.has(k) || o.get(k).isJsonNull()) {
            o.add(k, prim(v));
        }
    }

    static JsonElement prim(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        return v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String setOr(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()));
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
