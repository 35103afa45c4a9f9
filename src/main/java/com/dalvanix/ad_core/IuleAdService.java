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

/**
 * Single process-wide entry point; every ad request goes through the one AdManager created with
 * the instance.
 */
public class IuleAdService implements AdService {
    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile IuleAdService adService;
    private AdManager mManager;
    private String firstPlayPlatform;
    private int ttadCount;
    private int gdtCount;
    private IuleAdService() {
        mManager = new AdManager();
    }
    /**
     * The lock is taken only while the instance is null; the second check stops two threads that
     * both saw null from each creating one.
     */
    public static IuleAdService getInstance() {
        if(adService == null) {
            synchronized (IuleAdService.class) {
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
    public AdRewardVideoCall loadRewardVideo(Activity activity, String adpositionid, String userid, Function1 onRewardVerify) {
        // Each load method adds the type string for its format; the manager gets position, type
        // and user in that order.
        return mManager.loadRewardVideoAd(activity, adpositionid, AdConst.REWARD_AD, userid, onRewardVerify);
    }

    @Override
    public AdBannerCall loadBannerAd(Activity activity, String adpositionid, String userid) {
        return mManager.loadBannerAd(activity, adpositionid, AdConst.BANNER_AD, userid);
    }

    @Override
    public AdInterstitialCall loadInterstitialAd(Activity activity, String adpositionid, String userid) {
        return mManager.loadInterstitialAd(activity, adpositionid, AdConst.INTERSTITIAL_AD, userid);
    }

    @Override
    public AdExpressCall loadExpressAd(Activity activity, String adpositionid, String userid, int acceptedSize) {
        return mManager.loadExpressAd(activity, adpositionid, AdConst.Express_AD, userid, acceptedSize);
    }

    @Override
    public AdSplashCall loadSplashAd(Activity activity, String adpositionid, String userid) {
        return mManager.loadSplashAd(activity, adpositionid, AdConst.SPLASH_AD, userid);
    }

    @Override
    public AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity, String adpositionid, String userid) {
        // Fullscreen video passes "fullscreen" (SPLASH_FullSCREEN), not SPLASH_AD, whatever the
        // constant's name suggests.
        return mManager.loadFullscreenVideoAd(activity, adpositionid, AdConst.SPLASH_FullSCREEN, userid);
    }
}
