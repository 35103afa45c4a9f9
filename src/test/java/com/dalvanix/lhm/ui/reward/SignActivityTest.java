/*
 * Tests the daily sign-in screen: today's automatic sign, the reward popup and its dialog ad,
 * doubling the reward by watching a video, and the task list with its claims and routes. Each test
 * starts from the reward seed with user "1" signed in and first runs the app's start-up screen,
 * which stores the ad config that the video slots read. The reward video appears as a placeholder
 * view described as "Ad"; tapping it stands for watching to the end. Coins and score are read from
 * a deep copy of the backend's user record, taken under the server's lock.
 */
package com.dalvanix.lhm.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.ad_core.AdManager;
import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.me.activity.UserMessageActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.popup.RewardPopup;
import com.dalvanix.lhm.ui.popup.ScoreGuidePopup;
import com.dalvanix.lhm.ui.popup.ScorePopup;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.ui.start.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dalvanix.lhm.ui.member.MemberActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    @Before
    public void setUp() throws Exception {
        // The seed sets the user's coins, the sign days and the task list that every test relies
        // on.
        Backend.start("seeds/reward.json");
        Backend.signIn("1");
        // The start-up must run before SignActivity opens, or no ad config is held and video slots
        // would fail.
        startUp();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void openingTheScreenSignsTodayAndShowsTheCoinsOverTheDialogAd() throws Exception {
        // Opening the screen signs today by itself; no tap is needed.
        SignActivity activity = openSigned();
        View popup = popup(activity, RewardPopup.class);
        assertEquals("+10", text(popup, R.id.tv_coin_popup_reward));
        // The dialog ad is expected to fill the popup's frame with exactly one view.
        assertTrue("express ad slot sign_dialog", Backend.settle(() ->
                ((FrameLayout) popup.findViewById(R.id.frame_popup_reward)).getChildCount() == 1, 5000));
        // 110 is the user's coins after today's +10 sign reward.
        assertEquals(110, user().get("coin").getAsInt());
        // Day 2's label and its +20 reward show what signing tomorrow brings.
        assertEquals("2天", text(activity.getWindow().getDecorView(), R.id.tv_data2_sign));
        assertEquals("+20", text(activity.getWindow().getDecorView(), R.id.tv_sign2_sign));
    }

    @Test
    public void theRewardVideoOnTodaysSlotDoublesTheSignReward() throws Exception {
        SignActivity activity = openSigned();
        // Today's day slot, which offers doubling, starts the reward video.
        activity.findViewById(R.id.iv_signBack1_sign).performClick();
        watchVideo(activity);
        assertTrue(Backend.settle(() -> text(popup(activity, RewardPopup.class), R.id.tv_title_popup_reward).startsWith("翻倍成功"), 5000));
        assertEquals("+20", text(popup(activity, RewardPopup.class), R.id.tv_coin_popup_reward));
        // The doubled sign adds another 10 to the 110, for 120 in all.
        assertEquals(120, user().get("coin").getAsInt());
        // After doubling, today's slot changes from the doubling offer to signed.
        assertTrue("the doubled day is done", Backend.settle(() -> "已签".equals(text(activity.getWindow().getDecorView(), R.id.tv_data1_sign)), 5000));
    }

    @Test
    public void theVideoFailsWhenTheServerRefusesOrTheSlotIsMissingAndTheRefreshedConfigPlaysIt() throws Exception {
        SignActivity activity = openSigned();
        View today = activity.findViewById(R.id.iv_signBack1_sign);
        // The server's state is changed under its lock, since the server reads that state on its
        // own thread.
        synchronized (Backend.server()) {
            Backend.server().state().getAsJsonObject("server").addProperty("videosPerDay", 0);
        }
        today.performClick();
        // With zero videos allowed per day, the server refuses, and the refusal shows as a toast.
        assertTrue(Backend.settle(() -> "今日视频次数已用完".equals(ShadowToast.getTextOfLatestToast()), 5000));
        synchronized (Backend.server()) {
            Backend.server().state().getAsJsonObject("server").addProperty("videosPerDay", 5);
        }
        // An empty ad config means no slot exists for the video, so the next attempt fails on the
        // client side.
        IuleAdService.getInstance().setAdConfig(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));      // a tap a moment later (not a double tap)
        today.performClick();
        // This time the failure comes from the missing slot, not from the server.
        assertTrue(Backend.settle(() -> "视频加载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(adView(activity));
        // Neither failure gave any coins.
        assertEquals(110, user().get("coin").getAsInt());
        // A failed load fetches the ad config again, so the next tap has its slot back.
        assertTrue("the failure fetches the ad config again", Backend.settle(SignActivityTest::adConfigHeld, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        today.performClick();
        watchVideo(activity);
        // The third attempt plays, and the doubled reward lifts the coins to 120.
        assertTrue(Backend.settle(() -> user().get("coin").getAsInt() == 120, 5000));
    }

    @Test
    public void doublingFromTheRewardPopupTurnsItIntoTheDoubledReward() throws Exception {
        SignActivity activity = openSigned();
        View popup = popup(activity, RewardPopup.class);
        // Doubling from the popup uses the same video as today's slot, and the same popup then
        // shows the doubled result.
        popup.findViewById(R.id.tv_double_popup_reward).performClick();
        watchVideo(activity);
        assertTrue(Backend.settle(() -> text(popup, R.id.tv_title_popup_reward).startsWith("翻倍成功"), 5000));
        assertEquals("+20", text(popup, R.id.tv_coin_popup_reward));
        assertEquals(120, user().get("coin").getAsInt());
    }

    @Test
    public void aDoneTaskIsClaimedAndTheOthersGoWhereTheirActionSends() throws Exception {
        SignActivity activity = openSigned();
        // The WeChat-binding task is already done in the seed, so tapping it claims its reward.
        row(activity, "绑定微信").performClick();
        assertTrue(Backend.settle(() -> "已领取".equals(text(row(activity, "绑定微信"), R.id.tv_type_signTask)), 5000));
        // The claim adds 100 coins to the 110 and also raises the score to 130.
        assertEquals(210, user().get("coin").getAsInt());
        assertEquals(130, user().get("score").getAsInt());
        // Each unfinished task's title paired with the screen its tap should start.
        String[][] routes = {{"新人免单", NewPersonActivity.class.getName()}, {"完善资料", UserMessageActivity.class.getName()},
                {"分享给好友", InviteFriendsActivity.class.getName()}};
        for (String[] r : routes) {
            row(activity, r[0]).performClick();
            // The started screens are taken from the queue one at a time, so each task is checked
            // against its own screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(r[0], r[1], next.getComponent().getClassName());
        }
    }

    @Test
    public void watchingTheVideoTaskMakesItClaimable() throws Exception {
        SignActivity activity = openSigned();
        row(activity, "看视频领金币").performClick();
        watchVideo(activity);
        // Watching the video does not pay the task out; it only makes the task claimable.
        assertTrue(Backend.settle(() -> "可领取".equals(text(row(activity, "看视频领金币"), R.id.tv_type_signTask)), 5000));
    }

    @Test
    public void ratingTheAppOpensTheStoreAndSendsTheMarkTask() throws Exception {
        ApiRequestUtil.getInstance().marketRequest();          // HomeActivity loads the store list on the way here
        // The store list has to be loaded before the rating flow, or the store cannot be found.
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getMarketMap().containsKey("yyb"), 5000));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        // Installing the store's package is what lets the rating intent target that store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        SignActivity activity = openSigned();
        row(activity, "给个好评").performClick();
        popup(activity, ScoreGuidePopup.class).findViewById(R.id.tv_like_dialog_score).performClick();
        // Picking the top rating in the second popup sends the user to the store.
        popup(activity, ScorePopup.class).findViewById(R.id.iule_tv_hignprice_score).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store link points at this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        // The intent is aimed at the installed store package rather than left to the chooser.
        assertEquals("com.tencent.android.qqdownloader", market.getPackage());
        assertTrue(Backend.settle(() -> "可领取".equals(text(row(activity, "给个好评"), R.id.tv_type_signTask)), 5000));
    }

    @Test
    public void decliningToRateOffersTheFeedbackPageAndStillSendsTheMarkTask() throws Exception {
        // The app config must be loaded first, because the feedback page's link comes from it.
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getmConfig() != null, 5000));
        SignActivity activity = openSigned();
        row(activity, "给个好评").performClick();
        // Declining the first question leads to a second guide popup instead of closing.
        popup(activity, ScoreGuidePopup.class).findViewById(R.id.tv_cancle_dialog_score).performClick();
        View second = popup(activity, ScoreGuidePopup.class);
        assertEquals("提建议", text(second, R.id.tv_like_dialog_score));
        second.findViewById(R.id.tv_like_dialog_score).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The feedback page is the server's help page, under the base URL the app was given.
        assertEquals(Backend.server().baseUrl() + "h5/help.html", web.getStringExtra("url"));
        // Declining still sends the rating task, which then becomes claimable.
        assertTrue(Backend.settle(() -> "可领取".equals(text(row(activity, "给个好评"), R.id.tv_type_signTask)), 5000));
    }

    // ------------------------------------------------------------------ helpers

    /** The start-up chain, as the user reaches the sign screen after it (stores the ad config). */
    static void startUp() throws Exception {
        // Waiting for MainActivity to start its next screen, with a 10000 ms limit, means its
        // start-up requests have finished.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Backend.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
    }

    /** Opens the sign screen (as SignUtil does); waits for today's sign, its popup and the tasks. */
    static SignActivity openSigned() throws Exception {
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        // Three signs that the screen has finished loading are all needed: the reward popup,
        // today's slot offering doubling, and a row in the task list.
        assertTrue(Backend.settle(() -> popup(activity, RewardPopup.class) != null
                && "可翻倍".equals(text(activity.getWindow().getDecorView(), R.id.tv_data1_sign)) && row(activity, "绑定微信") != null, 10000));
        return activity;
    }

    /** Plays the ad's part: waits for the reward video placeholder and watches it to the end. */
    static void watchVideo(Activity activity) throws Exception {
        // The placeholder is added to the screen only after the ad request is answered, so it is
        // waited for and not looked up at once.
        assertTrue("the reward video shows", Backend.settle(() -> adView(activity) != null, 5000));
        // Tapping the placeholder stands for the user watching the video to its end.
        adView(activity).performClick();
    }

    static View adView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the topmost child of the content view is checked, since an ad placeholder is added
        // last.
        View v = content.getChildAt(content.getChildCount() - 1);
        // String.valueOf turns a missing description into "null", which never matches "Ad", so
        // other views give null.
        return "Ad".contentEquals(String.valueOf(v.getContentDescription())) ? v : null;
    }

    /**
     * Finds a task row by its title, or null.
     */
    static View row(Activity activity, String title) {
        RecyclerView rv = activity.findViewById(R.id.rv_task_today_sign);
        // Only rows the RecyclerView has laid out as children are searched, so a row scrolled out
        // of view is not found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (title.equals(text(rv.getChildAt(i), R.id.tv_title_signTask))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    static JsonObject user() {
        synchronized (Backend.server()) {
            // The copy is taken under the server's lock, so the caller reads a snapshot that later
            // server changes do not alter.
            return Backend.server().state().getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
        }
    }

    /**
     * Throws if the view with that id is not a TextView or is missing.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the ad service holds a non-empty list of ad slots.
     */
    private static boolean adConfigHeld() {
        try {
            // The ad service exposes no getter for its slots, so its private manager field and
            // that manager's slot list are read by reflection.
            Field manager = IuleAdService.class.getDeclaredField("mManager");
            manager.setAccessible(true);
            Field slots = AdManager.class.getDeclaredField("adSlotModels");
            slots.setAccessible(true);
            List<?> held = (List<?>) slots.get(manager.get(IuleAdService.getInstance()));
            return held != null && !held.isEmpty();
        } catch (ReflectiveOperationException e) {
            // If either field is renamed, the test fails with the cause attached, instead of
            // passing quietly.
            throw new AssertionError(e);
        }
    }
}
