package com.dalvanix.common.timer;

import android.os.CountDownTimer;

import com.dalvanix.common.adapter.InputCodeAdapter;

/**
 * Counts down on the main looper: every interval it reports the whole seconds left, at the end onTimeFinish.
 */
public class InputCodeTimer extends CountDownTimer {

    private InputCodeAdapter mAdapter;

    public InputCodeTimer(InputCodeAdapter adapter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mAdapter = adapter;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mAdapter != null) {
            mAdapter.onOverTimeTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (mAdapter != null) {
            mAdapter.onTimeFinish();
        }
    }
}
