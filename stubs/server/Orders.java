// Part of the stand-in backend (see StubServer): applications, orders, their task steps, reviews and must-win coupons.
// Order states (originStatus): <10 under review, 10-19 task steps, 20-29 approved (order number / address to give),
// 30-35 bought/shipped/received/review, 36-49 settled, 50-69 failed (51 given up, 53 refused). Moves no app call
// makes (review outcome, shipping, payout) are state in the data file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.StubServer.Fail;
import static server.StubServer.bool;
import static server.StubServer.num;
import static server.StubServer.obj;
import static server.StubServer.str;

final class Orders {

    private Orders() {
    }

    static boolean failed(JsonObject o) {
        int st = num(o, "originStatus");
        return st >= 50 && st < 70;
    }

    /** The user's current (not failed, not deleted) order on a goods, newest first. */
    static JsonObject live(StubServer s, JsonObject u, String goodId) {
        for (JsonObject o : s.mineSorted(u, "orders")) {
            if (goodId != null && goodId.equals(str(o, "goodId")) && !bool(o, "deleted") && !failed(o)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject mine(StubServer s, JsonObject u, String orderId) {
        JsonObject o = StubServer.find(s.arr("orders"), "orderId", orderId);
        if (o == null || bool(o, "deleted") || !str(u, "id").equals(str(o, "userId"))) {
            throw new Fail("10085", "订单不存在");
        }
        return o;
    }

    /** order / auditOrder / couponOrder: checks the goods and the user, creates the order in the state its type gives. */
    static String apply(StubServer s, JsonObject u, String goodId, String cpId) {
        JsonObject g = s.goodsOrFail(goodId);
        int type = num(g, "type");
        long now = s.now();
        if (StubServer.lng(g, "startTime") > now) {
            throw new Fail("10050", "活动未开始");
        }
        if (!s.open(g)) {
            throw new Fail("10051", "活动已结束");
        }
        if (num(g, "leftAmount") <= 0) {
            throw new Fail("10052", "商品已被抢光");
        }
        JsonObject level = s.levelOf(u);
        if ((level == null ? 0 : num(level, "level")) < StubServer.umsLevel(g)) {
            throw new Fail("10079", "该商品为会员专享，升级会员后即可申请");
        }
        if (live(s, u, goodId) != null) {
            throw new Fail("10053", "您已申请过该商品");
        }
        if (type == 1 && num(u, "applyRemain") <= 0) {
            throw new Fail("10048", "今日申请次数已用完，完成任务可获得更多申请次数");
        }
        if (type == 0 && num(u, "newRewardStatus") != 0) {
            throw new Fail("10054", "您已申请领取过新人奖励");
        }
        JsonObject coupon = null;
        if (cpId != null) {
            coupon = StubServer.find(s.arr("coupons"), "id", cpId);
            if (coupon == null || !str(u, "id").equals(str(coupon, "userId")) || s.couponStatus(coupon) != 1 || !bool(g, "isCoupon")) {
                throw new Fail("10055", "该优惠券不可用");
            }
        }
        if (type == 1) {
            u.addProperty("applyRemain", num(u, "applyRemain") - 1);
        }
        if (type == 0) {
            u.addProperty("newRewardStatus", 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderId", s.nextId("orders", "orderId", 1001));
        o.addProperty("userId", str(u, "id"));
        o.addProperty("goodId", str(g, "id"));
        o.addProperty("createTime", now);
        o.addProperty("modifyTime", now);
        if (coupon != null) {
            useCoupon(s, coupon);
            o.addProperty("isUsedCoupon", true);
        }
        s.snapshot(o, g);
        s.arr("orders").add(o);
        g.addProperty("userAmount", num(g, "userAmount") + 1);
        if (type == 1 || type == 2) {
            o.addProperty("originStatus", 10);
            o.addProperty("failTime", now + s.setInt("taskWindowSeconds", 86400));
        } else {
            approve(s, o);
        }
        return str(o, "orderId");
    }

    static void useCoupon(StubServer s, JsonObject c) {
        c.addProperty("status", 2);
        c.addProperty("usedTime", s.now());
        c.addProperty("modifyTime", s.now());
    }

    /** An application is granted: it waits for the platform order number (or the gift's address); one unit of stock is taken. */
    static void approve(StubServer s, JsonObject o) {
        o.addProperty("originStatus", 20);
        o.addProperty("failTime", s.now() + s.setInt("orderNumberWindowSeconds", 86400));
        o.addProperty("modifyTime", s.now());
        JsonObject g = s.goods(str(o, "goodId"));
        if (g != null) {
            g.addProperty("leftAmount", num(g, "leftAmount") - 1);
        }
    }

    static JsonArray list(StubServer s, JsonObject u, String category, int offset, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.mineSorted(u, "orders")) {
            int st = num(o, "originStatus");
            boolean pick = category == null || category.isEmpty()
                    || "1".equals(category) && st < 36 && !failed(o)
                    || "2".equals(category) && st >= 36 && st < 50
                    || "3".equals(category) && failed(o);
            if (pick && !bool(o, "deleted")) {
                out.add(s.orderOut(o));
            }
        }
        return StubServer.page(out, offset, limit);
    }

    static JsonArray inState(StubServer s, JsonObject u, int lo, int hi) {
        JsonArray a = new JsonArray();
        for (JsonObject o : s.mineSorted(u, "orders")) {
            int st = num(o, "originStatus");
            if (st >= lo && st <= hi && !bool(o, "deleted")) {
                a.add(s.orderOut(o));
            }
        }
        return a;
    }

    static void cancel(StubServer s, JsonObject u, String orderId) {
        JsonObject o = mine(s, u, orderId);
        if (num(o, "originStatus") >= 30 || failed(o)) {
            throw new Fail("10023", "订单当前状态不能取消");
        }
        o.addProperty("originStatus", 51);
        o.addProperty("failReason", "用户放弃申请");
        o.addProperty("modifyTime", s.now());
    }

    static void delete(StubServer s, JsonObject u, String orderId) {
        JsonObject o = mine(s, u, orderId);
        if (!failed(o)) {
            throw new Fail("10024", "订单当前状态不能删除");
        }
        o.addProperty("deleted", true);
    }

    /** FreeOrderSn / userOrderSn: the platform order number of an approved order; checked with viewConfig's orderRegexp. */
    static boolean orderSn(StubServer s, JsonObject u, String goodId, String sn) {
        JsonObject o = live(s, u, goodId);
        int st = o == null ? -1 : num(o, "originStatus");
        if (st < 20 || st >= 30) {
            throw new Fail("10084", "订单状态已变更");
        }
        JsonObject vc = obj(s.state(), "config").getAsJsonObject("viewConfig");
        JsonObject re = vc == null ? null : obj(obj(vc, "value"), "orderRegexp");
        String regex = re == null ? null : str(re, "lhm" + str(o, "platform"));
        if (sn == null || sn.trim().isEmpty() || regex != null && !sn.trim().matches(regex)) {
            throw new Fail("10086", "订单号格式不正确");
        }
        o.addProperty("userOrderId", sn.trim());
        o.addProperty("originStatus", 30);
        o.addProperty("commitTime", s.now());
        o.addProperty("modifyTime", s.now());
        s.message(u, "订单号已提交", "您的订单号" + sn.trim() + "已提交，等待商家发货。", "lhm://toOrderDetail?orderId=" + str(o, "orderId"));
        return true;
    }

    static JsonElement freeOrder(StubServer s, JsonObject u) {
        JsonObject oldest = null;
        for (JsonObject o : s.mineSorted(u, "orders")) {
            int st = num(o, "originStatus");
            String t = str(o, "orderType");
            if (("1".equals(t) || "0".equals(t)) && st >= 20 && st < 30 && !bool(o, "deleted")) {
                oldest = o;
            }
        }
        return oldest == null ? null : StubServer.prim(str(oldest, "orderId"));
    }

    /** Legacy and rebate task pages: the task steps are done, the order waits for the order number. */
    static void taskDone(StubServer s, JsonObject u, String goodId) {
        JsonObject o = live(s, u, goodId);
        if (o == null) {
            o = mine(s, u, apply(s, u, goodId, null));
        }
        int st = num(o, "originStatus");
        if (st >= 10 && st < 20) {
            o.addProperty("originStatus", 20);
            o.addProperty("failTime", s.now() + s.setInt("orderNumberWindowSeconds", 86400));
            o.addProperty("auditEndTime", reviewEnd(s));
        } else if (st >= 30 || st < 10) {
            throw new Fail("10084", "订单状态已变更");
        }
    }

    static void orderAddress(StubServer s, JsonObject u, JsonObject body) {
        JsonObject o = mine(s, u, str(body, "orderId"));
        for (String k : new String[]{"realName", "phone", "province", "city", "county", "village", "detail"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) {
                o.add(k, body.get(k));
            }
        }
        int st = num(o, "originStatus");
        if ("3".equals(str(o, "orderType")) && st >= 20 && st < 30) {
            o.addProperty("originStatus", 30);
            o.addProperty("modifyTime", s.now());
        }
    }

    static void share(StubServer s, JsonObject u, String orderId) {
        JsonObject o = mine(s, u, orderId);
        if (!bool(o, "shared")) {
            o.addProperty("shared", true);
            int reward = s.setInt("shareReward", 0);
            if (reward > 0) {
                s.addCoin(u, reward, 0, "分享红包");
            }
        }
    }

    static JsonArray invitePics(StubServer s, JsonObject u, String orderId) {
        JsonObject o = mine(s, u, orderId);
        JsonArray pics = StubServer.arrOf(o, "invitePics"), out = new JsonArray();
        for (int i = 0; i < pics.size() && (i < num(o, "needInviteAmount") || num(o, "needInviteAmount") == 0); i++) {
            out.add(pics.get(i));
        }
        return out;
    }

    // ------------------------------------------------------------------ task steps

    static JsonArray steps(StubServer s, JsonObject u, String orderId) {
        JsonObject o = mine(s, u, orderId);
        JsonArray out = new JsonArray();
        for (JsonElement e : StubServer.arrOf(o, "tasks")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.addProperty("orderId", orderId);
            for (String k : new String[]{"metadata", "content"}) {
                JsonElement v = st.get(k);
                st.addProperty(k, v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            out.add(st);
        }
        return out;
    }

    static JsonObject step(StubServer s, JsonObject u, String orderId, int type) {
        JsonObject o = mine(s, u, orderId);
        int st = num(o, "originStatus");
        if (st < 10 || st >= 20) {
            throw new Fail("10076", "订单状态已变更");
        }
        for (JsonElement e : StubServer.arrOf(o, "tasks")) {
            if (num(e.getAsJsonObject(), "type") == type) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("10087", "该订单没有这个任务");
    }

    /** The item a link names must be this goods: it contains the id= value of the goods' platformLink, or the link itself. */
    static boolean linkMatches(JsonObject g, String link) {
        String own = str(g, "platformLink");
        if (own == null || link == null) {
            return false;
        }
        int i = own.indexOf("id=");
        String key = i >= 0 ? own.substring(i + 3).split("&")[0] : own;
        return link.contains(key);
    }

    static boolean stepLink(StubServer s, JsonObject u, String orderId, String linkId, String link) {
        JsonObject step = step(s, u, orderId, 1);
        JsonObject g = s.goodsOrFail(str(mine(s, u, orderId), "goodId"));
        if (!linkMatches(g, linkId)) {
            return false;
        }
        JsonObject c = new JsonObject();
        c.addProperty("link", link);
        step.addProperty("content", c.toString());
        step.addProperty("status", 1);
        return true;
    }

    /** shopAround (type 2) and deepBrowse (type 11): collects distinct links; done when the step's number is reached. */
    static boolean stepLinks(StubServer s, JsonObject u, String orderId, int type, String link) {
        JsonObject step = step(s, u, orderId, type);
        JsonObject g = s.goodsOrFail(str(mine(s, u, orderId), "goodId"));
        if (link == null || link.trim().isEmpty() || type == 2 && linkMatches(g, link)) {
            return false;
        }
        JsonObject c = parse(str(step, "content"));
        JsonArray links = StubServer.arrOf(c, "links");
        if (links.contains(StubServer.prim(link)) || links.size() >= 3) {
            return false;
        }
        links.add(link);
        step.addProperty("content", c.toString());
        int need = num(step, "number") > 0 ? num(step, "number") : 3;
        if (links.size() >= need) {
            step.addProperty("status", 1);
        }
        return true;
    }

    static boolean stepVideo(StubServer s, JsonObject u, String orderId) {
        JsonObject step = step(s, u, orderId, 5);
        Rewards.useVideo(u);
        step.addProperty("status", 1);
        return true;
    }

    static boolean stepAsk(StubServer s, JsonObject u, String orderId, String content) {
        JsonObject step = step(s, u, orderId, 12);
        if (content == null || !content.contains("pic")) {
            return false;
        }
        step.addProperty("content", content);
        step.addProperty("status", 1);
        return true;
    }

    /** Submit the task steps: every step the app reports to the server must be done. Coupon orders are approved
     *  at once, the others go to review (their outcome is data-file state). Returns the new originStatus. */
    static int finishTasks(StubServer s, JsonObject u, String goodId) {
        JsonObject o = live(s, u, goodId);
        int st = o == null ? -1 : num(o, "originStatus");
        if (st < 10 || st >= 20) {
            throw new Fail("10076", "订单状态已变更");
        }
        for (JsonElement e : StubServer.arrOf(o, "tasks")) {
            int type = num(e.getAsJsonObject(), "type");
            if ((type == 1 || type == 2 || type == 5 || type == 11 || type == 12) && num(e.getAsJsonObject(), "status") != 1) {
                throw new Fail("10088", "请先完成全部任务");
            }
        }
        if (bool(o, "isUsedCoupon")) {
            approve(s, o);
        } else {
            JsonObject g = s.goods(goodId);
            o.addProperty("originStatus", 0);
            o.addProperty("auditEndTime", reviewEnd(s));
            o.addProperty("needInviteAmount", num(g, "needInviteAmount"));
            o.addProperty("modifyTime", s.now());
        }
        return num(o, "originStatus");
    }

    /** When a review that starts now ends: the data file's reviewSeconds (a day by default) from now. */
    static long reviewEnd(StubServer s) {
        return s.now() + s.setInt("reviewSeconds", 86400);
    }

    // ------------------------------------------------------------------ review after receipt

    static JsonObject evaluation(StubServer s, JsonObject u, String orderId) {
        JsonObject o = mine(s, u, orderId);
        JsonObject g = s.goods(str(o, "goodId"));
        JsonObject e = g != null && g.has("evaluation") ? g.getAsJsonObject("evaluation").deepCopy() : new JsonObject();
        e.addProperty("orderId", Long.parseLong(orderId));
        StubServer.defaults(e, "type", 11);
        StubServer.defaults(e, "title", "上传订单截图");
        StubServer.defaults(e, "status", num(o, "originStatus") == 35 ? 1 : 0);
        JsonElement m = e.get("metadata");
        e.addProperty("metadata", m == null ? "" : m.isJsonPrimitive() ? m.getAsString() : m.toString());
        return e;
    }

    static boolean evaluate(StubServer s, JsonObject u, String orderId, String content) {
        JsonObject o = mine(s, u, orderId);
        if (num(o, "originStatus") != 34 || content == null) {
            return false;
        }
        o.addProperty("evaluation", content);
        o.addProperty("originStatus", 35);
        o.addProperty("auditDeadline", reviewEnd(s));
        o.addProperty("modifyTime", s.now());
        return true;
    }

    /** A must-win coupon on an application under review approves it while stock lasts. */
    static boolean couponApprove(StubServer s, JsonObject u, String cpId, String orderId) {
        JsonObject o = mine(s, u, orderId);
        JsonObject c = StubServer.find(s.arr("coupons"), "id", cpId);
        JsonObject g = s.goods(str(o, "goodId"));
        int st = num(o, "originStatus");
        if (c == null || !str(u, "id").equals(str(c, "userId")) || s.couponStatus(c) != 1) {
            throw new Fail("10055", "该优惠券不可用");
        }
        if (st < 0 || st >= 10 || g == null || num(g, "leftAmount") <= 0) {
            return false;
        }
        useCoupon(s, c);
        o.addProperty("isUsedCoupon", true);
        approve(s, o);
        return true;
    }

    static JsonArray winners(StubServer s, String goodId) {
        Map<String, JsonObject> users = new HashMap<>();
        for (JsonElement e : s.arr("users")) {
            users.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            int st = num(o, "originStatus");
            JsonObject w = users.get(str(o, "userId"));
            if (goodId != null && goodId.equals(str(o, "goodId")) && st >= 20 && st < 50 && w != null) {
                JsonObject row = new JsonObject();
                row.addProperty("nickName", str(w, "nickName"));
                row.addProperty("headImgUrl", str(w, "headImgUrl"));
                out.add(row);
            }
        }
        return out;
    }

    static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }
}
