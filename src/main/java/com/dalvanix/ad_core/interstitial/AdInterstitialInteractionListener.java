/*
 * Base listener whose methods all have empty bodies, so a subclass overrides only the interstitial
 * events it needs: click and show with event data, close, creative click, render success carrying
 * the renderable ad, and render failure.
 */
package com.dalvanix.ad_core.interstitial;

import java.util.Map;

/**
 * 广告交互事件监听
 */
public class AdInterstitialInteractionListener {

    /**
     * 对此广告的兴趣点击事件
     */
    public void onAdClicked(Map<String, String> eventData) {
        
    }

    /**
     * 广告点击后的界面被关闭时回调
     */
    public void onAdClose() {
        
    }

    /**
     * 广告被曝光时回调
     */
    public void onAdShow(Map<String, String> eventData) {
        
    }

    public void onAdCreativeClick() {
        
    }



    /**
     * 广告view已加载完成，可以进行广告view展示。
     * @param ad 插屏广告
     */
    public void onRenderSuccess(AdInterstitialRender ad) {
    }

    /**
     * 广告渲染失败
     */
    public void onRenderFail() {
    }
}
