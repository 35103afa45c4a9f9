/*
 * ViewPager that ignores swipes until setScroll(true) is called; while disabled, it neither
 * intercepts touches from children nor uses them to page.
 */
package com.dalvanix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 功能描述:实现ViewPager不能滑动
 */
public class NoScrollViewPager extends ViewPager {

    private boolean isScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            // Returning false lets child views keep receiving the touch.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            // Returning true consumes the event without paging, so it does not fall through to
            // parent views.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

}
