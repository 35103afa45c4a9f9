/*
 * Text view that counts down from a set remaining time in one-second ticks and reports progress
 * through up to three listeners. start reads the stored value, so setRemainingTime must be called
 * first; start replaces any running timer, and cancel stops it. On each tick, a tick listener,
 * when one is set, takes over entirely. Otherwise the time is split into days, hours, minutes and
 * seconds and passed to the date listener, and it is written as text only when there is no date
 * listener.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountDownView extends AppCompatTextView {
    private CountDownTimer mCountDownTimer;
    private OnCountDownFinshListener onFinishListener;
    private OnCountDownTickListener onTickListener;
    private OnCountDownDateListener mOnCountDownDateListener;
    /**
     * Milliseconds to count down from; it is not reduced as the timer runs, so a later start
     * begins again from the full value.
     */
    private long remainingTime;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(OnCountDownFinshListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setOnTickListener(OnCountDownTickListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    public void setOnCountDownDateListener(OnCountDownDateListener onCountDownDateListener) {
        mOnCountDownDateListener = onCountDownDateListener;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void start() {
        // Zero or a negative time reports completion at once, including onDate(0,0,0,0), and no
        // timer is created. Any running timer is stopped first, so that restarting does not leave
        // two timers ticking.
        cancel();
        if (remainingTime <= 0) {
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
            if (mOnCountDownDateListener != null){
                mOnCountDownDateListener.onDate(0,0,0,0);
            }

            return;
        }
        // With a 1000 ms interval, onTick arrives about once a second with the milliseconds still
        // left.
        mCountDownTimer = new CountDownTimer(remainingTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // When a tick listener is set, time is not called, so the date listener gets no
                // values during the count.
                if (onTickListener != null) {
                    onTickListener.onTick(millisUntilFinished);
                } else {
                    String text = time(millisUntilFinished);
                    if (mOnCountDownDateListener == null) {//如果有日期监听，就不用重复处理文字了
                        setText(text);
                    }
                }
            }

            @Override
            public void onFinish() {
                // The date listener is not told of the end here; only the zero-time path above
                // sends onDate with zeros.
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        };

        mCountDownTimer.start();
    }

    /**
     * Splits the milliseconds by repeated division and subtraction. For example, 90061000 ms gives
     * 1 day, 1 hour, 1 minute and 1 second and is formatted with all four units. Leading zero
     * units are dropped, so 61000 ms shows only minutes and seconds.
     */
    private String time(long millisUntilFinished) {
        long dayI = millisUntilFinished / (24 * 60 * 60 * 1000);
        millisUntilFinished -= dayI * (24 * 60 * 60 * 1000);
        long hourI = millisUntilFinished / (60 * 60 * 1000);
        millisUntilFinished -= hourI * (60 * 60 * 1000);
        long minuteI = millisUntilFinished / (60 * 1000);
        millisUntilFinished -= minuteI * (60 * 1000);
        // Milliseconds below a whole second are truncated, so 1999 ms shows as 1 second.
        long second = millisUntilFinished / 1000;
        String text;
        if (dayI > 0) {
            text = String.format("%02d天%02d时%02d分%02d秒", dayI, hourI, minuteI, second);
        } else if (hourI > 0){
            text = String.format("%02d时%02d分%02d秒", hourI, minuteI, second);
        }else {
            text = String.format("%02d分%02d秒", minuteI, second);
        }

        // The date listener is called from here as a side effect of building the text.
        if (mOnCountDownDateListener != null) {
            mOnCountDownDateListener.onDate(dayI, hourI, minuteI, second);
        }

        return text;
    }


    /**
     * Does nothing when no timer exists. Clearing the field means a later cancel or start does not
     * touch the old timer again.
     */
    public void cancel() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public interface OnCountDownFinshListener {
        public void onFinish();
    }

    public interface OnCountDownTickListener {
        public void onTick(long millisUntilFinished);
    }

    public interface OnCountDownDateListener {
        public void onDate(long dayI, long hourI, long minuteI, long second);
    }

}
