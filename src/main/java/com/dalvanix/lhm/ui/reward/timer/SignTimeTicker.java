/*
 * Counts down and reports the remaining time to a SignAdapter as two-digit hour, minute and second
 * strings, then calls onTimeFinish at the end. Each tick's remaining whole seconds pass through a
 * main-looper Handler, so tick runs on the main thread.
 */
package com.dalvanix.lhm.ui.reward.timer;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvanix.lhm.ui.reward.adapter.SignAdapter;

import java.text.DecimalFormat;

public class SignTimeTicker extends CountDownTimer {

    SignAdapter adapter;
    public SignTimeTicker(SignAdapter adapter,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
       this.adapter = adapter;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            tick(msg.arg1);
            return false;
        }
    });

    void tick(int s){
        // Example: 90061 s gives second 1, min 1 and h 25 % 24 = 1, reported as 01, 01, 01.
        int second = Math.round(s % 60);
        int min = Math.round((s / 60) % 60);
        int h = Math.round((s / 3600) % 24);
        adapter.onOverTimeTick(formater.format(h),formater.format(min),formater.format(second));
    }

    DecimalFormat formater = new DecimalFormat("00");
    @Override
    public void onTick(long l) {
        Message msg = new Message();
        msg.arg1 =(int) (l/1000);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
    adapter.onTimeFinish();
    }
}
