/*
 * Drives the goods detail screen for goods "4", signed in as user "1", through its share sheet and
 * checks what reaches WeChat. Config and user info are requested first, and WeChat is installed,
 * before the detail opens. The test then waits until the server records the view of goods "4" and
 * the config is held, and only then taps share. The WeChat row must hand WeChat an image message
 * for a chat, and the link row a text ending in the user's invite link. sentToWeChat turns each
 * started intent back into a request so both can be checked.
 */
package com.dalvanix.lhm.ui.goods.activity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.NewSharePopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.robolectric.annotation.GraphicsMode;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static com.dalvanix.lhm.testing.Steps.installWeChat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Real graphics: the share card and the thumbnail WeChat gets are real images (the SDK takes thumbnails up to 64 KB). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GoodsShareTest {
    /**
     * Started intents are read from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Asserts the intent is addressed to WeChat's package, then rebuilds the request from its
     * extras with fromBundle so the scene and media object can be inspected.
     */
    private static SendMessageToWX.Req sentToWeChat(Intent intent) {
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /**
     * True once user "1"'s "views" object holds goods "4"; false while the user has no views
     * object yet. It is read under the server's lock.
     */
    private static boolean viewed() {
        synchronized (Backend.server()) {
            JsonObject views = user("1").getAsJsonObject("views");
            return views != null && views.has("4");
        }
    }

    @Test
    public void theDetailsShareSheetSendsTheGoodsCardAndTheLinkToWeChat() throws Exception {
        Backend.start("seeds/money.json");
        Backend.signIn("1");
        ApiRequestUtil.getInstance().getConfig();
        ApiRequestUtil.getInstance().getUserInfo(null);
        installWeChat();
        Intent intent = new Intent(app, GoodsRebateDetailsActivity.class).putExtra(IuleConstant.GOODS_ID, "4");
        GoodsRebateDetailsActivity a = Robolectric.buildActivity(GoodsRebateDetailsActivity.class, intent).setup().get();
        // the detail has loaded once the screen reports the view of the goods
        assertTrue(Backend.settle(() -> viewed() && ApiRequestUtil.getInstance().getmConfig() != null, 8000));

        tap(a.findViewById(R.id.iv_share));
        NewSharePopup sheet = popup(a, NewSharePopup.class);
        assertTrue("the goods card is drawn", Backend.settle(
                () -> ((ImageView) sheet.findViewById(R.id.iv_share_new_share)).getDrawable() != null, 8000));
        // Drops anything started earlier, so the peek below can only see the share.
        shadowOf(app).clearNextStartedActivities();
        tap(sheet.findViewById(R.id.ll_share_wechat));
        // The card share may start after the tap returns, so this polls for up to 5000 ms.
        assertTrue(Backend.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        SendMessageToWX.Req card = sentToWeChat(shadowOf(app).getNextStartedActivity());
        // WXSceneSession is a chat with one friend, as opposed to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, card.scene);
        assertTrue(card.message.mediaObject instanceof WXImageObject);

        tap(sheet.findViewById(R.id.ll_share_link));
        // The link share is read right after its tap, with no wait.
        SendMessageToWX.Req link = sentToWeChat(shadowOf(app).getNextStartedActivity());
        assertTrue(((WXTextObject) link.message.mediaObject).text.endsWith("h5/share.html?invite_code=L100001"));
    }
}
