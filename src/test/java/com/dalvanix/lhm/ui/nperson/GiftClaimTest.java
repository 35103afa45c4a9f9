package com.dalvanix.lhm.ui.nperson;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.dalvanix.lhm.*;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.*;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.ui.popup.*;
import com.dalvanix.lhm.util.*;
import com.google.gson.JsonObject;
import com.lxj.xpopup.XPopup;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftClaimTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("1");
        ApiRequestUtil.getInstance().getAdConfigRequest();      // as the start-up does
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        assertTrue(Backend.settle(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void pickArea() {
        Dialog picker = ShadowDialog.getLatestDialog();
        for (int level = 0; level < 3; level++) {
            ListView list = findList(picker.getWindow().getDecorView());
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void claimTheGiftWithANewAddressEditItWatchTheVideoAndShareTheRedPack() throws Exception {
        OrdersResponse order = Api.getInstance().getApiService().orderDetailRequest("2001").blockingFirst().getData();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new XPopup.Builder(host).asCustom(new ApplySuccessPopup(host, order)).show();
        popup(host, ApplySuccessPopup.class).findViewById(R.id.tv_get_now).performClick();
        GetSuccessActivity claim = follow(host, GetSuccessActivity.class);
        View sure = claim.findViewById(R.id.tv_sure_commit);
        assertTrue(Backend.settle(() -> "礼品 收纳盒".contentEquals(((TextView) claim.findViewById(R.id.tv_goods_name)).getText()), 5000));
        assertFalse("no address yet", sure.isEnabled());

        claim.findViewById(R.id.rl_no_address).performClick();
        InputAddressActivity add = follow(claim, InputAddressActivity.class);
        ((EditText) add.findViewById(R.id.edit_name)).setText("王小明");
        ((EditText) add.findViewById(R.id.edit_detail_address)).setText("文一西路1号");
        add.findViewById(R.id.tv_area).performClick();
        pickArea();
        ((EditText) add.findViewById(R.id.edit_phone)).setText("1380000000");
        add.findViewById(R.id.tv_save_input_address).performClick();
        assertEquals("收件人手机号码位数不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13800000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.findViewById(R.id.tv_save_input_address).performClick();
        assertTrue(Backend.settle(add::isFinishing, 5000));
        assertEquals("王小明", ((TextView) claim.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(sure.isEnabled());

        claim.findViewById(R.id.tv_update_msg).performClick();
        InputAddressActivity edit = follow(claim, InputAddressActivity.class);
        assertEquals("文一西路1号", ((EditText) edit.findViewById(R.id.edit_detail_address)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_detail_address)).setText("文一西路2号");
        edit.findViewById(R.id.tv_save_input_address).performClick();
        assertTrue(Backend.settle(edit::isFinishing, 5000));
        assertEquals("文一西路2号", ((TextView) claim.findViewById(R.id.tv_address)).getText().toString());

        sure.performClick();                                   // the view config turns the calibration video on
        popup(claim, VideoCalibrationPopup.class).findViewById(R.id.ll_watch_video).performClick();
        assertTrue(Backend.settle(() -> ad(claim) != null, 5000));
        ad(claim).performClick();                              // the video is watched and closed
        NewPersonApplyResultActivity result = follow(claim, NewPersonApplyResultActivity.class);
        synchronized (Backend.server()) {
            JsonObject o = row("orders", "orderId", "2001");
            assertEquals(30, o.get("originStatus").getAsInt());
            assertEquals("文一西路2号", o.get("detail").getAsString());
            assertEquals(1, Backend.server().state().getAsJsonArray("addresses").size());
        }

        installWeChat();
        assertTrue(Backend.settle(() -> popup(result, RedPackPopup.class) != null, 5000));
        popup(result, RedPackPopup.class).findViewById(R.id.iv_back).performClick();
        assertTrue(Backend.settle(() -> {
            synchronized (Backend.server()) {
                JsonObject o = row("orders", "orderId", "2001");
                return o.has("shared") && o.get("shared").getAsBoolean();
            }
        }, 5000));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("the share went to WeChat", "com.tencent.mm", share.getComponent().getPackageName());
    }

    private static View ad(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return "Ad".contentEquals(String.valueOf(last.getContentDescription())) ? last : null;
    }
}
