package com.dalvanix.ad_core.reward;

import java.util.Map;

/**
 * 广告交互事件监听
 */
public abstract class AdRewardVideoInteractionListener {

    /**
     * 视频播放完毕时回调
     */
    public void onVideoComplete() {
    }

    /**
     * 视频异常时回调
     */
    public void onVideoError() {
    }

    /**
     * 广告被曝光时回调
     */
    public void onAdShow(Map<String, String> eventData) {
    }

    /**
     * 广告点击后的界面被关闭时回调
     */
    public void onAdClose() {
    }

    /**
     * 对此广告的兴趣点击事件
     */
    public void onAdVideoClick(Map<String, String> eventData) {
    }

    /**
     * 激励验证是否成功
     *
     * @param verify  激励是否有效。如果verify为false, 不能给用户发放奖励
     * @param amount  奖励数量
     * @param adPositionNo 广告位noid
     */
    public abstract void onRewardVerify(boolean verify, int amount, String adPositionNo);

    /**
     * 激励视频跳过时回调
     */
    public void onSkippedVideo() {
        
    }
}
