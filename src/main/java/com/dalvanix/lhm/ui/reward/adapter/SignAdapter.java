/*
 * Host callbacks for sign task rows and countdowns: item clicks, ticks, countdown end, user info
 * refresh.
 */
package com.dalvanix.lhm.ui.reward.adapter;

import com.dalvanix.lhm.bean.response.SignTaskInfoResponse;

public interface SignAdapter {
    void onTaskItemClick(SignTaskInfoResponse signTaskInfoResponse);

    void onTimeFinish();

    void onOverTimeTick(String hour, String minute, String second);

    void refreshUserInfo();
}
