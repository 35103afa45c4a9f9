/*
 * A centred popup offering a reward video. Tapping the watch row sends videoOrderRequest, and only
 * on success shows a loading popup and loads a reward video for the "calibration" placement
 * through IuleAdService. When the ad closes, the loading popup is hidden, the confirm listener
 * fires and the popup dismisses. Every load or render error goes to onVideoError, which hides the
 * loading popup through the handler and shows a toast. The handler is created in onCreate and its
 * pending work is cleared on dismiss. mContext must be an Activity because it is cast to one for
 * loading and rendering.
 */
package com.dalvanix.lhm.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class VideoCalibrationPopup extends CenterPopupView {

    private Context mContext;
    /**
     * Created in onCreate, so it is tied to the looper of the thread that builds the popup. It
     * stays null before then.
     */
    private Handler handler = null;
    private OnConfirmListener mListener;
    private LoadingPopupView loadingPopupView;

    /**
     * Hides the loading popup only if it exists and is still showing, so running it after several
     * errors does no harm.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingPopupView != null && loadingPopupView.isShow()) {
                loadingPopupView.dismiss();
            }
        }
    };

    public void setConfirmListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    public VideoCalibrationPopup(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_video_calibration;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        handler = new Handler();

        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.ll_watch_video).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Api.getInstance().getApiService().videoOrderRequest()
                        .compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                            @Override
                            public boolean onFailed(Throwable e) {
                                // A failed order request shows nothing and loads no ad.
                                return false;
                            }

                            @Override
                            public void onSuccess(BaseHttpRespData data) {
                                loadingPopupView = new LoadingPopupView(mContext);
                                // The loading popup can be closed by an outside touch or back
                                // press. This is the only way it goes away if a loaded ad source
                                // comes back null.
                                new XPopup.Builder(mContext)
                                        .dismissOnTouchOutside(true)
                                        .dismissOnBackPressed(true)
                                        .asCustom(loadingPopupView)
                                        .show();
                                loadTtadRewardVideo();
                            }
                        });
            }
        });
    }

    private void loadTtadRewardVideo() {
        // Besides reporting the error, an error whose text is the "no ad data for the given id"
        // message triggers a fresh ad config request.
        AdRewardVideoCall rewardVideoCall = IuleAdService.getInstance().loadRewardVideo((Activity)mContext, "calibration", AdConst.TTAD, new Function1() {
            @Override
            public void invoke(final Object error) {
                onVideoError();
                if(error!=null && "没找到指定id的广告数据".equals(error.toString())){
                    ApiRequestUtil.getInstance().getAdConfigRequest();
                }
            }
        });
        // A null call means no ad could be set up, which is treated like a load error.
        if(rewardVideoCall != null){
            rewardVideoCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(final AdRewardVideoSource source) {
                    // A null source does nothing, so the loading popup stays up until the user
                    // closes it.
                    if(source!=null){
                        source.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                            @Override
                            public void onAdClose() {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                onRewardVideoClose();
                            }

                            @Override
                            public void onVideoError() {
                                VideoCalibrationPopup.this.onVideoError();
                            }

                            // The reward result is ignored, so closing the ad confirms the
                            // listener whether or not the reward was verified.
                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {

                            }
                        }).render((Activity) mContext);
                    }
                }
            }).onAdError(new Function1<Error>() {
                @Override
                public void invoke(Error adError) {
                    onVideoError();
                }
            }).load();
        }else{
            onVideoError();
        }
    }

    private void onVideoError() {
        // The background thread only enqueues progressRunnable on the handler, so the loading
        // popup is hidden on the handler's thread. The toast is shown directly on the calling
        // thread.
        new Thread() {
            @Override
            public void run() {
                handler.post(progressRunnable);
            }
        }.start();
        Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirming before dismissing lets the listener act while the popup is still attached.
     */
    private void onRewardVideoClose() {
        if (mListener != null) {
            mListener.onConfirm();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        if (handler != null) {
            // Removing every callback drops a pending progressRunnable, so it can't run after the
            // popup is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }
}
