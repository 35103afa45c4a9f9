/*
 * Lazily creates one shared instance that implements AdService and hands every ad request to a
 * single AdManager built in the private constructor. setAdConfig passes the slot configuration
 * list straight to that manager. Each load method returns whatever call object the manager
 * produces for that format, and the caller registers callbacks on it and starts loading.
 */
package com.dalvanix.ad_core;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.AdService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

import java.util.List;

public class IuleAdService implements AdService {
    /**
     * Volatile makes sure a thread that sees a non-null reference also sees the fully constructed
     * instance, which the double-checked locking below depends on.
     */
    private static volatile IuleAdService adService;
    private AdManager mManager;
    private String firstPlayPlatform;
    private int ttadCount;
    private int gdtCount;
    private IuleAdService() {
        mManager = new AdManager();
    }
    public static IuleAdService getInstance() {
        // This unlocked check skips synchronization on every call after the instance exists.
        if(adService == null) {
            synchronized (IuleAdService.class) {
                // This second check runs under the lock so that two threads that both passed the
                // first check still create only one instance and one AdManager.
                if(adService == null) {
                    adService = new IuleAdService();
                }
            }
        }
        return adService;
    }

    public void setAdConfig(List<AdSlotModel> configList) {
        mManager.setAdConfig(configList);
    }

    @Override
    public AdRewardVideoCall loadRewardVideo(Activity activity, String adScene, String platform, Function1 onRewardVerify) {
        // Each load method adds the type string for its format; the manager gets scene, type
        // and platform in that order.
        return mManager.loadRewardVideoAd(activity, adScene, AdConst.REWARD_AD, platform, onRewardVerify);
    }

    @Override
    public AdBannerCall loadBannerAd(Activity activity, String adScene, String platform) {
        return mManager.loadBannerAd(activity, adScene, AdConst.BANNER_AD, platform);
    }

    @Override
    public AdInterstitialCall loadInterstitialAd(Activity activity, String adScene, String platform) {
        return mManager.loadInterstitialAd(activity, adScene, AdConst.INTERSTITIAL_AD, platform);
    }

    @Override
    public AdExpressCall loadExpressAd(Activity activity, String adScene, String platform, int acceptedSize) {
        return mManager.loadExpressAd(activity, adScene, AdConst.EXPRESS_AD, platform, acceptedSize);
    }

    @Override
    public AdSplashCall loadSplashAd(Activity activity, String adScene, String platform) {
        return mManager.loadSplashAd(activity, adScene, AdConst.SPLASH_AD, platform);
    }

    @Override
    public AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity, String adScene, String platform) {
        return mManager.loadFullscreenVideoAd(activity, adScene, AdConst.FULLSCREEN_AD, platform);
    }
}
