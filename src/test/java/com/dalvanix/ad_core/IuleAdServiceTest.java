/*
 * Checks IuleAdService's reward-video path from a parsed config answer to the caller's callbacks,
 * under Robolectric. setUp parses the config JSON the way the start-up code receives it and hands
 * its value list to the service singleton. It also builds a real activity whose content view
 * receives the rendered ad. play chains loadRewardVideo, onAdLoad, onAdError and load, records
 * listener events and errors in two lists, then drains the main looper. The tests check event
 * order, content-view children and which callback each failure reaches.
 */
package com.dalvanix.ad_core;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.lhm.bean.response.AdConfigResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IuleAdServiceTest {
    /** The adPlatformConfig answer as the start-up receives it; the goods_task slot has no code id. */
    private static final String CONFIG = "{\"code\":\"200\",\"msg\":\"\",\"data\":{\"versionId\":1,\"value\":["
            + "{\"adScene\":\"sign_double\",\"adType\":\"reward\",\"platform\":\"ttad\",\"appId\":\"5000001\","
            + "\"appName\":\"金币\",\"codeId\":\"945000002\",\"adCount\":1,\"amount\":20},"
            + "{\"adScene\":\"goods_task\",\"adType\":\"reward\",\"platform\":\"ttad\",\"appId\":\"5000001\",\"codeId\":\"\",\"adCount\":1}]}}";

    private Activity activity;
    private ViewGroup content;
    /**
     * Collects whatever the loadRewardVideo error callback receives. The tests show it can hold a
     * String or an Error.
     */
    private final List<Object> errors = new ArrayList<>();
    /**
     * Records listener events and the onAdError path ("load error"), in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // As MainActivity stores it: the config answer's value list goes to IuleAdService.
        BaseHttpRespData<AdConfigResponse> answer =
                new Gson().fromJson(CONFIG, new TypeToken<BaseHttpRespData<AdConfigResponse>>() { }.getType());
        // The service is a singleton, so each setUp replaces its config with the same two slots
        // before every test.
        IuleAdService.getInstance().setAdConfig(answer.getData().getValue());
        // A fully set up activity, so render has a real window and content view to add the video
        // to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    /** Loads and shows a reward video for {@code scene} the way SignActivity does. */
    private void play(String scene) {
        // errors::add is the service-level error callback; onAdError adds to events instead. This
        // lets the tests tell the two failure paths apart.
        IuleAdService.getInstance().loadRewardVideo(activity, scene, AdConst.TTAD, errors::add)
                .onAdLoad(source -> source.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                    @Override
                    public void onAdShow(Map<String, String> eventData) {
                        events.add("show " + eventData.get("content3"));
                    }

                    @Override
                    public void onVideoComplete() {
                        events.add("complete");
                    }

                    @Override
                    public void onRewardVerify(boolean verify, int amount, String adPositionNo) {
                        events.add("reward " + verify + " " + amount + " " + adPositionNo);
                    }

                    @Override
                    public void onAdClose() {
                        events.add("close");
                    }
                }).render(activity))
                .onAdError(e -> events.add("load error"))
                .load();
        // Runs everything posted to the main looper, so all load and show callbacks have fired
        // before play returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConfiguredSceneShowsItsVideoAndTheRewardReachesTheCallerWhenItCloses() {
        int before = content.getChildCount();
        play("sign_double");
        assertEquals(List.of("show sign_double"), events);
        // Rendering adds exactly one child to the activity's content view.
        assertEquals(before + 1, content.getChildCount());
        content.getChildAt(before).performClick();             // the user closes the video
        shadowOf(Looper.getMainLooper()).idle();
        // 20 and 945000002 match the sign_double slot's amount and codeId in CONFIG. complete and
        // reward arrive before close.
        assertEquals(List.of("show sign_double", "complete", "reward true 20 945000002", "close"), events);
        // Closing removes the child that render added.
        assertEquals(before, content.getChildCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aSceneWithoutASlotOrWithoutACodeIdReportsToTheErrorCallbackOnly() {
        // calibration has no slot in CONFIG, so only the service error callback fires, with a
        // String message.
        play("calibration");
        assertEquals(List.of("没找到指定id的广告数据"), errors);
        play("goods_task");                                      // the SDK refuses it, the retries run out
        assertEquals(2, errors.size());
        // Unlike the missing-slot case, the empty-code-id failure arrives as an Error object.
        assertTrue(errors.get(1) instanceof Error);
        // No listener event and no onAdError call happened for either scene.
        assertEquals(List.of(), events);
    }
}
