/*
 * Wraps a SwipeRefreshLayout and applies a fixed look in the constructor, so get returns an
 * already configured view.
 */
package com.dalvanix.lhm.util;

import android.graphics.Color;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefresLayoutConfig {

    private SwipeRefreshLayout mSwipeRefreshLayout;


    public SwipeRefresLayoutConfig(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        initConfig();
    }

    private void initConfig() {
        //如下是整个配置方法
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, 250);//设置刷新小圆圈出现在的高度
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#5BC0DE"));//设置进度条颜色
    }


    public SwipeRefreshLayout get() {
        return mSwipeRefreshLayout;
    }

}
