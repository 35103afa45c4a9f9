/*
 * Checks the invite screen's poster banner and share buttons for user "1" on the money seed. setUp
 * loads config and user info and waits for both; open then builds the screen and waits for a
 * poster drawable. Friend and timeline shares must reach WeChat as image requests with the
 * matching scene. The link button must put the invite text on the clipboard and send that same
 * text. Share task T12 on the server must count one share per screen, even without WeChat. Another
 * test draws the pager after finish to confirm the poster pages still draw.
 */
package com.dalvanix.lhm.ui.invite;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.invite.banner.MyBannerView;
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

/** Real graphics: the poster and the thumbnail WeChat gets are real images (the SDK takes thumbnails up to 64 KB). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/money.json");
        Backend.signIn("1");
        // what start-up and Home have loaded by the time a user opens the invite screen
        ApiRequestUtil.getInstance().getConfig();
        ApiRequestUtil.getInstance().getUserInfo(null);
        // Both must be held before open builds the screen.
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null
                && ApiRequestUtil.getInstance().getmConfig() != null, 5000));
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Opened from Home's function grid; the poster (background, QR code with the invite link) is drawn. */
    private InviteFriendsActivity open() throws Exception {
        InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        assertTrue(Backend.settle(() -> {
            // The screen counts as drawn once an ImageView under the banner has a drawable.
            ImageView poster = find(a.findViewById(R.id.mzbv_invite_friends), ImageView.class);
            return poster != null && poster.getDrawable() != null;
        }, 8000));
        return a;
    }

    /**
     * Asserts WeChat's package, then rebuilds the request from the intent's extras.
     */
    private static SendMessageToWX.Req sentToWeChat(Intent intent) {
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /**
     * Returns currentNumber of task T12 for user "1", or 0 while the task is absent. It is read
     * under the server's lock.
     */
    private static int sharesCounted() {
        synchronized (Backend.server()) {
            JsonObject share = user("1").getAsJsonObject("tasks").getAsJsonObject("T12");
            return share == null ? 0 : share.get("currentNumber").getAsInt();
        }
    }

    @Test
    public void sharingThePosterToAWeChatFriendHandsWeChatTheImageAndCountsTheShareTask() throws Exception {
        installWeChat();
        InviteFriendsActivity a = open();
        // Clears earlier starts so the peek below sees only the share.
        shadowOf(app).clearNextStartedActivities();
        tap(a.findViewById(R.id.ll_share_wechat));
        assertTrue(Backend.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        SendMessageToWX.Req req = sentToWeChat(shadowOf(app).getNextStartedActivity());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        // The first share must raise the task count to 1.
        assertTrue(Backend.settle(() -> sharesCounted() == 1, 5000));

        tap(a.findViewById(R.id.ll_share_circlefriends));
        assertTrue(Backend.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat(shadowOf(app).getNextStartedActivity()).scene);
        // A 300 ms pause gives any second count time to arrive; the total must still be 1.
        Backend.settle(() -> false, 300);
        assertEquals("the share task is sent once a screen", 1, sharesCounted());
    }

    @Test
    public void copyingTheLinkPutsTheInviteTextOnTheClipboardAndSendsItAsText() throws Exception {
        installWeChat();
        InviteFriendsActivity a = open();
        shadowOf(app).clearNextStartedActivities();
        tap(a.findViewById(R.id.ll_share_link));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // With invite code L100001, the text is the fixed prefix, then the server's base URL, then
        // h5/share.html with the code as its query.
        assertEquals("填我的邀请码L100001" + Backend.server().baseUrl() + "h5/share.html?invite_code=L100001", text);
        assertTrue(Backend.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        SendMessageToWX.Req req = sentToWeChat(shadowOf(app).getNextStartedActivity());
        // WeChat must receive exactly the clipboard text.
        assertEquals(text, ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void eachPosterPageShowsItsOwnPosterAndStillDrawsWhileTheScreenCloses() throws Exception {
        InviteFriendsActivity a = open();
        ViewGroup pager = ((MyBannerView<?>) a.findViewById(R.id.mzbv_invite_friends)).getViewPager();
        // With more than one page, each page must show its own poster.
        assertTrue(pager.getChildCount() > 1);
        assertTrue(Backend.settle(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.iv_invite_banner)).getDrawable() == null) {
                    return false;
                }
            }
            // Returns true only once every page's iv_invite_banner has a drawable.
            return true;
        }, 8000));
        a.finish();
        // The pager is laid out and drawn after finish; the test passes as long as drawing does
        // not throw.
        layOut(pager);
        pager.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));    // a frame of the closing animation
    }

    @Test
    public void withoutWeChatNothingIsSentButTheShareTaskIsStillCounted() throws Exception {
        InviteFriendsActivity a = open();
        shadowOf(app).clearNextStartedActivities();
        // WeChat is not installed here, so no activity may be started.
        tap(a.findViewById(R.id.ll_share_wechat));
        Backend.settle(() -> false, 300);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The share task is still counted once without WeChat.
        assertTrue(Backend.settle(() -> sharesCounted() == 1, 5000));
    }
}
