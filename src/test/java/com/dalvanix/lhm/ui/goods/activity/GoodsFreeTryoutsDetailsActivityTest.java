package com.dalvanix.lhm.ui.goods.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.free.FreeTaskActivity;
import com.dalvanix.lhm.ui.popup.ApplyNumPopup;
import com.dalvanix.lhm.ui.popup.ExpandApplyPopup;
import com.dalvanix.lhm.ui.popup.FreeOrderPopup;
import com.dalvanix.lhm.ui.popup.MemberExclusivePopup;
import com.dalvanix.lhm.ui.popup.NpersonPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.popup;
import static com.dalvanix.lhm.ui.free.FreeFlow.signIn;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static com.dalvanix.lhm.ui.free.FreeFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsFreeTryoutsDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/free.json");
        SPUtil.get().setAppMode(0);
    }

    @After
    public void tearDown() {
        com.dalvanix.lhm.util.SPUtil.get().clearUserInfo();   // the stored token would outlive the test
        Backend.stop();
    }

    private GoodsFreeTryoutsDetailsActivity open(String goodsId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsFreeTryoutsDetailsActivity.class)
                .putExtra(IuleConstant.GOODS_ID, goodsId);
        GoodsFreeTryoutsDetailsActivity a = Robolectric.buildActivity(GoodsFreeTryoutsDetailsActivity.class, intent).setup().get();
        TextView button = a.findViewById(R.id.tv_order);
        Backend.settle(() -> button.getText().length() > 0, 5000);
        return a;
    }

    private static Intent next(GoodsFreeTryoutsDetailsActivity a) throws InterruptedException {
        assertTrue(Backend.settle(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        return shadowOf(a).getNextStartedActivity();
    }

    private static int orders() {
        synchronized (Backend.server()) {
            return Backend.server().state().getAsJsonArray("orders").size();
        }
    }

    private static JsonObject user(String id) {
        for (com.google.gson.JsonElement e : Backend.server().state().getAsJsonArray("users")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void applyPassesTheGatesCreatesTheOrderAndOpensTheTasks() throws Exception {
        signIn("1");
        GoodsFreeTryoutsDetailsActivity a = open("1");
        assertEquals("申请体验", ((TextView) a.findViewById(R.id.tv_order)).getText().toString());
        tap(a.findViewById(R.id.ll_order));
        assertTrue(Backend.settle(() -> popup(a, ExpandApplyPopup.class) != null, 5000));
        tap(popup(a, ExpandApplyPopup.class).findViewById(R.id.tv_continue));
        Intent next = next(a);
        assertEquals(FreeTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(IuleConstant.GOODS_ID));
        synchronized (Backend.server()) {
            assertEquals(2, user("1").get("applyRemain").getAsInt());   // the audit order took one of the day's applies
        }
        assertEquals("2008", next.getStringExtra(IuleConstant.ORDER_ID));                  // the new order (seed has 2001-2007)
    }

    @Test
    public void withNoAppliesLeftAVideoTaskAddsOneAndTheApplyGoesOn() throws Exception {
        ApiRequestUtil.getInstance().getAdConfigRequest();
        signIn("2");
        GoodsFreeTryoutsDetailsActivity a = open("1");
        tap(a.findViewById(R.id.ll_order));
        assertTrue(Backend.settle(() -> popup(a, ApplyNumPopup.class) != null, 5000));
        ApplyNumPopup p = popup(a, ApplyNumPopup.class);
        RecyclerView tasks = p.findViewById(R.id.rv_apply_num_task);
        assertTrue(await(() -> tasks.getChildCount() > 0));
        assertTrue(await(() -> "完成任务后继续申请".contentEquals(((TextView) p.findViewById(R.id.tv_apply)).getText())));
        tap(tasks.getChildAt(0));                                          // 看视频获取次数
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(Backend.settle(() -> withText(content, "Ad") != null, 5000));
        tap(withText(content, "Ad"));                                      // the ad plays to its end and closes
        assertTrue(Backend.settle(() -> "继续申请".contentEquals(((TextView) p.findViewById(R.id.tv_apply)).getText()), 5000));
        assertNotNull(withText(tasks, "还可获得0次"));                      // the day's one video is used
        tap(p.findViewById(R.id.tv_apply));
        assertEquals(FreeTaskActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void theLevelGateStopsTheApplyBeforeTheServer() throws Exception {
        signIn("1");
        GoodsFreeTryoutsDetailsActivity a = open("2");
        int before = orders();
        tap(a.findViewById(R.id.ll_order));
        assertTrue(Backend.settle(() -> popup(a, MemberExclusivePopup.class) != null, 5000));
        assertEquals("该商品需体验官等级达到Lv.2才可申请",
                ((TextView) popup(a, MemberExclusivePopup.class).findViewById(R.id.tv_content)).getText().toString());
        assertNull(popup(a, ExpandApplyPopup.class));
        assertEquals(before, orders());
    }

    @Test
    public void serverCodes10079And10048GiveTheirPopups() throws Exception {
        // The user's level has dropped since the app loaded it: the app lets the apply through, the server answers 10079.
        signIn("1");
        synchronized (Backend.server()) {
            user("1").addProperty("score", 500);
        }
        signIn("1");
        synchronized (Backend.server()) {
            user("1").addProperty("score", 0);
        }
        GoodsFreeTryoutsDetailsActivity a = open("2");
        tap(a.findViewById(R.id.ll_order));
        tap(awaitPopup(a, ExpandApplyPopup.class).findViewById(R.id.tv_continue));
        MemberExclusivePopup member = awaitPopup(a, MemberExclusivePopup.class);
        assertEquals("该商品为会员专享，升级会员后即可申请", ((TextView) member.findViewById(R.id.tv_content)).getText().toString());

        // Tag-4 goods skip the confirm popups; with no applies left the server answers 10048.
        signIn("2");
        GoodsFreeTryoutsDetailsActivity b = open("5");
        tap(b.findViewById(R.id.ll_order));
        NpersonPopup already = awaitPopup(b, NpersonPopup.class);
        assertNotNull(withText(already, "今日申请次数已用完，完成任务可获得更多申请次数"));
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void aWonOrderStillWaitingForItsNumberIsOfferedFirst() throws Exception {
        signIn("3");
        GoodsFreeTryoutsDetailsActivity a = open("5");
        int before = orders();
        tap(a.findViewById(R.id.ll_order));
        FreeOrderPopup p = awaitPopup(a, FreeOrderPopup.class);
        assertEquals(before, orders());
        assertNull(popup(a, ExpandApplyPopup.class));
    }

    private static <T extends View> T awaitPopup(GoodsFreeTryoutsDetailsActivity a, Class<T> type) throws InterruptedException {
        assertTrue(type.getSimpleName(), Backend.settle(() -> popup(a, type) != null, 5000));
        return popup(a, type);
    }
}
