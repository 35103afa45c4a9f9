package com.dalvanix.ad_core.banner;

import android.view.View;

import java.util.Map;

/**
 * 广告交互事件监听
 */
public class AdBannerInteractionListener {

    /**
     * 对此广告的兴趣点击事件
     */
    public void onAdClicked(View view, int type, Map<String, String> event) {
        
    }

    /**
     * 广告点击后的界面被关闭时回调
     */
    public void onAdClose(View view, int value) {
        
    }

    /**
     * 广告被曝光时回调
     */
    public void onAdShow(View view, int type, Map<String, String> event) {
        
    }


    /**
     * 广告view已加载完成，可以进行广告view展示。
     * @param view  广告View
     * @param width 建议的广告View宽度
     * @param height 建议的广告View高度
     */
    public void onRenderSuccess(View view, float width, float height) {
    }

    /**
     * 广告渲染失败
     * @param view 广告View
     * @param msg 错误信息
     * @param code 错误代码
     */
    public void onRenderFail(View view, String msg, int code) {
    }
}
