/*
 * Loading contract for a single platform. Unlike AdService, which takes scene and platform
 * strings, each method here receives an AdSlotModel that has already been resolved, plus the
 * Activity, and returns the call object for its format. Only the express method also takes
 * acceptedSize.
 */
package com.dalvanix.ad_core.base;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

public interface AdPlayService {
    AdRewardVideoCall loadRewardVideo(Activity activity, AdSlotModel adSlot);
    AdBannerCall loadBannerAd(Activity activity, AdSlotModel adSlot);
    AdInterstitialCall loadInterstitialAd(Activity activity, AdSlotModel adSlot);
    AdExpressCall loadExpressAd(Activity activity, AdSlotModel adSlot, int acceptedSize);
    AdSplashCall loadSplashAd(Activity activity, AdSlotModel adSlot);
    AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity, AdSlotModel adSlot);

}
