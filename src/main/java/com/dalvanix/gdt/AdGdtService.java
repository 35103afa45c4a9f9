/*
 * Maps an AdSlotModel to the GDT call object for each ad format, passing on the slot's app id and
 * code id, plus size and count for express ads. Each method returns null when the slot is null.
 * The banner, express and interstitial calls built here make no SDK request until the caller
 * invokes load() on them.
 */
package com.dalvanix.gdt;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.base.AdPlayService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

public class AdGdtService implements AdPlayService {

    @Override
    public AdRewardVideoCall loadRewardVideo(Activity activity, AdSlotModel adSlotModel) {
        // A null slot yields null rather than a call, so callers must check the result before
        // loading.
        if (adSlotModel != null) {
            return new GdtAdRewardCall(activity, adSlotModel.getAppId(), adSlotModel.getCodeId());
        }
        return null;
    }

    @Override
    public AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity, AdSlotModel adSlot) {
        return null;
    }

    @Override
    public AdBannerCall loadBannerAd(Activity activity, AdSlotModel adSlotModel) {
        if (adSlotModel != null) {
            return new GdtAdBannerCall(activity, adSlotModel.getAppId(), adSlotModel.getCodeId());
        }
        return null;
    }

    @Override
    public AdInterstitialCall loadInterstitialAd(Activity activity, AdSlotModel adSlotModel) {
        if (adSlotModel != null) {
            return new GdtAdInterstitialCall(activity, adSlotModel.getAppId(), adSlotModel.getCodeId());
        }
        return null;
    }

    @Override
    public AdExpressCall loadExpressAd(Activity activity, AdSlotModel adSlotModel, int displayWidth) {
        if (adSlotModel != null) {
            // Width, height and count come from the slot model; they become the ADSize and the
            // number of ads asked for in one request.
            return new GdtAdExpressCall(
                    activity,
                    adSlotModel.getAppId(),
                    adSlotModel.getCodeId(),
                    adSlotModel.getExpressWidth(),
                    adSlotModel.getExpressHeight(),
                    adSlotModel.getAdCount());
        }
        return null;
    }

    @Override
    public AdSplashCall loadSplashAd(Activity activity, AdSlotModel adSlotModel) {
        if (adSlotModel != null) {
            return new GdtAdSplashCall(activity, adSlotModel.getAppId(), adSlotModel.getCodeId());
        }
        return null;
    }
}
