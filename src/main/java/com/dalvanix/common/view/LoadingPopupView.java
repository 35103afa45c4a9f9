/*
 * Shows a centred loading popup whose icon spins without end and which closes itself when a
 * countdown ends. initPopupContent starts both the rotation and an InputCodeTimer. The timer
 * reports back through the InputCodeAdapter callbacks, and onTimeFinish dismisses the popup.
 * Detaching cancels the spin and attaching restarts it, while dismiss cancels any running timer
 * first.
 */
package com.dalvanix.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dalvanix.common.R;
import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.timer.InputCodeTimer;
import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView implements InputCodeAdapter {

    private boolean showCheck = false;
    /**
     * Countdown length in milliseconds, 5000 by default; it is read only in initPopupContent, so
     * setTotalTime must be called before the content is built.
     */
    private long totalTime = 5 * 1000;
    private InputCodeTimer timer;
    private ObjectAnimator objectAnimator;

    public LoadingPopupView(Context context) {
        super(context);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    protected int getImplLayoutId() {
        // setShowCheck only takes effect if it is called before this layout is inflated.
        return showCheck ? R.layout.base_check_loading : R.layout.base_common_loading;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        ImageView ivLoading = findViewById(R.id.iv);
        // With a single target value the icon turns from its current angle to 360 degrees; 1500 ms
        // per turn, endless repeats (-1) and linear timing give a steady 240 degrees per second.
        objectAnimator = ObjectAnimator.ofFloat(ivLoading, "rotation", 360f);
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();// 开始旋转
        // Ticks every 1000 ms; with the default 5000 ms the popup dismisses itself after five
        // seconds.
        timer = new InputCodeTimer(this, totalTime, 1000);
        timer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (objectAnimator != null && !objectAnimator.isStarted()) {
            objectAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onOverTimeTick(int overTime) {

    }

    @Override
    public void onTimeFinish() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }
}
