/*
 * Loads ads of six kinds (reward video, banner, interstitial, express, splash and fullscreen
 * video) through per-platform AdPlayService instances, choosing the slot configuration that
 * matches a scene, type and platform. Each public load method creates a call adapter, passes it to
 * a private loader with a budget of five attempts, and returns it at once, so the caller registers
 * listeners on it and starts the first load. The loader looks up the slot in the list given to
 * setAdConfig, maps the slot's platform to a service key, and asks that service for a platform
 * call. It wires that call's load and error callbacks to the adapter, and on error runs again with
 * one attempt fewer. setAdConfig must be called before any load, or every lookup finds nothing and
 * the error path runs.
 */
package com.dalvanix.ad_core;

import android.app.Activity;
import android.util.Log;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.banner.AdBannerCallAdapter;
import com.dalvanix.ad_core.banner.AdBannerSource;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.AdPlayService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.express.AdExpressCallAdapter;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCall;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCallAdapter;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoSource;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCallAdapter;
import com.dalvanix.ad_core.interstitial.AdInterstitialSource;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCallAdapter;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.ad_core.service.Services;
import com.dalvanix.ad_core.splash.AdSplashCall;
import com.dalvanix.ad_core.splash.AdSplashCallAdapter;
import com.dalvanix.ad_core.splash.AdSplashSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    /**
     * One service per platform key, filled once in the constructor. Keys are only the two package
     * constants, and a key is present only if Services.get returned a service for it, so looking
     * up an absent platform yields null.
     */
    Map<String, AdPlayService> mAdPlays = new HashMap<>();
    /**
     * Null until setAdConfig runs; getAdSlotModelSync treats null the same as an empty list.
     */
    private List<AdSlotModel> adSlotModels;

    /**
     * Keeps the list reference itself, so later changes to that list are seen by the next lookup,
     * including retries already in progress. models must be non-null because toString is called on
     * it for the log.
     */
    public void setAdConfig(List<AdSlotModel> models) {
        this.adSlotModels = models;
        Log.d("setAdConfig", models.toString());
    }

    public AdManager() {
        // Each key is stored under itself, so the order of this array does not affect the result.
        String[] plays = new String[]{
                AdConst.TTAD_PACKAGE,
                AdConst.GDT_PACKAGE
        };
        for (String play : plays) {
            // A platform whose service is not available is skipped here rather than stored as
            // null.
            AdPlayService adPlayService = (AdPlayService) Services.get(play, AdPlayService.class);
            if (adPlayService != null) {
                mAdPlays.put(play, adPlayService);
            }
        }
    }


    /**
     * 加载 激励视频广告
     *
     * @param activity 上下文
     */
    public AdRewardVideoCall loadRewardVideoAd(Activity activity,
                                               final String adScene,
                                               final String adType, final String platform,
                                               final Function1 callback) {
        // The adapter is returned before any ad is loaded; 5 is the total number of attempts,
        // counting the first.
        AdRewardVideoCallAdapter callAdapter = new AdRewardVideoCallAdapter();
        innerLoadRewardVideo(activity, adScene, adType, platform, callAdapter, 5, callback);
        return callAdapter;
    }

    /**
     * 加载 横幅广告
     *
     * @param activity 上下文
     */
    public AdBannerCall loadBannerAd(Activity activity,
                                     final String adScene,
                                     final String adType, final String platform) {
        AdBannerCallAdapter callAdapter = new AdBannerCallAdapter();
        innerLoadBanner(activity, adScene, adType, platform, callAdapter, 5);
        return callAdapter;
    }

    /**
     * 加载 插屏广告
     *
     * @param activity 上下文
     */
    public AdInterstitialCall loadInterstitialAd(Activity activity,
                                                 final String adScene,
                                                 final String adType, final String platform) {
        AdInterstitialCallAdapter callAdapter = new AdInterstitialCallAdapter();
        innerLoadInterstitialAd(activity, adScene, adType, platform, callAdapter, 5);
        return callAdapter;
    }

    /**
     * 加载 模板广告
     *
     * @param activity 上下文
     */
    public AdExpressCall loadExpressAd(Activity activity,
                                       final String adScene,
                                       final String adType, final String platform, final int width) {
        // width reaches only the express service, and every retry reuses the same value.
        AdExpressCallAdapter callAdapter = new AdExpressCallAdapter();
        innerLoadExpress(activity, adScene, adType, platform, width, callAdapter, 5);
        return callAdapter;
    }

    /**
     * 加载 开屏广告
     *
     * @param activity 上下文
     */
    public AdSplashCall loadSplashAd(Activity activity,
                                     final String adScene,
                                     final String adType, final String platform) {
        AdSplashCallAdapter callAdapter = new AdSplashCallAdapter();
        innerLoadSplash(activity, adScene, adType, platform, callAdapter, 5);
        return callAdapter;
    }

    /**
     * 加载 全屏视频广告
     *
     * @param activity 上下文
     */
    public AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity,
                                                       final String adScene,
                                                       final String adType, final String platform) {
        AdFullscreenVideoCallAdapter callAdapter = new AdFullscreenVideoCallAdapter();
        innerLoadFullscreenVideoAd(activity, adScene, adType, platform, callAdapter, 5);
        return callAdapter;
    }

    /**
     * Shared retry scheme of all six loaders: build a platform call, attach listeners, and on
     * error recurse with num - 1 until the budget runs out, then report the last error to the
     * adapter.
     */
    private void innerLoadBanner(
            Activity activity,
            final String adScene,
            final String adType,
            final String platform,
            final AdBannerCallAdapter callAdapter,
            final int num) {
        // n is the number of attempts left after this one. The first call has num = 5 and n = 4;
        // the fifth attempt has num = 1 and n = 0, so its error goes to the adapter, giving at
        // most five loads.
        final int n = num - 1;
        // Retries pass the same three keys, so each attempt finds the same first matching slot
        // unless setAdConfig has replaced the list in the meantime.
        AdSlotModel adSlotModel = getAdSlotModelSync(adScene, adType, platform);
        if (adSlotModel != null) {
            try {
                // If the slot's platform matches neither constant, adPlay stays empty. With no
                // service under that key, mAdPlays.get returns null, and the call on it throws a
                // NullPointerException that the catch below reports as a loading error.
                String adPlay = "";
                // The slot already matched the platform argument, so this in effect maps the
                // caller's platform value to a service key.
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)) {
                    adPlay = AdConst.TTAD_PACKAGE;
                } else if (adSlotModel.getPlatform().equals(AdConst.GDT)) {
                    adPlay = AdConst.GDT_PACKAGE;
                }
                final AdBannerCall adBanner = mAdPlays.get(adPlay).loadBannerAd(activity, adSlotModel);
                if (adBanner != null) {
                    // Both listeners are registered before load() is called, both on the caller's
                    // first load and on the retry path below.
                    adBanner.onLoad(new Function1<List<AdBannerSource>>() {
                        @Override
                        public void invoke(List<AdBannerSource> adBanners) {
                            callAdapter.didAdLoad(adBanners);
                        }
                    }).onError(new Function1<Error>() {
                        @Override
                        public void invoke(Error error) {
                            if (n > 0) {
                                // Releases the failed banner call before the retry asks the
                                // service for a new one.
                                adBanner.destroy();
                                // The recursion runs inside the error callback, and its depth is
                                // bounded by the five-attempt budget.
                                innerLoadBanner(activity, adScene, adType, platform, callAdapter, n);
                            } else {
                                callAdapter.didAdError(error);
                            }
                        }
                    });
                    // Each attempt hands its own new call to the single adapter that the caller
                    // holds.
                    callAdapter.setCall(adBanner);
                    // A retry (num < 5) is loaded here; the first load waits for the caller's load().
                    if (num < 5) { adBanner.load(); }
                }
            } catch (Exception e) {
                // Exceptions during setup are not retried; they end the sequence at once with a
                // fixed message meaning an error occurred while loading the ad.
                e.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        } else {
            // No slot matches scene, type and platform. The message says no ad data was found for
            // the given id, and this case is not retried either.
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }


    /**
     * Follows the banner flow, including destroying the failed call before a retry. The listeners
     * here are onAdLoad and onAdError, and the adapter methods are didLoad and didError.
     */
    private void innerLoadInterstitialAd(
            Activity activity,
            final String adScene,
            final String adType,
            final String platform,
            final AdInterstitialCallAdapter callAdapter,
            final int num) {
        final int n = num - 1;
        AdSlotModel adSlotModel = getAdSlotModelSync(adScene, adType, platform);
        if (adSlotModel != null) {
            try {
                String adPlay = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)) {
                    adPlay = AdConst.TTAD_PACKAGE;
                } else if (adSlotModel.getPlatform().equals(AdConst.GDT)) {
                    adPlay = AdConst.GDT_PACKAGE;
                }
                final AdInterstitialCall adInterstitial = mAdPlays.get(adPlay).loadInterstitialAd(activity, adSlotModel);
                if (adInterstitial != null) {
                    adInterstitial.onAdLoad(new Function1<List<AdInterstitialSource>>() {
                        @Override
                        public void invoke(List<AdInterstitialSource> adInterstitialSources) {
                            callAdapter.didLoad(adInterstitialSources);
                        }
                    }).onAdError(new Function1<Error>() {
                        @Override
                        public void invoke(Error error) {
                            if (n > 0) {
                                adInterstitial.destroy();
                                innerLoadInterstitialAd(activity, adScene, adType, platform, callAdapter, n);
                            } else {
                                callAdapter.didError(error);
                            }
                        }
                    });
                    callAdapter.setCall(adInterstitial);
                    // Only retries, with num from 4 down to 1, start loading themselves; the first
                    // attempt waits for the caller.
                    if (num < 5) { adInterstitial.load(); }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callAdapter.didError(new Error("广告加载过程错误"));
            }
        } else {
            callAdapter.didError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Successful loads go to the adapter, but failures go to callback, a raw Function1, and never
     * to the adapter. The final load error passes an Error, while setup and lookup failures pass a
     * String, so callback must accept either type. A null callback means failures are dropped.
     */
    private void innerLoadRewardVideo(
            Activity activity,
            final String adScene,
            final String adType,
            final String platform,
            final AdRewardVideoCallAdapter callAdapter,
            final int num,
            final Function1 callback) {
        final int n = num - 1;
        AdSlotModel adSlotModel = getAdSlotModelSync(adScene, adType, platform);
        if (adSlotModel != null) {
            try {
                String adPlay = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)) {
                    adPlay = AdConst.TTAD_PACKAGE;
                } else if (adSlotModel.getPlatform().equals(AdConst.GDT)) {
                    adPlay = AdConst.GDT_PACKAGE;
                }
                final AdRewardVideoCall adVideo = mAdPlays.get(adPlay).loadRewardVideo(activity, adSlotModel);
                if (adVideo != null) {
                    adVideo.onAdLoad(new Function1<AdRewardVideoSource>() {
                        @Override
                        public void invoke(AdRewardVideoSource adRewardVideo) {
                            callAdapter.didLoad(adRewardVideo);
                        }
                    }).onAdError(new Function1<Error>() {
                        @Override
                        public void invoke(Error error) {
                            // Unlike the banner and interstitial loaders, this does not destroy
                            // the failed call before retrying.
                            if (n > 0) {
                                innerLoadRewardVideo(activity, adScene, adType, platform, callAdapter, n, callback);
                            } else {
                                if (callback != null) {
                                    callback.invoke(error);
                                }
                            }
                        }
                    });
                    callAdapter.setCall(adVideo);
                    // Same rule as the other loaders: only retries call load here.
                    if (num < 5) { adVideo.load(); }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.invoke("广告加载过程错误");
                }
            }
        } else {
            if (callback != null) {
                callback.invoke("没找到指定id的广告数据");
            }
        }
    }

    private void innerLoadExpress(
            Activity activity,
            final String adScene,
            final String adType,
            final String platform,
            final int width,
            final AdExpressCallAdapter callAdapter,
            final int num) {
        // Same countdown as the banner loader: five attempts, then the last error is sent to the
        // adapter.
        final int n = num - 1;
        AdSlotModel adSlotModel = getAdSlotModelSync(adScene, adType, platform);
        if (adSlotModel != null) {
            try {
                String adPlay = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)) {
                    adPlay = AdConst.TTAD_PACKAGE;
                } else if (adSlotModel.getPlatform().equals(AdConst.GDT)) {
                    adPlay = AdConst.GDT_PACKAGE;
                }
                final AdExpressCall adExpress = mAdPlays.get(adPlay).loadExpressAd(activity, adSlotModel, width);
                if (adExpress != null) {
                    adExpress.onAdLoad(new Function1<List<AdExpressSource>>() {
                        @Override
                        public void invoke(List<AdExpressSource> adExpress) {
                            callAdapter.didAdLoad(adExpress);
                        }
                    }).onAdError(new Function1<Error>() {
                        @Override
                        public void invoke(Error error) {
                            if (n > 0) {
                                // No destroy before the retry; the failed express call is simply
                                // replaced in the adapter by the next one.
                                innerLoadExpress(activity, adScene, adType, platform, width, callAdapter, n);
                            } else {
                                callAdapter.didAdError(error);
                            }
                        }
                    });
                    callAdapter.setCall(adExpress);
                    if (num < 5) { adExpress.load(); }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        } else {
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Same retry scheme as the others, plus a timeout listener. Timeouts are not treated as
     * errors.
     */
    private void innerLoadSplash(
            Activity activity,
            final String adScene,
            final String adType,
            final String platform,
            final AdSplashCallAdapter callAdapter,
            final int num) {
        final int n = num - 1;
        AdSlotModel adSlotModel = getAdSlotModelSync(adScene, adType, platform);
        if (adSlotModel != null) {
            try {
                String adPlay = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)) {
                    adPlay = AdConst.TTAD_PACKAGE;
                } else if (adSlotModel.getPlatform().equals(AdConst.GDT)) {
                    adPlay = AdConst.GDT_PACKAGE;
                }
                final AdSplashCall adSplash = mAdPlays.get(adPlay).loadSplashAd(activity, adSlotModel);
                if (adSplash != null) {
                    adSplash.onAdLoad(new Function1<AdSplashSource>() {
                        @Override
                        public void invoke(AdSplashSource adWindow) {
                            callAdapter.didAdLoad(adWindow);
                        }
                    }).onAdError(new Function1<Error>() {
                        @Override
                        public void invoke(Error e) {
                            if (n > 0) {
                                // Only errors trigger a retry; the failed splash call is not
                                // destroyed first.
                                innerLoadSplash(activity, adScene, adType, platform, callAdapter, n);
                            } else {
                                callAdapter.didAdError(e);
                            }
                        }
                    }).onTimeout(new Function1<Integer>() {
                        @Override
                        public void invoke(Integer time) {
                            // The timeout value from the call is passed straight to the adapter;
                            // it neither starts a retry nor uses up an attempt.
                            callAdapter.didAdTimeout(time);
                        }
                    });
                    callAdapter.setCall(adSplash);
                    // Retries load themselves here, so a timeout or error from a retry still
                    // reaches the same adapter.
                    if (num < 5) { adSplash.load(); }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        } else {
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Same flow as the express and splash loaders, with no destroy between attempts.
     */
    private void innerLoadFullscreenVideoAd(
            Activity activity,
            final String adScene,
            final String adType,
            final String platform,
            final AdFullscreenVideoCallAdapter callAdapter,
            final int num) {
        final int n = num - 1;
        AdSlotModel adSlotModel = getAdSlotModelSync(adScene, adType, platform);
        if (adSlotModel != null) {
            try {
                String adPlay = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)) {
                    adPlay = AdConst.TTAD_PACKAGE;
                } else if (adSlotModel.getPlatform().equals(AdConst.GDT)) {
                    adPlay = AdConst.GDT_PACKAGE;
                }
                final AdFullscreenVideoCall adFullscreenVideo = mAdPlays.get(adPlay).loadFullscreenVideoAd(activity, adSlotModel);
                if (adFullscreenVideo != null) {
                    adFullscreenVideo.onAdLoad(new Function1<AdFullscreenVideoSource>() {
                        @Override
                        public void invoke(AdFullscreenVideoSource adFullscreen) {
                            callAdapter.didAdLoad(adFullscreen);
                        }
                    }).onAdError(new Function1<Error>() {
                        @Override
                        public void invoke(Error e) {
                            if (n > 0) {
                                // A retry repeats the slot lookup and service selection, so it
                                // cannot switch to the other platform.
                                innerLoadFullscreenVideoAd(activity, adScene, adType, platform, callAdapter, n);
                            } else {
                                callAdapter.didAdError(e);
                            }
                        }
                    });
                    callAdapter.setCall(adFullscreenVideo);
                    if (num < 5) { adFullscreenVideo.load(); }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        } else {
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Scans the list in order and returns the first entry whose scene, type and platform all equal
     * the arguments, skipping null entries. It returns null for a null or empty list or when
     * nothing matches. For example, with entries (home, banner, A) and (home, banner, B), the
     * arguments (home, banner, B) return the second entry.
     */
    private AdSlotModel getAdSlotModelSync(String adScene, String adType, String platform) {
        if (adSlotModels != null && adSlotModels.size() != 0) {
            for (int i = 0; i < adSlotModels.size(); i++) {
                AdSlotModel slotModel = adSlotModels.get(i);
                // A null entry is passed over rather than ending the search, so later entries can
                // still match.
                if (slotModel != null) {
                    if (slotModel.getAdScene().equals(adScene) && slotModel.getAdType().equals(adType) && slotModel.getPlatform().equals(platform)) {
                        return slotModel;
                    }
                }
            }
        }
        // Null here sends every loader down its "no ad data found" path.
        return null;
    }
}
