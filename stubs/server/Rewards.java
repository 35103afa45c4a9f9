// Part of the stand-in backend (see StubServer): the 7-day sign-in strip, daily tasks, video tickets and the
// extra daily applications earned by tasks.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.StubServer.Fail;
import static server.StubServer.bool;
import static server.StubServer.num;
import static server.StubServer.obj;
import static server.StubServer.str;

final class Rewards {

    private Rewards() {
    }

    static int slotCoin(StubServer s, int slot) {
        JsonArray coins = StubServer.arrOf(s.setting(), "signCoins");
        return coins.size() == 0 ? 10 : coins.get(Math.min(slot, coins.size() - 1)).getAsInt();
    }

    static boolean signedToday(StubServer s, JsonObject u) {
        return s.today().equals(str(u, "lastSignDate"));
    }

    /** Seven slots: 3 signed, 1 today not signed yet, 2 signed today and may be doubled, 0 to come. */
    static JsonArray signInfos(StubServer s, JsonObject u) {
        int streak = num(u, "signStreak");
        boolean signed = signedToday(s, u);
        int today = signed ? streak - 1 : streak;
        JsonArray out = new JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject slot = new JsonObject();
            int st = i < today ? 3 : i > today ? 0 : !signed ? 1 : bool(obj(u, "today"), "doubled") ? 3 : 2;
            slot.addProperty("status", st);
            slot.addProperty("coin", slotCoin(s, i));
            slot.addProperty("num", i);
            out.add(slot);
        }
        return out;
    }

    static void sign(StubServer s, JsonObject u) {
        if (signedToday(s, u)) {
            throw new Fail("10070", "今日已签到");
        }
        int streak = num(u, "signStreak") % 7;
        s.addCoin(u, slotCoin(s, streak), 0, "签到奖励");
        u.addProperty("signStreak", streak + 1);
        u.addProperty("lastSignDate", s.today());
    }

    static JsonObject doubleSign(StubServer s, JsonObject u) {
        JsonObject today = obj(u, "today");
        if (!signedToday(s, u) || bool(today, "doubled")) {
            throw new Fail("10071", signedToday(s, u) ? "今日已翻倍" : "请先签到");
        }
        int m = s.setInt("doubleMultiplier", 2), coin = slotCoin(s, num(u, "signStreak") - 1);
        s.addCoin(u, (long) coin * (m - 1), 0, "签到翻倍奖励");
        today.addProperty("doubled", true);
        JsonObject r = new JsonObject();
        r.addProperty("totalCoin", coin * m);
        r.addProperty("title", String.valueOf(m));
        return r;
    }

    /** The user's state of one task template: {currentNumber, status, until}; status -1 to do, 0 claimable,
     *  1 claimed, -2 cooling down. Bind/profile tasks count from the user's record. */
    static JsonObject taskState(StubServer s, JsonObject u, JsonObject t) {
        JsonObject all = obj(u, "tasks");
        JsonObject st = all.getAsJsonObject(str(t, "code"));
        if (st == null) {
            st = new JsonObject();
            st.addProperty("currentNumber", 0);
            st.addProperty("status", -1);
            all.add(str(t, "code"), st);
        }
        if (num(st, "status") == -2 && StubServer.lng(st, "until") <= s.now()) {
            st.addProperty("status", -1);
        }
        if (num(st, "status") == -1) {
            String a = str(t, "action");
            boolean cond = "0".equals(a) ? str(u, "wechatOpenId") != null : "1".equals(a) ? str(u, "phone") != null
                    : "2".equals(a) ? str(u, "taobaoId") != null : "9".equals(a) && Account.filled(obj(u, "detail")) == 5;
            if (cond) {
                st.addProperty("currentNumber", Math.max(1, num(t, "targetNumber")));
            }
            if (num(st, "currentNumber") >= Math.max(1, num(t, "targetNumber"))) {
                st.addProperty("status", 0);
            }
        }
        return st;
    }

    static JsonArray taskRows(StubServer s, JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("tasks")) {
            JsonObject t = e.getAsJsonObject(), st = taskState(s, u, t);
            JsonObject row = StubServer.copyWithout(t, new String[]{"daily", "cooldownSeconds"});
            int target = Math.max(1, num(t, "targetNumber")), cur = Math.min(num(st, "currentNumber"), target);
            row.addProperty("targetNumber", target);
            row.addProperty("currentNumber", cur);
            row.addProperty("progress", cur + "/" + target);
            row.addProperty("status", num(st, "status"));
            row.addProperty("remain", num(st, "status") == -2 ? (StubServer.lng(st, "until") - s.now()) * 1000 : 0);
            out.add(row);
        }
        return out;
    }

    /** One more step of every task with this action (video, share, good review, daily login, invite). */
    static void progress(StubServer s, JsonObject u, String action) {
        for (JsonElement e : s.arr("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (action.equals(str(t, "action"))) {
                JsonObject st = taskState(s, u, t);
                if (num(st, "status") == -1) {
                    st.addProperty("currentNumber", num(st, "currentNumber") + 1);
                    taskState(s, u, t);
                }
            }
        }
    }

    static void claim(StubServer s, JsonObject u, String code) {
        JsonObject t = StubServer.find(s.arr("tasks"), "code", code);
        if (t == null) {
            throw new Fail("10072", "任务不存在");
        }
        JsonObject st = taskState(s, u, t);
        if (num(st, "status") != 0) {
            throw new Fail("10073", num(st, "status") == 1 ? "奖励已领取" : "任务未完成");
        }
        if (num(t, "coin") > 0) {
            s.addCoin(u, num(t, "coin"), 0, str(t, "taskTitle"));
        }
        if (num(t, "score") > 0) {
            s.addScore(u, num(t, "score"));
        }
        int cooldown = num(t, "cooldownSeconds");
        st.addProperty("status", cooldown > 0 ? -2 : 1);
        if (cooldown > 0) {
            st.addProperty("currentNumber", 0);
            st.addProperty("until", s.now() + cooldown);
        }
    }

    /** A ticket for one rewarded video, asked for before the ad is loaded; capped per day. */
    static void videoOrder(StubServer s, JsonObject u) {
        JsonObject today = obj(u, "today");
        if (num(today, "videos") >= s.setInt("videosPerDay", 20)) {
            throw new Fail("10074", "今日视频次数已用完");
        }
        today.addProperty("videos", num(today, "videos") + 1);
        u.addProperty("videoTickets", num(u, "videoTickets") + 1);
    }

    static void useVideo(JsonObject u) {
        if (num(u, "videoTickets") <= 0) {
            throw new Fail("10075", "请先观看视频");
        }
        u.addProperty("videoTickets", num(u, "videoTickets") - 1);
    }

    static boolean redPoint(StubServer s, JsonObject u) {
        if (!signedToday(s, u)) {
            return true;
        }
        for (JsonElement e : s.arr("tasks")) {
            if (num(taskState(s, u, e.getAsJsonObject()), "status") == 0) {
                return true;
            }
        }
        return false;
    }

    /** key "video" (after a video ticket) or "share": one of today's extra applications moves to applyRemain. */
    static void addTemporary(JsonObject u, String key) {
        JsonObject temp = obj(u, "temp");
        if (!"video".equals(key) && !"share".equals(key)) {
            throw new Fail("10089", "参数错误");
        }
        if (num(temp, key) <= 0) {
            throw new Fail("10090", "今日次数已用完");
        }
        if ("video".equals(key)) {
            useVideo(u);
        }
        temp.addProperty(key, num(temp, key) - 1);
        u.addProperty("applyRemain", num(u, "applyRemain") + 1);
    }
}
