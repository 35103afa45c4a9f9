/*
 * Adapts the ByteDance ad SDK to the AdPlayService interface. Each load method builds an AdSlot
 * request from an AdSlotModel and returns a call object that holds the native loader, the slot and
 * the model until its own load runs. Every load method first runs preInit, which initializes the
 * SDK once per service instance with the model's app id and name. A null model or an exception
 * while building the request returns the matching ErrorCall carrying an Error instead of throwing,
 * so callers always get a call object back.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.base.AdPlayService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

public class AdTouTiaoService implements AdPlayService {

  /**
   * Set only after TTAdSdk.init returns without throwing, so a failed init is tried again on the
   * next load.
   */
  private boolean mIsInit;

  void preInit(Context context, AdSlotModel model) {
    // With no model there is no app id to initialize with; the calling load method then returns an
    // ErrorCall.
    if (model == null) {
      return;
    }
    if (mIsInit) { return; }
    try {
      TTAdSdk.init(context.getApplicationContext(),  new TTAdConfig.Builder()
              .appId(model.getAppId())
              .appName(model.getAppName())
              .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
              .titleBarTheme(1)
              .allowShowNotify(true)  //是否允许sdk展示通知栏提示
              .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
              .debug(false)  //测试阶段打开，可以通过日志排查问题，上线时去除该调用
              .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
              .supportMultiProcess(true)//是否支持多进程
              .build());
              mIsInit = true;
    }catch (Exception e) {
      // Init failures are logged and swallowed; String.valueOf turns a null exception message into
      // text for the log.
      Log.d("TouTiao", String.valueOf(e.getMessage()));
    }
  }


  @Override
  public AdRewardVideoCall loadRewardVideo(Activity activity, AdSlotModel model) {
    // With a null model preInit does nothing, and the else branch below reports the error.
    preInit(activity, model);
    if (model != null) {
      try {
        TTAdRewardVideoCall call = new TTAdRewardVideoCall();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The requested template size is fixed at 500 by 500 dp here, while the reward name,
        // reward amount, user id and orientation come from the model.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(model.getCodeId()) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(model.getAdCount()) //请求广告数量
            .setExpressViewAcceptedSize(500,500) //期望模板广告view的size,单位dp
            .setRewardName(model.getAppName()) //奖励的名称
            .setRewardAmount(model.getAmount())  //奖励的数量
            .setUserID(model.getUserId())//用户id
            .setOrientation(model.getOrientation())//期望视频的播放方向
            .setMediaExtra("") //用户透传的信息
            .build();

        call.config(ttAdNative, adSlot, model);
        return call;
      }catch (Exception e) {
        return new TTAdRewardVideoCall.ErrorCall(new Error(e.getMessage()));
      }

    }else {
      // Every load method uses this same fixed message when the model is null.
      return new TTAdRewardVideoCall.ErrorCall(new Error("没有合适的代码位"));
    }
  }

  @Override
  public AdBannerCall loadBannerAd(Activity activity, AdSlotModel model) {
    preInit(activity, model);

    if (model != null) {
      try {
        TTAdBannerCall call = new TTAdBannerCall();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Banner and interstitial requests take their template size from the model's express width
        // and height, with a fixed 640 by 320 image size.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(model.getCodeId()) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(model.getAdCount()) //请求广告数量
            .setExpressViewAcceptedSize(model.getExpressWidth(), model.getExpressHeight())
            .setImageAcceptedSize(640, 320)
            .build();


        call.config(ttAdNative, adSlot, model);
        return call;
      }catch (Exception e) {
        return new TTAdBannerCall.ErrorCall(new Error(e.getMessage()));
      }

    }else {
      return new TTAdBannerCall.ErrorCall(new Error("没有合适的代码位"));
    }

  }

  @Override
  public AdInterstitialCall loadInterstitialAd(Activity activity, AdSlotModel model) {
    preInit(activity, model);

    if (model != null) {
      try {
        TTAdInterstitialCall call = new TTAdInterstitialCall();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Uses the same slot fields as the banner request; only the call object that receives it
        // differs.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(model.getCodeId()) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(model.getAdCount()) //请求广告数量
            .setExpressViewAcceptedSize(model.getExpressWidth(), model.getExpressHeight())
            .setImageAcceptedSize(640, 320)
            .build();


        call.config(ttAdNative, adSlot, model);
        return call;
      }catch (Exception e) {
        e.printStackTrace();
        return new TTAdInterstitialCall.ErrorCall(new Error(e.getMessage()));
      }

    }else {
      return new TTAdInterstitialCall.ErrorCall(new Error("没有合适的代码位"));
    }
  }

  @Override
  public AdExpressCall loadExpressAd(Activity activity, AdSlotModel model, int expressWidth) {
    preInit(activity, model);
    if (model != null) {
      try {
        TTAdExpressCall call = new TTAdExpressCall();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Height keeps a 375:275 ratio using integer division, e.g. expressWidth 375 gives 275 and
        // 300 gives 82500 / 375 = 220, so any fractional height is cut down.
        AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(model.getCodeId()) //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(model.getAdCount()) //请求广告数量
                    .setExpressViewAcceptedSize(expressWidth, expressWidth * 275 / 375 ) //单位dp
                    .setImageAcceptedSize(375, 275)
                    .build();

        call.config(ttAdNative, adSlot, model);
        return call;
      }catch (Exception e){
        e.printStackTrace();
        return new TTAdExpressCall.ErrorCall(new Error(e.getMessage()));
      }
    }else {
      return new TTAdExpressCall.ErrorCall(new Error("没有合适的代码位"));
    }
  }

  @Override
  public AdSplashCall loadSplashAd(Activity activity, AdSlotModel model) {
    preInit(activity, model);
    if (model != null) {
      try {
        // The splash request asks for an image the size of the default display, read through
        // getSize into a Point; only the code id and this size are set on the slot.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        TTAdSplashCall call = new TTAdSplashCall();
        AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(model.getCodeId())
                    .setImageAcceptedSize(size.x, size.y)
                    .build();

        call.config(TTAdSdk.getAdManager().createAdNative(activity), adSlot, model);
        return call;

      } catch (Exception e){
        e.printStackTrace();
        return new TTAdSplashCall.ErrorCall(new Error(e.getMessage()));
      }
    }else {
      return new TTAdSplashCall.ErrorCall(new Error("没有合适的代码位"));
    }
  }

  @Override
  public AdFullscreenVideoCall loadFullscreenVideoAd(Activity activity, AdSlotModel model) {
    preInit(activity, model);
    if (model != null) {
      try {

        TTAdFullscreenVideoCall call = new TTAdFullscreenVideoCall();

        // Unlike the reward video request, this slot sets no ad count and uses a fixed orientation
        // instead of the model's.
        AdSlot adSlot = new AdSlot.Builder()
                      .setCodeId(model.getCodeId())
                      .setSupportDeepLink(true)
                      .setExpressViewAcceptedSize(500, 500)
                      .setOrientation(1)
                      .build();

        call.config(TTAdSdk.getAdManager().createAdNative(activity), adSlot, model);
        return call;
      }catch (Exception e){
        e.printStackTrace();
        return new TTAdFullscreenVideoCall.ErrorCall(new Error(e.getMessage()));
      }
    }else {
      return new TTAdFullscreenVideoCall.ErrorCall(new Error("没有合适的代码位"));
    }
  }

}
