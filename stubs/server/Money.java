// Part of the stand-in backend (see StubServer): coin and cash withdrawals, bank card, records and coupons.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static server.StubServer.Fail;
import static server.StubServer.bool;
import static server.StubServer.num;
import static server.StubServer.obj;
import static server.StubServer.str;

final class Money {

    private Money() {
    }

    static void coinWithdraw(StubServer s, JsonObject u, String id, StubServer.Req r) {
        JsonObject opt = StubServer.find(s.arr("coinWithdrawOptions"), "id", id);
        if (opt == null) {
            throw new Fail("10095", "提现档位不存在");
        }
        JsonObject today = obj(u, "today");
        if (u.get("coin").getAsLong() < opt.get("coin").getAsLong()) {
            throw new Fail("10096", "金币不足");
        }
        if (num(today, "coinWithdraws") >= s.setInt("coinWithdrawsPerDay", 2)) {
            throw new Fail("10097", "今日提现次数已用完");
        }
        today.addProperty("coinWithdraws", num(today, "coinWithdraws") + 1);
        s.addCoin(u, -opt.get("coin").getAsLong(), 1, "金币提现" + str(opt, "money") + "元");
        boolean paid = num(opt, "withdrawType") == 1;
        withdrawal(s, u, "coin", opt.get("money").getAsBigDecimal(), paid);
        r.msg = paid ? "提现成功，已到账微信" : "提现申请成功，预计" + num(opt, "delayTime") + "小时内到账";
    }

    static void withdrawal(StubServer s, JsonObject u, String kind, BigDecimal money, boolean paid) {
        JsonObject w = new JsonObject();
        w.addProperty("userId", str(u, "id"));
        w.addProperty("kind", kind);
        w.addProperty("money", money);
        w.addProperty("state", paid ? "paid" : "pending");
        w.addProperty("createTime", s.now());
        s.arr("withdrawals").add(w);
    }

    static JsonArray records(StubServer s, JsonObject u, String list, int offset, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : s.mineSorted(u, list)) {
            JsonObject c = rec.deepCopy();
            c.remove("userId");
            if ("coinRecords".equals(list)) {
                c.addProperty("createTime", s.fmt(StubServer.lng(rec, "createTime")));
            }
            out.add(c);
        }
        return StubServer.page(out, offset, limit);
    }

    static void bindCard(StubServer s, JsonObject u, JsonObject body) {
        if (str(u, "phone") == null) {
            throw new Fail("10098", "请先绑定手机号");
        }
        s.checkSms(str(u, "phone"), str(body, "validateCode"));
        if (str(body, "bankCard") == null || str(body, "name") == null) {
            throw new Fail("10099", "请填写完整的银行卡信息");
        }
        JsonObject card = new JsonObject();
        for (String k : new String[]{"name", "bankName", "bankCard", "idCard", "branchName", "branchCode"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) {
                card.add(k, body.get(k));
            }
        }
        u.add("bankCard", card);
    }

    static JsonArray branches(StubServer s, String bankCode, String cityCode) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("branches")) {
            JsonObject b = e.getAsJsonObject();
            if (matches(bankCode, str(b, "bankCode")) && matches(cityCode, str(b, "cityCode"))) {
                JsonObject row = new JsonObject();
                row.add("name", b.get("name"));
                row.add("code", b.get("code"));
                out.add(row);
            }
        }
        return out;
    }

    static boolean matches(String wanted, String have) {
        return wanted == null || wanted.isEmpty() || "0".equals(wanted) || wanted.equals(have);
    }

    /** Cash to the bound card: the first withdrawal and amounts of 100 or more are fee-free, else 1 yuan. */
    static JsonElement cashWithdraw(StubServer s, JsonObject u, String amountText) {
        BigDecimal amount = StubServer.decimal(amountText);
        BigDecimal balance = u.get("balance").getAsBigDecimal();
        JsonObject today = obj(u, "today");
        if (amount.signum() <= 0 || amount.scale() > 2) {
            throw new Fail("10100", "请输入正确的提现金额");
        }
        if (amount.compareTo(balance) > 0) {
            throw new Fail("10101", "余额不足");
        }
        if (!u.has("bankCard") || !u.get("bankCard").isJsonObject()) {
            throw new Fail("10102", "请先绑定银行卡");
        }
        if (num(today, "cashWithdraws") >= s.setInt("cashWithdrawsPerDay", 1)) {
            throw new Fail("10103", "今日提现次数已用完");
        }
        int fee = num(u, "withdrawStatus") == 1 || amount.compareTo(new BigDecimal(100)) >= 0 ? 0 : 1;
        today.addProperty("cashWithdraws", num(today, "cashWithdraws") + 1);
        u.addProperty("balance", balance.subtract(amount));
        u.addProperty("withdrawStatus", 0);
        JsonObject rec = new JsonObject();
        rec.addProperty("userId", str(u, "id"));
        rec.addProperty("createTime", s.now());
        rec.addProperty("title", "提现");
        rec.addProperty("detail", "手续费" + fee + "元");
        rec.addProperty("amount", amount);
        rec.addProperty("type", 1);
        s.arr("cashRecords").add(rec);
        withdrawal(s, u, "cash", amount, false);
        s.message(u, "提现申请已提交", "您申请提现" + amount.toPlainString() + "元，手续费" + fee + "元，将转入您绑定的银行卡。", "");
        return u.get("bankCard");
    }

    // ------------------------------------------------------------------ coupons (status 1 usable, 2 used, 3 expired)

    static JsonObject couponOut(StubServer s, JsonObject c) {
        JsonObject o = StubServer.copyWithout(c, new String[]{"userId", "orderNum", "goodsIds"});
        o.addProperty("status", s.couponStatus(c));
        return o;
    }

    static JsonArray coupons(StubServer s, JsonObject u, int type, JsonObject goods) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.mineSorted(u, "coupons")) {
            if (s.couponStatus(c) != type) {
                continue;
            }
            JsonObject o = couponOut(s, c);
            if (goods != null) {
                JsonArray only = c.has("goodsIds") ? c.getAsJsonArray("goodsIds") : null;
                boolean fits = bool(goods, "isCoupon") && (only == null || only.contains(goods.get("id")));
                o.addProperty("statusForProduct", fits ? 1 : 0);
            }
            out.add(o);
        }
        return out;
    }

    static JsonObject issue(StubServer s, JsonObject u, JsonObject tpl, int source, String orderNum) {
        JsonObject c = new JsonObject();
        c.addProperty("id", Integer.parseInt(s.nextId("coupons", "id", 1)));
        c.addProperty("userId", str(u, "id"));
        c.addProperty("name", str(tpl, "name"));
        c.addProperty("description", str(tpl, "description"));
        c.addProperty("expire", s.now() + 86400L * Math.max(1, num(tpl, "validDays")));
        c.addProperty("createTime", s.now());
        c.addProperty("modifyTime", s.now());
        c.addProperty("source", source);
        c.addProperty("status", 1);
        if (orderNum != null) {
            c.addProperty("orderNum", orderNum);
        }
        s.arr("coupons").add(c);
        return c;
    }

    static JsonObject brief(JsonObject c) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"name", "description", "expire"}) {
            b.add(k, c.get(k));
        }
        return b;
    }

    /** The member's monthly coupons, offered while isCoupon is 1; the number comes from the level's rights2. */
    static JsonArray monthlyCoupons(StubServer s, JsonObject u) {
        if (num(u, "isCoupon") != 1) {
            throw new Fail("10104", "本月优惠券已领取");
        }
        JsonObject r2 = StubServer.rights(s.levelOf(u), "rights2");
        int n = r2 != null && r2.has("meta") ? Math.max(1, num(r2.getAsJsonObject("meta"), "monthly")) : 1;
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++) {
            out.add(brief(issue(s, u, obj(s.setting(), "monthlyCoupon"), 2, null)));
        }
        u.addProperty("isCoupon", 0);
        return out;
    }

    static JsonObject catalogueOut(StubServer s, JsonObject u, JsonObject item) {
        JsonObject o = StubServer.copyWithout(item, new String[]{"coupon"});
        JsonArray bought = StubServer.arrOf(obj(u, "today"), "boughtCoupons");
        o.addProperty("isBuy", num(item, "type") != 2 && bought.contains(item.get("id")));
        return o;
    }

    static JsonObject catalogue(StubServer s, JsonObject u) {
        JsonArray yes = new JsonArray(), no = new JsonArray();
        for (JsonElement e : s.arr("couponCatalogue")) {
            JsonObject o = catalogueOut(s, u, e.getAsJsonObject());
            (bool(o, "isBuy") ? yes : no).add(o);
        }
        JsonObject r = new JsonObject();
        r.add("purchaseCoupons", yes);
        r.add("unPurchaseCoupons", no);
        return r;
    }

    static JsonObject catalogueItem(StubServer s, JsonObject u, String id) {
        JsonObject item = StubServer.find(s.arr("couponCatalogue"), "id", id);
        if (item == null) {
            throw new Fail("10105", "优惠券不存在");
        }
        return catalogueOut(s, u, item);
    }

    /**
     * Buying from the catalogue: an unpaid coupon order and the payment page for it. No payment provider is here,
     * so the order stays unpaid; a paid order (and the coupons it issued) is state in the data file.
     */
    static JsonObject buyCoupon(StubServer s, JsonObject u, String id) {
        JsonObject item = StubServer.find(s.arr("couponCatalogue"), "id", id);
        if (item == null) {
            throw new Fail("10105", "优惠券不存在");
        }
        JsonObject lv = s.levelOf(u);
        if ((lv == null ? 0 : num(lv, "level")) < num(item, "level")) {
            throw new Fail("10079", "会员等级不足");
        }
        if (num(item, "remain") <= 0 || num(item, "totalNumber") <= 0) {
            throw new Fail("10106", "已抢完");
        }
        if (bool(catalogueOut(s, u, item), "isBuy")) {
            throw new Fail("10107", "今日次数已用尽");
        }
        String orderNum = "CP" + s.now() + (1000 + s.arr("couponOrders").size());
        JsonObject order = new JsonObject();
        order.addProperty("orderNum", orderNum);
        order.addProperty("userId", str(u, "id"));
        order.addProperty("cpId", num(item, "id"));
        order.add("price", item.get("price"));
        order.addProperty("paid", false);
        order.addProperty("createTime", s.now());
        s.arr("couponOrders").add(order);
        JsonObject pay = new JsonObject();
        pay.addProperty("orderNum", orderNum);
        pay.addProperty("content", s.setStr("payPage", s.baseUrl() + "h5/pay.html") + "?orderNum=" + orderNum);
        return pay;
    }

    /** The coupons a paid order issued; an order not paid yet has none. */
    static JsonArray purchased(StubServer s, JsonObject u, String orderNum) {
        JsonObject order = StubServer.find(s.arr("couponOrders"), "orderNum", orderNum);
        if (order == null || !str(u, "id").equals(str(order, "userId"))) {
            throw new Fail("10108", "订单不存在");
        }
        if (!bool(order, "paid")) {
            throw new Fail("10109", "订单未支付");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : s.mineSorted(u, "coupons")) {
            if (orderNum.equals(str(c, "orderNum"))) {
                out.add(brief(c));
            }
        }
        return out;
    }
}
