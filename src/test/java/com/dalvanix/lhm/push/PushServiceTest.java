package com.dalvanix.lhm.push;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.InvitationPopup;
import com.dalvanix.lhm.ui.start.MainActivity;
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

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh stub and fresh app statics for every test, so tokens and popups from one test
        // never leak into the next.
        Backend.start("seeds/account.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Plays Umeng's part: a tap on a notification whose custom action is {@code action}. */
    private void clickNotification(String action) throws Exception {
        // With after_open set to go_custom, the custom field carries the action URI that the app
        // resolves to a screen.
        JSONObject body = new JSONObject().put("after_open", "go_custom").put("custom", action).put("title", "t");
        UMessage msg = new UMessage(new JSONObject().put("display_type", "notification").put("msg_id", "m1").put("body", body));
        msg.clickOrDismiss = true;
        // Calls the click handler the app registered with PushAgent directly, in place of a real
        // tap on a notification.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
    }

    @Test
    public void homeWithStorageAllowedReportsTheDeviceAndOffersTheInviterCodeOnce() throws Exception {
        // Storage permission is the precondition for reporting the device.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.signIn("1");
        Robolectric.buildActivity(MainActivity.class).setup();                 // the start-up chain: version, app mode 1
        // For a signed-in user the start-up chain ends by opening Home.
        assertEquals(HomeActivity.class.getName(), screen(opened()));
        HomeActivity home = openMe("1");
        // Waits for both results together: the server record gains deviceInfo and the popup
        // appears over Home.
        assertTrue(Backend.settle(() -> user("1").has("deviceInfo") && popup(home, InvitationPopup.class) != null, 5000));
        assertTrue(user("1").get("deviceInfo").getAsString().contains("phoneModel"));
        HomeActivity again = openMe("1");
        // A 300 ms pause gives the popup time to appear on the second Home if it were going to.
        Backend.settle(() -> false, 300);
        assertNull(popup(again, InvitationPopup.class));
    }

    @Test
    public void aNewPushTokenIsSavedForTheSignedInUser() throws Exception {
        openMe("1");
        assertTrue(Backend.settle(() -> "push-old".equals(SPUtil.get().getUmengToken()), 5000));   // the server's, from Me's user info
        // Plays Umeng registering the device under a new token.
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("push-new");   // Umeng registers the device
        assertTrue(Backend.settle(() -> "push-new".equals(user("1").get("umengToken").getAsString()), 5000));
        // The new token is also kept locally, apart from the Umeng token read back from the
        // server.
        assertEquals("push-new", SPUtil.get().getDeviceToken());
    }

    @Test
    public void aClickInTheBackgroundLaunchesTheAppAndOpensTheScreenItNames() throws Exception {
        openMe("1");
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached-importance entry for this package makes the app look backgrounded to code that
        // reads the running processes.
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
        clickNotification("lhm://toInviteActivity");
        // Compared as a set because the order of the two starts is not fixed; each opened() call
        // takes the next started intent.
        assertEquals(new HashSet<>(Arrays.asList(".ui.start.MainActivity", ".ui.invite.InviteFriendsActivity")),
                new HashSet<>(Arrays.asList(opened().getComponent().getShortClassName(), opened().getComponent().getShortClassName())));
    }

    @Test
    public void everyActionNameOpensItsScreen() throws Exception {
        HomeActivity home = openMe("1");
        clickNotification("lhm://openApplyTryoutSuccess");                  // Home is open: it turns to its orders tab
        Backend.settle(() -> false, 200);
        // Index 1 of Home's pager is the orders tab.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        // Each pair holds an action with its query and the expected class under the .ui package.
        String[][] actions = {{"toMessageActivity", "message.MessageActivity"},
                {"toOrderDetail?orderId=9", "order.activity.OrderDetailActivity"},
                {"toWriteOrder?goodsId=1&orderId=9", "free.FreeResultActivity"},
                {"toOrderTask?goodsId=1&type=rebate", "goods.activity.GoodsRebateTaskActivity"},
                {"toOrderTask?goodsId=1&type=free", "goods.activity.GoodsFreeTryoutsTaskActivity"},
                {"toWeb?url=http%3A%2F%2F127.0.0.1%2Fh5%2Fa.html%3Fx%3D1%26y%3D2&title=A", "web.CommonWebActivity"},
                {"toSignActivity", "reward.SignActivity"}, {"toNewActivity", "nperson.activity.NewPersonActivity"},
                {"toFreeGiftDetailActivity?goodsId=5", "nperson.activity.FreeGoodsDetailsActivity"},
                {"toFreeDetailActivity?goodsId=5", "nperson.activity.FreeGoodsDetailsActivity"},
                {"toRebateDetailActivity?goodsId=3", "goods.activity.GoodsRebateDetailsActivity"},
                {"toGoodsFreeActivity?goodsId=1", "goods.activity.GoodsFreeTryoutsDetailsActivity"},
                {"toInviteActivity", "invite.InviteFriendsActivity"}, {"toUserDetailActivity", "me.activity.UserMessageActivity"}};
        for (String[] a : actions) {
            clickNotification("lhm://" + a[0]);
            Intent opened = opened();
            // The action is passed as the assertion message, so a failure names the action that
            // failed.
            assertEquals(a[0], ".ui." + a[1], opened.getComponent().getShortClassName());
            Uri uri = Uri.parse("lhm://" + a[0]);
            for (String key : new String[]{"goodsId", "orderId", "url"}) {
                if (uri.getQueryParameter(key) != null) {
                    // Maps each query key to its extra name: goodsId to goods_id, orderId to
                    // order_id, and url unchanged.
                    String extra = key.equals("goodsId") ? "goods_id" : key.equals("orderId") ? "order_id" : key;
                    assertEquals(a[0], uri.getQueryParameter(key), opened.getStringExtra(extra));
                }
            }
        }
    }
}
