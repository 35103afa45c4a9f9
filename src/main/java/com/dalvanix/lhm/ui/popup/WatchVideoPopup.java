/*
 * Shows a centered dialog asking the user to watch a reward video before submitting an
 * application, then reports back through an OnConfirmListener once the video is closed. onCreate
 * sets the title, body and button texts and wires the close icon and the action row, and the
 * action row starts loadTtadVideo. loadTtadVideo shows a loading popup and asks the ad service for
 * a reward video. On load it attaches interaction callbacks and renders the ad. The loading popup
 * is shared state: the failure callback, onAdError and onVideoError each dismiss it and show a
 * failure toast, and onAdClose dismisses it before confirming.
 */
package com.dalvanix.lhm.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Map;

public class WatchVideoPopup extends CenterPopupView {
    /**
     * Called from onAdClose, so it fires only after a loaded video has been closed; it stays null
     * unless setConfirmListener is called before then.
     */
    private OnConfirmListener mConfirmListener;
    /**
     * loadTtadVideo casts this to Activity for both loading and rendering the ad, so the popup
     * must be built with an Activity context.
     */
    private Context mContext;

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public WatchVideoPopup(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon dismisses only when ClickUtil.notFastClick() returns true.
                if (ClickUtil.notFastClick()) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.iv_video_popup_nperson).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_title_popup_nperson)).setText("观看视频后提交申请");
        ((TextView) findViewById(R.id.tv_content_popup_nperson)).setText("本商品价值较高，为保证用户真实性，观看视频后方可提交申请");
        ((TextView) findViewById(R.id.tv_back_popup_nperson)).setText("观看后申请成功");
        findViewById(R.id.ll_back_popup_nperson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.notFastClick()) {
                    // Only taps that pass ClickUtil.notFastClick() start a load, and each load
                    // creates its own loading popup.
                    loadTtadVideo();
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_nperson;
    }
    private void loadTtadVideo(){
        // Local, but captured by every callback below. Each callback dismisses it only if it is
        // still showing, so the first one to run closes it and later ones leave it alone.
        LoadingPopupView loadingPopupView = new LoadingPopupView(mContext);
        new XPopup.Builder(mContext)
                .asCustom(loadingPopupView)
                .show();
        // "goods_task" and AdConst.TTAD are passed to the service to pick the ad. The callback
        // passed here dismisses the loading popup and always shows the failure toast. When its
        // argument reads as the no-ad-data-for-this-id message, it also requests the ad config
        // again.
        AdRewardVideoCall adRewardVideoCall = IuleAdService.getInstance().loadRewardVideo((Activity)mContext, "goods_task", AdConst.TTAD, new Function1() {
            @Override
            public void invoke(Object o) {
                if (loadingPopupView != null && loadingPopupView.isShow()) {
                    loadingPopupView.dismiss();
                }
                if (o!=null&&"没找到指定id的广告数据".equals(o.toString())){
                    ApiRequestUtil.getInstance().getAdConfigRequest();
                }
                Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        // When loadRewardVideo returns null, no load is started from here and none of the
        // callbacks below are registered.
        if (adRewardVideoCall!=null){
            adRewardVideoCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource adRewardVideoSource) {
                    if (adRewardVideoSource!=null){
                        // onRewardVerify is left empty, so confirmation depends only on onAdClose
                        // and not on the reward being verified.
                        adRewardVideoSource.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            }
                            @Override
                            public void onAdClose() {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                // Closing the video counts as completion: the caller's confirm
                                // action runs here, and nothing in this path dismisses the popup
                                // itself.
                                if (mConfirmListener != null) {
                                    mConfirmListener.onConfirm();
                                }
                            }
                            @Override
                            public void onVideoError() {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onAdShow(Map<String, String> map) {
                                super.onAdShow(map);
                            }

                            @Override
                            public void onAdVideoClick(Map<String, String> map) {
                                super.onAdVideoClick(map);
                            }
                        }).render((Activity) mContext);
                    }
                }
            }).onAdError(new Function1<Error>() {
                // Handles errors from the load started by load(). Like the other failure paths, it
                // closes the loading popup if it is showing and shows the failure toast.
                @Override
                public void invoke(Error error) {
                    if (loadingPopupView!=null&&loadingPopupView.isShow()){
                        loadingPopupView.dismiss();
                    }
                    Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                }
            }).load();
        }
    }
}
