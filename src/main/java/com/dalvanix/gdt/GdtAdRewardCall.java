/*
 * Wraps a GDT RewardVideoAD as a reward-video call. load() asks the SDK to fetch, onADLoad hands
 * this object to the inherited load callback, and render(activity) shows the ad. SDK errors go to
 * the inherited error callback. Show, reward, video end and close go to the interaction listener,
 * which is read when each event fires, so it can be set any time before render.
 */
package com.dalvanix.gdt;

import android.app.Activity;
import android.util.Log;

import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.ad_core.reward.BaseAdRewardVideoCall;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * This call is its own source, like GdtAdInterstitialCall: the load callback receives this object,
 * and the SDK's events go to the interaction listener set on it.
 */
public class GdtAdRewardCall extends BaseAdRewardVideoCall implements AdRewardVideoSource {

    private RewardVideoAD mAd;
    private AdRewardVideoInteractionListener mInteractionListener;
    /**
     * Kept so that onReward can report which position earned the reward.
     */
    private String mCodeId;

    public GdtAdRewardCall(Activity activity, String appId, String codeId) {
        mCodeId = codeId;
        mAd = new RewardVideoAD(activity, appId, codeId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (onAdLoadCallback != null) {
                    // Passes this object rather than the SDK ad, so the receiver can set the
                    // interaction listener and call render on it.
                    onAdLoadCallback.invoke(GdtAdRewardCall.this);
                }
            }

            // Caching is not reported onward; readiness is announced at onADLoad only.
            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                if (mInteractionListener != null) {
                    // GDT events carry no tracking data, so null is passed.
                    mInteractionListener.onAdShow(null);
                }
            }

            // Exposure is not forwarded; the app's onAdShow fires only from onADShow above.
            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                if (mInteractionListener != null) {
                    // GDT reports no amount; the position id goes out as adPositionNo.
                    mInteractionListener.onRewardVerify(true, 0, mCodeId);
                }
            }

            @Override
            public void onVideoComplete() {
                if (mInteractionListener != null) {
                    mInteractionListener.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                if (mInteractionListener != null) {
                    mInteractionListener.onAdClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                if (onAdErrorCallback != null) {
                    // Only the message goes into the Error; the numeric code reaches the verbose
                    // log only.
                    onAdErrorCallback.invoke(new Error(adError.getErrorMsg()));
                }
                Log.v("gdt", adError.getErrorMsg() + " - " + adError.getErrorCode());
            }
        });
    }

    @Override
    public void load() {
        mAd.loadAD();
    }

    @Override
    public AdRewardVideoSource setAdRewardVideoInteractionListener(AdRewardVideoInteractionListener listener) {
        mInteractionListener = listener;
        return this;
    }

    @Override
    public void render(Activity activity) {
        mAd.showAD(activity);
    }
}
