package com.dalvanix.lhm.push;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsTaskActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateTaskActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.message.MessageActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.dalvanix.lhm.ui.reward.SignActivity;
import com.dalvanix.lhm.ui.start.MainActivity;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.SPUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static com.dalvanix.lhm.ui.login.AccountSteps.freshProcess;
import static com.dalvanix.lhm.ui.login.AccountSteps.next;
import static com.dalvanix.lhm.ui.login.AccountSteps.openMe;
import static com.dalvanix.lhm.ui.login.AccountSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        freshProcess();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Umeng delivers a click on a notification whose custom action is {@code action}. */
    private void clickNotification(String action) throws Exception {
        JSONObject body = new JSONObject().put("after_open", "go_custom").put("custom", action).put("title", "t").put("text", "x");
        UMessage msg = new UMessage(new JSONObject().put("display_type", "notification").put("msg_id", "m1").put("body", body));
        msg.clickOrDismiss = true;                                       // a click, not a swipe away
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
    }

    /** The next screen opened, once the click's work (network included) is done. */
    private static Intent opened(String action) throws InterruptedException {
        Intent[] got = new Intent[1];
        assertTrue(action, Backend.settle(() -> (got[0] = next()) != null, 5000));
        return got[0];
    }

    @Test
    public void homeReportsTheDeviceAndANewPushTokenIsSavedForTheUser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMe("1");                                            // Home, as the start-up opens it for a signed-in user
        assertTrue(Backend.settle(() -> user("1").has("deviceInfo"), 5000));
        assertTrue(user("1").get("deviceInfo").getAsString().contains("phoneModel"));
        assertEquals("push-old", SPUtil.get().getUmengToken());   // the token the server had, from the user's info

        PushAgent.getInstance(app).getRegisterCallback().onSuccess("push-new");   // Umeng registers the device
        assertTrue(Backend.settle(() -> "push-new".equals(user("1").get("umengToken").getAsString()), 5000));
        assertEquals("push-new", SPUtil.get().getDeviceToken());
    }

    @Test
    public void aClickInTheBackgroundLaunchesTheAppAndOpensTheScreenItNames() throws Exception {
        openMe("1");
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
        next();
        clickNotification("lhm://toInviteActivity");
        Set<String> opened = new HashSet<>(Arrays.asList(opened("one").getComponent().getClassName(), opened("two").getComponent().getClassName()));
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class.getName(), InviteFriendsActivity.class.getName())), opened);
    }

    @Test
    public void everyActionNameOpensItsScreen() throws Exception {
        HomeActivity home = openMe("1");
        next();
        clickNotification("lhm://openApplyTryoutSuccess");                  // Home is open: it turns to its orders tab
        Backend.settle(() -> false, 200);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        Object[][] actions = {
                {"lhm://toMessageActivity", MessageActivity.class},
                {"lhm://toOrderDetail?orderId=9", OrderDetailActivity.class},
                {"lhm://toWriteOrder?goodsId=1&orderId=9", FreeResultActivity.class},
                {"lhm://toOrderTask?goodsId=1&type=rebate", GoodsFreeTryoutsTaskActivity.class},
                {"lhm://toOrderTask?goodsId=1&type=free", GoodsRebateTaskActivity.class},
                {"lhm://toWeb?url=http://127.0.0.1/h5/a.html&title=A", CommonWebActivity.class},
                {"lhm://toSignActivity", SignActivity.class},
                {"lhm://toNewActivity", NewPersonActivity.class},
                {"lhm://toFreeGiftDetailActivity?goodsId=5", FreeGoodsDetailsActivity.class},
                {"lhm://toFreeDetailActivity?goodsId=5", FreeGoodsDetailsActivity.class},
                {"lhm://toRebateDetailActivity?goodsId=3", GoodsRebateDetailsActivity.class},
                {"lhm://toGoodsFreeActivity?goodsId=1", GoodsFreeTryoutsDetailsActivity.class},
                {"lhm://toInviteActivity", InviteFriendsActivity.class}};
        for (Object[] a : actions) {
            clickNotification((String) a[0]);
            Intent opened = opened((String) a[0]);
            assertEquals((String) a[0], ((Class<?>) a[1]).getName(), opened.getComponent().getClassName());
            Uri uri = Uri.parse((String) a[0]);
            if (uri.getQueryParameter("goodsId") != null) assertEquals(uri.getQueryParameter("goodsId"), opened.getStringExtra(IuleConstant.GOODS_ID));
            if (uri.getQueryParameter("orderId") != null) assertEquals(uri.getQueryParameter("orderId"), opened.getStringExtra(IuleConstant.ORDER_ID));
        }
    }
}
