/*
 * Wraps the ByteDance banner express loader in the BaseAdBannerCall contract. config stores the
 * loader, slot and model; load then requests banners and wraps each returned TTNativeExpressAd in
 * a TTAdBannerSource. Each source forwards render, slide interval and interaction events, adding
 * analytics maps built from the model. The call owns the sources it delivers: a new load result or
 * destroy releases the previous ones, and results arriving after destroy are released without
 * reaching onLoadCallback. ErrorCall reports a preset error when run is called.
 */
package com.dalvanix.ttad;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dalvanix.ad_core.banner.AdBannerInteractionListener;
import com.dalvanix.ad_core.banner.AdBannerRender;
import com.dalvanix.ad_core.banner.AdBannerSource;
import com.dalvanix.ad_core.banner.BaseAdBannerCall;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.base.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdBannerCall extends BaseAdBannerCall {
  private TTAdNative mNative;

  /**
   * Set by destroy so that a load result arriving afterwards is discarded.
   */
  private boolean mIsCallDestroyed;

  private List<AdBannerSource> mSources;

  private AdSlot adSlot;
  private AdSlotModel adSlotModel;

  @Override
  public void destroy() {
    super.destroy();
    mIsCallDestroyed = true;
    destroyAllAdSources();
  }

  private void destroyAllAdSources() {
    if (mSources == null) { return; }
    for (AdBannerSource ad : mSources) {
        ad.destroy();
    }
    mSources = null;
  }

  /**
   * load dereferences mNative without a check, so config must be called first.
   */
  public void config(
      TTAdNative ttAdNative,
      AdSlot adSlot, AdSlotModel model) {

    mNative = ttAdNative;
    this.adSlot = adSlot;
    this.adSlotModel = model;
  }

  @Override
  public void load() {
    mNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        didAdError(new Error(message));
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
          // A null or empty result still goes through didAdLoad as an empty list, so the load
          // callback fires rather than the error callback.
          if (ads == null || ads.size() == 0) {
              didAdLoad(new ArrayList<AdBannerSource>());
              return;
          }

          List<AdBannerSource> sources = new ArrayList<>();
          for (TTNativeExpressAd ad : ads) {
              sources.add(new TTAdBannerSource(ad, adSlotModel));
          }
          didAdLoad(sources);
      }
    });
  }

  public void didAdLoad(List<AdBannerSource> ads) {
    // Releases the sources from any earlier load before taking ownership of the new list.
    destroyAllAdSources();
    mSources = ads;
    // If destroy already ran, the fresh sources are freed at once and no callback fires.
    if (mIsCallDestroyed) {
      destroyAllAdSources();
      return;
    }

    if (onLoadCallback != null) {
      onLoadCallback.invoke(ads);
    }
  }

  public void didAdError(Error error) {
    if (onErrorCallback != null) {
      onErrorCallback.invoke(error);
    }
  }



  public static  class TTAdBannerSource implements AdBannerSource, AdBannerRender{
    private TTNativeExpressAd ad;
    /**
     * Set by destroy and cleared by render; while it is set, the SDK events below only hand the
     * view to mOnDestroyCallback.
     */
    private boolean mIsDestroy;

    private  AdSlotModel adSlotModel;

    public TTAdBannerSource(TTNativeExpressAd ad, AdSlotModel model) {
      this.ad = ad;
      this.adSlotModel = model;
    }

    @Override
    public void render() {
      this.mIsDestroy = false;
      if (ad != null) {
        ad.render();
      }
    }

    @Override
    public AdBannerSource setSliderIntervalTime(int time) {
      if (ad != null) {
        ad.setSlideIntervalTime(time);
      }
      return this;
    }

    @Override
    public AdBannerSource setInteractionListener(AdBannerInteractionListener listener) {
      if (ad != null) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
            if (listener != null) {
              // content2 joins platform and code id with no separator, e.g. platform "tt" and code
              // id "123" give "tt123", and eventId appends _click to the ad type.
              Map events = new HashMap<>();
              events.put("content1","SDK");
              events.put("content2",adSlotModel.getPlatform() + adSlotModel.getCodeId());
              events.put("content3",adSlotModel.getAdScene());
              events.put("eventId",adSlotModel.getAdType() + "_click");
              listener.onAdClicked(view, type, events);
            }
          }

          @Override
          public void onAdShow(View view, int type) {
            // a destroyed source hands its view back instead of reporting
            if (mIsDestroy) {
              if (mOnDestroyCallback != null) {
                mOnDestroyCallback.invoke(view);
              }
              return;
            }
            if (listener != null) {
              Map events = new HashMap<>();
              events.put("content1","SDK");
              events.put("content2",adSlotModel.getPlatform() + adSlotModel.getCodeId());
              events.put("content3",adSlotModel.getAdScene());
              events.put("eventId",adSlotModel.getAdType() + "_show");
              listener.onAdShow(view, type, events);
            }
          }

          @Override
          public void onRenderFail(View view, String s, int i) {
            if (mIsDestroy) {
              if (mOnDestroyCallback != null) {
                mOnDestroyCallback.invoke(view);
              }
              return;
            }
            if (listener != null) {
              listener.onRenderFail(view, s, i);
            }
          }

          @Override
          public void onRenderSuccess(View view, float v, float v1) {
            if (mIsDestroy) {
              if (mOnDestroyCallback != null) {
                mOnDestroyCallback.invoke(view);
              }
              return;
            }
            if (listener != null) {
              listener.onRenderSuccess(view, v, v1);
            }
          }
        });
      }
      return this;
    }

    /**
     * Receives the view when the SDK reports show or render results for a source that was already
     * destroyed.
     */
    private Function1<View> mOnDestroyCallback;
    @Override
    public AdBannerRender onDestroy(Function1<View> callback) {
      mOnDestroyCallback = callback;
      return this;
    }

    @Override
    public void destroy() {
      mIsDestroy = true;
      if (ad != null) {
        ad.destroy();
      }
      // Dropping the reference turns later render, setSliderIntervalTime and
      // setInteractionListener calls into no-ops.
      ad = null;
    }
  }


  /**
   * Returned by the service when a request cannot be built; load does nothing, and the error
   * reaches onErrorCallback only when run is invoked.
   */
  public static class ErrorCall extends BaseAdBannerCall implements Runnable{


    private Error mError;

    public ErrorCall(Error error) {
      this.mError = error;
    }

    @Override
    public void load() {
    }

    @Override
    public void run() {
      if (onErrorCallback != null) {
        onErrorCallback.invoke(mError);
      }
    }
  }
}
