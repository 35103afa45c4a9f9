/*
 * Follows one gift claim end to end for order 2001. A success popup leads to the claim screen,
 * where the user adds and then edits an address and watches a calibration video ad. The flow then
 * reaches the result screen and shares a red pack through WeChat. Small helpers read and type into
 * views by id, and treat the last child of the activity content as the ad when its content
 * description is "Ad". After each stage the test checks the screen and the backend's order row,
 * ending with originStatus 30, the edited address detail and a shared flag.
 */
package com.dalvanix.lhm.ui.nperson;

import android.app.Activity;
import android.view.*;
import android.widget.*;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.ui.popup.*;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonObject;
import com.lxj.xpopup.XPopup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftClaimTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only the last child of the content is checked, since the ad is looked for on top of
     * everything else; any other view there gives null.
     */
    private static View ad(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // String.valueOf turns a missing description into "null", so a view with no description
        // never matches.
        return "Ad".contentEquals(String.valueOf(last.getContentDescription())) ? last : null;
    }

    @Test
    public void claimTheGiftWithANewAddressEditItWatchTheVideoAndShareTheRedPack() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("1");
        // The ad config is fetched the way start-up fetches it, ahead of the video step.
        ApiRequestUtil.getInstance().getAdConfigRequest();    // as the start-up does
        // Fetches order 2001 straight from the API and blocks until it arrives, so the popup gets
        // the data the app itself would receive.
        OrdersResponse order = Api.getInstance().getApiService().orderDetailRequest("2001").blockingFirst().getData();
        // A bare Activity hosts the popup, so the test does not depend on which app screen
        // normally shows it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new XPopup.Builder(host).asCustom(new ApplySuccessPopup(host, order)).show();
        popup(host, ApplySuccessPopup.class).findViewById(R.id.tv_get_now).performClick();
        GetSuccessActivity claim = follow(host, GetSuccessActivity.class);
        View sure = claim.findViewById(R.id.tv_sure_commit);
        assertTrue(Backend.settle(() -> "礼品 收纳盒".equals(text(claim, R.id.tv_goods_name)), 5000));
        // The commit button stays disabled until the order has an address.
        assertFalse("no address yet", sure.isEnabled());

        claim.findViewById(R.id.rl_no_address).performClick();
        InputAddressActivity add = follow(claim, InputAddressActivity.class);
        type(add, R.id.edit_name, "王小明");
        // Ten digits, so the first save is refused with the phone-length toast; the eleven-digit
        // number typed afterwards passes.
        type(add, R.id.edit_phone, "1380000000");
        type(add, R.id.edit_detail_address, "文一西路1号");
        add.findViewById(R.id.tv_area).performClick();
        // The first child of the area dialog's content is the picker; its child at index 1 is the
        // list of the level being picked.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int level = 0; level < 3; level++) {                   // province, city, district
            ((ListView) picker.getChildAt(1)).performItemClick(null, 0, 0);
        }
        add.findViewById(R.id.tv_save_input_address).performClick();
        assertEquals("收件人手机号码位数不正确", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_phone, "13800000001");
        // Lets time pass before the second save tap, so it is not swallowed as a repeat of the
        // refused one.
        later(1);
        add.findViewById(R.id.tv_save_input_address).performClick();
        assertTrue(Backend.settle(add::isFinishing, 5000));
        assertEquals("王小明", text(claim, R.id.tv_user_name));
        assertTrue(sure.isEnabled());

        claim.findViewById(R.id.tv_update_msg).performClick();
        InputAddressActivity edit = follow(claim, InputAddressActivity.class);
        // The edit screen opens filled with the address just saved.
        assertEquals("文一西路1号", text(edit, R.id.edit_detail_address));
        type(edit, R.id.edit_detail_address, "文一西路2号");
        edit.findViewById(R.id.tv_save_input_address).performClick();
        assertTrue(Backend.settle(edit::isFinishing, 5000));
        assertEquals("文一西路2号", text(claim, R.id.tv_address));

        sure.performClick();                                   // the view config turns the calibration video on
        popup(claim, VideoCalibrationPopup.class).findViewById(R.id.ll_watch_video).performClick();
        assertTrue(Backend.settle(() -> ad(claim) != null, 5000));
        ad(claim).performClick();                              // watched to the end and closed
        NewPersonApplyResultActivity result = follow(claim, NewPersonApplyResultActivity.class);
        JsonObject o = row("orders", "orderId", "2001");
        assertEquals(30, o.get("originStatus").getAsInt());
        assertEquals("文一西路2号", o.get("detail").getAsString());

        installWeChat();
        assertTrue(Backend.settle(() -> popup(result, RedPackPopup.class) != null, 5000));
        popup(result, RedPackPopup.class).findViewById(R.id.iv_back).performClick();
        // WeChat is started on the application, not on the result screen, so the started Intent is
        // read from the application shadow.
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // Polls until the backend marks order 2001 as shared.
        assertTrue(Backend.settle(() -> row("orders", "orderId", "2001").has("shared"), 5000));
    }
}
