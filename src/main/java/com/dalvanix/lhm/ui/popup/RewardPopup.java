/*
 * Shows the sign-in reward popup, with the coins gained, a button to double them by watching a
 * reward video, an express ad and a close icon that a timer hides and then shows again. The double
 * button calls videoOrderRequest. On success it shows a loading popup and loads the reward video.
 * When the video closes, doubleSignRequest runs, and its result is posted through handler to
 * redraw the popup in the doubled state. The fields uCoin, multiple and signType are shared
 * between bindData, the network callbacks and runnable. dismiss clears the ad views, pending
 * handler posts and the coin sound.
 */
package com.dalvanix.lhm.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.express.AdExpressInteractionListener;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.response.DoubleSignResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements InputCodeAdapter so that mTimer can call back onOverTimeTick and onTimeFinish, which
 * switch the close icon's visibility.
 */
public class RewardPopup extends PositionPopupView implements InputCodeAdapter {
    private Context mContext;
    // 是否翻倍 1-已翻倍 2-补签 其他-未翻倍
    private int signType;
    // 红包金额
    private long uCoin;
    // 所有的 金额
    private long totalUcoin;

    /**
     * The multiplier text in the doubled title. It comes from the constructor, becomes "1" in
     * bindData when empty, and is replaced by the title of a successful double-sign response.
     */
    private String multiple;
    private FrameLayout adFrameLayout;
    private TextView titleTextView, coinTextView, doubleTextView, tipsTextView;
    private ImageView closeImageView;
    private OnConfirmListener mListener;
    private LoadingPopupView loadingPopupView;
    private InputCodeTimer mTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Stays null until onCreate creates it, so posts from the worker threads in onVideoError and
     * onRewardVideoClose run on the looper of the thread that ran onCreate.
     */
    private Handler handler = null;
    /**
     * Posted by onVideoError and by nothing else. The null and isShow checks make it do nothing
     * when no loading popup is on screen.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingPopupView != null && loadingPopupView.isShow())
                loadingPopupView.dismiss();
        }
    };

    /**
     * Switches the popup to the doubled state, using the uCoin and multiple values set by
     * onRewardVideoClose. It mirrors the signType == 1 branch of bindData. Any exception is
     * swallowed and the popup stays as it was.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                coinTextView.setText("+" + uCoin);
                String tvContent = "<font color='#333333'>翻倍成功：</font><font color='#FF654D'>" + multiple + "倍</font><font color='#333333'>!</font>";
                titleTextView.setText(Html.fromHtml(tvContent));
                String desc = "<font color='#333333'>当前金币： </font><font color='#FF654D'>" + (totalUcoin + uCoin) + "</font>";
                doubleTextView.setText(Html.fromHtml(desc));
                doubleTextView.setBackground(null);
                doubleTextView.setEnabled(false);
                tipsTextView.setVisibility(View.GONE);
                signType = 1;
            } catch (Exception e) {
            }
        }
    };

    /**
     * The listener fires only after a successful double-sign response with non-null data, before
     * the coin and multiple fields are overwritten.
     */
    public void setConfirmListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    /**
     * multiple may be null or empty here; bindData replaces it with "1".
     */
    public RewardPopup(Context context, int signType, long totalUcoin, long uCoin, String multiple) {
        super(context);
        this.mContext = context;

        this.signType = signType;
        this.uCoin = uCoin;
        this.totalUcoin = totalUcoin;
        this.multiple = multiple;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        handler = new Handler();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float density = metrics.density;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        lp.gravity = Gravity.CENTER;
        int screenWidth = metrics.widthPixels;
        // Content width is 80% of the screen in pixels; for example, 1080 px wide gives 864 px.
        lp.width = (int) (screenWidth * 0.8);
        getPopupContentView().setLayoutParams(lp);

        adFrameLayout = findViewById(R.id.frame_popup_reward);

        titleTextView = findViewById(R.id.tv_title_popup_reward);
        coinTextView = findViewById(R.id.tv_coin_popup_reward);
        doubleTextView = findViewById(R.id.tv_double_popup_reward);
        tipsTextView = findViewById(R.id.tv_tips_popup_reward);
        closeImageView = findViewById(R.id.iv_close);

        // The timer gets this popup as its adapter, with the values 3000 and 1000. Its tick
        // callback hides the close icon and its finish callback shows it.
        mTimer = new InputCodeTimer(this, 3000, 1000);
        mTimer.start();

        //广告区域的尺寸
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adFrameLayout.getLayoutParams();
        // The ad height keeps a 275:375 ratio to the popup width in dp. For example, 1080 px at
        // density 3 is 360 dp; times 0.8 gives 288 dp; times 275/375 gives 211.2, which becomes
        // 211 dp before being converted back to pixels.
        adLayoutParams.height = DPUtil.dip2px(mContext, (int) ((screenWidth / density) * 0.8 * 275.0f / 375.0f));
        adFrameLayout.setLayoutParams(adLayoutParams);

        // The express ad gets the popup width in dp (288 in the example above), matching the
        // content width set earlier.
        this.loadInformation((int) ((screenWidth / density) * 0.8));
        this.bindData();
        this.bindClick();

        // If the coin sound fails, the error is only printed and the popup still works.
        try{
            mediaPlayer = MediaPlayer.create(mContext, R.raw.gold_coin);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the texts according to signType. Only signType 1 disables the double button; for other
     * values the button keeps the click handler from bindClick.
     */
    private void bindData() {
        if (TextUtils.isEmpty(multiple))
            multiple = "1";

        // Already doubled: the button becomes a plain "current coins" line. With totalUcoin 500
        // and uCoin 100 it shows "+100" and 600.
        if (signType == 1) {
            String tvContent = "<font color='#333333'>翻倍成功：</font><font color='#FF654D'>" + multiple + "倍</font><font color='#333333'>!</font>";
            titleTextView.setText(Html.fromHtml(tvContent));
            String desc = "<font color='#333333'>当前金币： </font><font color='#FF654D'>" + (totalUcoin + uCoin) + "</font>";
            doubleTextView.setText(Html.fromHtml(desc));
            doubleTextView.setBackground(null);
            doubleTextView.setEnabled(false);
            coinTextView.setText("+" + uCoin);
            tipsTextView.setVisibility(View.GONE);
        } else if (signType == 2) {
            doubleTextView.setText("确定");
            doubleTextView.setTextColor(Color.parseColor("#FFFFFF"));
            titleTextView.setText("补签成功");
            coinTextView.setText("+" + uCoin);
            tipsTextView.setVisibility(View.GONE);
        } else {
            doubleTextView.setText("立即翻倍");
            doubleTextView.setTextColor(Color.parseColor("#FFFFFF"));
            titleTextView.setText("签到奖励");
            coinTextView.setText("+" + uCoin);
        }
    }

    private void bindClick() {
        // Each click first calls videoOrderRequest; the video flow starts only in onSuccess.
        doubleTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                //开启loading
                //请求加载广告
                Api.getInstance()
                        .getApiService()
                        .videoOrderRequest()
                        .compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                            @Override
                            public void onSuccess(BaseHttpRespData respData) {
                                // A new loading popup replaces the field on each successful order,
                                // so progressRunnable and onAdClose only dismiss the latest one.
                                loadingPopupView = new LoadingPopupView(mContext);
                                new XPopup.Builder(mContext).dismissOnTouchOutside(true).dismissOnBackPressed(true)
                                        .asCustom(loadingPopupView)
                                        .show();
                                loadTtadRewardVideo();
                            }

                            @Override
                            public boolean onFailed(Throwable t) {
                                return false;
                            }
                        });
            }
        });

        closeImageView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Goes through the overridden dismiss, so ads, pending posts and the media player
                // are cleaned up.
                dismiss();
            }
        });
    }

    private void loadInformation(final int screenWidthDp) {
        // Loads the "sign_dialog" express ad, width in dp. If no call is returned, the ad frame
        // keeps its layout size with no ad inside.
        AdExpressCall call = IuleAdService.getInstance().loadExpressAd((Activity) mContext, "sign_dialog", AdConst.TTAD, screenWidthDp);
        if (call == null)
            return;
        call.onAdLoad(new Function1<List<AdExpressSource>>() {
            @Override
            public void invoke(List<AdExpressSource> value) {
                // Only the first returned source is rendered; an empty or null list leaves the
                // frame as it is.
                if (value != null && value.size() > 0) {
                    value.get(0)
                            .setSlideIntervalTime(3000)
                            .setAdInteractionListener(new AdExpressInteractionListener() {
                                @Override
                                public void onAdShow(View adView, int type, Map<String, Object> object) {
                                }

                                @Override
                                public void onAdClicked(View adView, int type, Map<String, Object> object) {
                                }

                                @Override
                                public void onRenderSuccess(View adView, float width, float height) {
                                    try {
                                        // Clears any earlier ad view before adding the rendered
                                        // one, so the frame holds at most one ad view.
                                        adFrameLayout.removeAllViews();
                                        adFrameLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                        adFrameLayout.addView(adView);
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
                                        params.gravity = Gravity.CENTER_HORIZONTAL;
                                        adView.setLayoutParams(params);
                                        adFrameLayout.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .onDestroy(new Function1<View>() {
                                @Override
                                public void invoke(View value) {
                                    // Detaches the ad view from whatever parent holds it when the
                                    // ad is destroyed; a view with no parent is left alone.
                                    if (value != null && value.getParent() != null) {
                                        ((ViewGroup) value.getParent()).removeView(value);
                                    }
                                }
                            })
                            .render();
                }
            }
        }).load();
    }

    private void loadTtadRewardVideo() {
        AdRewardVideoCall call = IuleAdService.getInstance()
                .loadRewardVideo((Activity) mContext, "sign_double", AdConst.TTAD, new Function1() {
                    @Override
                    public void invoke(Object value) {
                        onVideoError();
                        if (value != null) {
                            // When the error text says no ad data was found for the given id, the
                            // ad config is requested again, so a later attempt can use fresh slot
                            // data.
                            if ("没找到指定id的广告数据".equals(value.toString())) {
                                ApiRequestUtil.getInstance().getAdConfigRequest();
                            }
                        }
                    }
                });
        if (call != null) {
            // Only a non-null source gets the listener and is rendered; a null source does
            // nothing, and the loading popup stays until dismissed.
            call.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource value) {
                    if (value != null) {
                        value.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                            @Override
                            public void onVideoError() {
                                RewardPopup.this.onVideoError();
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                            }

                            @Override
                            public void onAdClose() {
                                //加载还没结束的时候，强制关闭loading
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                // The double-sign request is sent whenever the video closes;
                                // onRewardVerify ignores its arguments, so the result does not
                                // depend on them.
                                onRewardVideoClose();
                            }
                        }).render((Activity) mContext);
                    }
                }
            }).onAdError(new Function1<Error>() {
                // A load error takes the same path as a render error: close the loading popup and
                // show the failure toast.
                @Override
                public void invoke(Error value) {
                    onVideoError();
                }
            }).load();
        } else {
            // No call is returned, so the failure is reported at once.
            onVideoError();
        }
    }

    private void onVideoError() {
        // Posts progressRunnable from a short-lived thread, so the dismissal runs later on the
        // handler's looper, not inside this call.
        new Thread() {
            @Override
            public void run() {
                handler.post(progressRunnable);
            }
        }.start();
        // The toast reads "video failed to load" and is shown for each error callback that reaches
        // here.
        Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
    }

    //视频 关闭事件
    private void onRewardVideoClose() {
        // The request body is fixed to type 0.
        Map<String, Object> paramsClass = new HashMap<>();
        paramsClass.put("type", 0);

        Api.getInstance()
                .getApiService()
                .doubleSignRequest(paramsClass)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<DoubleSignResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<DoubleSignResponse> doubleSignResponse) {
                        // A response with null data changes nothing: no listener call, no field
                        // update, no redraw.
                        if (doubleSignResponse.getData() != null) {
                            if (mListener != null)
                                mListener.onConfirm();
                            // uCoin now holds getTotalCoin(), and runnable shows it both as the
                            // "+" value and added to totalUcoin.
                            uCoin = doubleSignResponse.getData().getTotalCoin();
                            multiple = doubleSignResponse.getData().getTitle();

                            // The UI update is posted through handler, so it runs on the handler's
                            // looper; dismiss drops it if it has not run yet.
                            new Thread() {
                                @Override
                                public void run() {
                                    handler.post(runnable);
                                }
                            }.start();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                });
    }

    @Override
    public void dismiss() {
        // 如果有广告存在就去移除
        if (adFrameLayout != null) {
            adFrameLayout.removeAllViews();
        }

        // Removes every pending post, including runnable and progressRunnable, so none runs
        // against a dismissed popup.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Releases the coin sound and nulls it, so a second dismiss skips the release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_reward;
    }

    @Override
    public void onOverTimeTick(int seconds) {
        // Each tick keeps the close icon invisible but still taking up layout space.
        closeImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTimeFinish() {
        // The close icon appears only after the timer finishes.
        closeImageView.setVisibility(View.VISIBLE);
    }
}
