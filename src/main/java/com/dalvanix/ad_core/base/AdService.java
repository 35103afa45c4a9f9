package com.dalvanix.ad_core.base;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

/**
 * Public entry keyed by position id and user id. IuleAdService implements it by adding one fixed
 * ad type string per method before handing the call to its manager.
 */
public interface AdService {
    /**
     * 加载激励视频
     *
     * @param activity          上下文
     * @param adScene           广告场景
     * @param platform          广告平台
     * @param onRewardVerify 激励验证回调
     * @return 视频广告播放接口
     */
    AdRewardVideoCall loadRewardVideo(Activity activity, String adScene, String platform, Function1 onRewardVerify);

    /**
     * 加载横幅广告
     *
     * @param activity          上下文
     * @param adScene           广告场景
     * @param platform          广告平台
     * @return 广告接口
     */
    AdBannerCall loadBannerAd(Activity activity, String adScene, String platform);
    /**
     * 加载插屏广告
     *
     * @param activity          上下文
     * @param adScene           广告场景
     * @param platform          广告平台
     * @return 广告接口
     */
    AdInterstitialCall loadInterstitialAd(Activity activity, String adScene, String platform);
    /**
     * 加载模板广告
     *
     * @param activity          上下文
     * @param adScene           广告场景
     * @param platform          广告平台
     * @return 广告接口
     */
    AdExpressCall loadExpressAd(Activity activity, String adScene, String platform, int acceptedSize);
    /**
     * 加载启动屏广告
     *
     * @param activity          上下文
     * @param adScene           广告场景
     * @param platform          广告平台
     * @return 广告接口
     */
    AdSplashCall loadSplashAd(Activity activity, String adScene, String platform);
    /**
     * 加载全屏视频广告
     *
     * @param activity          上下文
     * @param adScene           广告场景
     * @param platform          广告平台
     * @return 广告接口
     */
    AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity, String adScene, String platform);
}
