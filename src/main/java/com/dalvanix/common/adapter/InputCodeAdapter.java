package com.dalvanix.common.adapter;

/**
 * Callback of InputCodeTimer.
 */
public interface InputCodeAdapter {

    /**
     * @param overTime whole seconds left
     */
    void onOverTimeTick(int overTime);

    void onTimeFinish();
}
