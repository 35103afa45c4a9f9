// Part of the stand-in backend (see StubServer): log-in, binding, profile, addresses and invitations.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.Fail;
import static server.StubServer.bool;
import static server.StubServer.find;
import static server.StubServer.lng;
import static server.StubServer.num;
import static server.StubServer.obj;
import static server.StubServer.str;

final class Account {

    private Account() {
    }

    /** The WeChat identity a code stands for: the data file's server.wechat[code], else the code itself. */
    static JsonObject wechatIdentity(StubServer s, String code) {
        if (code == null || code.isEmpty()) {
            throw new Fail("10064", "微信授权失败");
        }
        JsonObject id = obj(s.setting(), "wechat").getAsJsonObject(code);
        JsonObject r = id == null ? new JsonObject() : id.deepCopy();
        if (!r.has("openId")) {
            r.addProperty("openId", "wx-" + code);
        }
        return r;
    }

    static void attachWechat(StubServer s, JsonObject u, JsonObject identity) {
        u.addProperty("wechatOpenId", str(identity, "openId"));
        for (String k : new String[]{"nickName", "headImgUrl"}) {
            if (str(u, k) == null && str(identity, k) != null) {
                u.addProperty(k, str(identity, k));
            }
        }
    }

    static String wechatLogin(StubServer s, StubServer.Req r) {
        JsonObject identity = wechatIdentity(s, r.b("wechatCode"));
        JsonObject u = find(s.arr("users"), "wechatOpenId", str(identity, "openId"));
        if (u == null && r.b("phone") != null) {
            u = find(s.arr("users"), "phone", r.b("phone"));
            if (u != null && str(u, "wechatOpenId") != null) {
                u = null;
            }
        }
        if (u == null) {
            u = s.newUser();
        }
        attachWechat(s, u, identity);
        for (String k : new String[]{"umengToken", "deviceId", "channel"}) {
            if (r.b(k) != null) {
                u.addProperty(k, r.b(k));
            }
        }
        return s.session(u);
    }

    static String wechatBind(StubServer s, StubServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject identity = wechatIdentity(s, r.q("code"));
        JsonObject owner = find(s.arr("users"), "wechatOpenId", str(identity, "openId"));
        if (owner != null && owner != u) {
            throw new Fail("10060", "该微信已绑定其他账号");
        }
        attachWechat(s, u, identity);
        return r.token;
    }

    /** phone_bind / phone_login: with a logged-in user the phone is attached; without, the phone's user logs in. */
    static String phoneLogin(StubServer s, JsonObject u, String phone, String code, String token) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("10061", "手机号格式错误");
        }
        s.checkSms(phone, code);
        JsonObject owner = find(s.arr("users"), "phone", phone);
        if (u != null) {
            if (owner != null && owner != u) {
                throw new Fail("10063", "该手机号已被其他账号绑定");
            }
            u.addProperty("phone", phone);
            return token;
        }
        if (owner == null) {
            owner = s.newUser();
            owner.addProperty("phone", phone);
        }
        return s.session(owner);
    }

    static int filled(JsonObject detail) {
        int n = 0;
        for (String k : new String[]{"sex", "birthday", "city", "profession", "interest"}) {
            String v = str(detail, k);
            n += v != null && !v.isEmpty() ? 1 : 0;
        }
        return n;
    }

    static JsonObject updateDetail(StubServer s, JsonObject u, JsonObject body) {
        JsonObject detail = obj(u, "detail");
        for (String k : new String[]{"sex", "birthday", "city", "profession", "interest"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) {
                detail.add(k, body.get(k));
            }
        }
        return detail;
    }

    static JsonElement taobaoBind(JsonObject u, StubServer.Req r) {
        String nick = r.b("taobaoId"), ava = r.b("taobaoAva");
        if (nick == null || nick.isEmpty()) {
            throw new Fail("10065", "淘宝授权失败");
        }
        u.addProperty("taobaoOpenId", r.b("taobaoOpenId"));
        u.addProperty("taobaoId", nick);
        u.addProperty("nickName", nick);
        if (ava != null && !ava.isEmpty()) {
            u.addProperty("headImgUrl", ava);
        }
        return null;
    }

    /** POST (add) returns the new id; PUT updates by addressId, or with addressId 0 the default address,
     *  and then gives it to the user's gift orders still waiting for an address. */
    static long saveAddress(StubServer s, JsonObject u, JsonObject body, boolean add) {
        JsonArray list = s.arr("addresses");
        JsonObject a = null;
        long id = lng(body, "addressId");
        List<JsonObject> mine = s.mineSorted(u, "addresses");
        if (!add) {
            for (JsonObject x : mine) {
                if (id != 0 ? lng(x, "addressId") == id : bool(x, "isDefault")) {
                    a = x;
                }
            }
            if (a == null && id != 0) {
                throw new Fail("10066", "地址不存在");
            }
        }
        if (a == null) {
            a = new JsonObject();
            a.addProperty("addressId", Long.parseLong(s.nextId("addresses", "addressId", 1)));
            a.addProperty("userId", str(u, "id"));
            a.addProperty("isDefault", mine.isEmpty() || !add);
            a.addProperty("createTime", s.now());
            list.add(a);
        }
        for (String k : new String[]{"realName", "phone", "province", "city", "county", "village", "detail"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) {
                a.add(k, body.get(k));
            }
        }
        a.addProperty("modifyTime", s.now());
        if (!add) {
            for (JsonObject o : s.mineSorted(u, "orders")) {
                int st = num(o, "originStatus");
                if ("3".equals(str(o, "orderType")) && st >= 20 && st < 30) {
                    JsonObject c = a.deepCopy();
                    c.addProperty("orderId", str(o, "orderId"));
                    Orders.orderAddress(s, u, c);
                }
            }
        }
        return lng(a, "addressId");
    }

    static JsonArray addresses(StubServer s, JsonObject u) {
        List<JsonObject> mine = s.mineSorted(u, "addresses");
        mine.sort(Comparator.comparing((JsonObject a) -> !bool(a, "isDefault"))
                .thenComparing(Comparator.comparingLong((JsonObject a) -> lng(a, "modifyTime")).reversed()));
        JsonArray out = new JsonArray();
        for (JsonObject a : mine) {
            JsonObject c = a.deepCopy();
            c.remove("userId");
            c.remove("createTime");
            c.remove("modifyTime");
            out.add(c);
        }
        return out;
    }

    /** Binds the caller to the owner of an invite code; pays the caller; counts the friend toward the inviter's
     *  applications that wait for invitations, approving them when enough friends joined. */
    static void invite(StubServer s, JsonObject u, String code) {
        JsonObject inviter = find(s.arr("users"), "inviteCode", code);
        if (inviter == null || inviter == u) {
            throw new Fail("10067", "邀请码错误");
        }
        String mine = str(u, "inviterCode");
        if (mine != null && !mine.isEmpty()) {
            throw new Fail("10068", "已填写过邀请码");
        }
        u.addProperty("inviterCode", code);
        u.addProperty("inviteTime", s.now());
        int reward = s.setInt("inviteReward", 0);
        if (reward > 0) {
            s.addCoin(u, reward, 0, "填写邀请码奖励");
        }
        Rewards.progress(s, inviter, "invite");
        for (JsonObject o : s.mineSorted(inviter, "orders")) {
            int st = num(o, "originStatus"), need = num(o, "needInviteAmount");
            if (st >= 0 && st < 10 && need > 0) {
                JsonArray pics = StubServer.arrOf(o, "invitePics");
                pics.add(StubServer.setOr(str(u, "headImgUrl"), ""));
                if (pics.size() >= need) {
                    Orders.approve(s, o);
                }
            }
        }
    }

    static JsonArray invitees(StubServer s, JsonObject u, int offset, int limit) {
        List<JsonObject> friends = new ArrayList<>();
        for (JsonElement e : s.arr("users")) {
            JsonObject f = e.getAsJsonObject();
            if (str(u, "inviteCode").equals(str(f, "inviterCode"))) {
                JsonObject row = new JsonObject();
                row.addProperty("createTime", lng(f, "inviteTime"));
                row.addProperty("nickName", str(f, "nickName"));
                row.addProperty("headImgUrl", str(f, "headImgUrl"));
                friends.add(row);
            }
        }
        friends.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "createTime")).reversed());
        return StubServer.page(friends, offset, limit);
    }
}
