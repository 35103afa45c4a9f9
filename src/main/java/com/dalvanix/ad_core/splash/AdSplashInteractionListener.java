package com.dalvanix.ad_core.splash;

import android.view.View;

import java.util.Map;

/**
 * 广告交互事件监听
 */
public class AdSplashInteractionListener {

    /**
     * 广告被曝光时回调
     */
    public void onAdShow(View view, int type, Map<String, Object> extra) {
    }

    /**
     * 对此广告的兴趣点击事件
     */
    public void onAdClicked(View view, int type, Map<String, Object> extra) {
    }

    /**
     * 用户点击跳过时回调
     */
    public void onAdSkip() {
    }

    /**
     * 广告倒计时结束时回调
     */
    public void onAdTimeOver() {
    }
}
