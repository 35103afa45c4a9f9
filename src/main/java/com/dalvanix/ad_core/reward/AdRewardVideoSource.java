/*
 * A loaded reward video that can render itself and accepts the listener for playback and
 * reward-verification events.
 */
package com.dalvanix.ad_core.reward;

public interface AdRewardVideoSource extends AdRewardVideoRender {
    /**
     * 设置广告交互事件、回调监听
     * @param interactionListener 交互事件
     */
    AdRewardVideoSource setAdRewardVideoInteractionListener(AdRewardVideoInteractionListener interactionListener);
}
