/*
 * Binds each SignTaskInfoResponse into a sign-task row and decides what a tap on that row does.
 * convert styles the row from tag and status, starts a countdown for status -2, and wires a click
 * that either claims the reward through the API (status 0) or hands the task to the SignAdapter
 * host. A successful claim plays a coin sound, shows a centred reward toast and asks the host to
 * refresh user info. Countdown timers collect in timerList until cancleTimer stops them, and the
 * Callback0 from setRefreshCall runs whenever one of them finishes.
 */
package com.dalvanix.lhm.ui.reward.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.SignTaskInfoResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class SignTaskAdapter extends BaseDelegateAdapter<SignTaskInfoResponse> {
    /**
     * Host told about non-claim taps and successful claims; when null those calls are skipped.
     */
    private SignAdapter mAdapter;
    /**
     * One loading popup reused across claims; a new one is built only when none is showing.
     */
    private LoadingPopupView loadingPopupView;
    /**
     * Kept so the previous coin sound can be released before the next one is created.
     */
    private MediaPlayer mediaPlayer;
    private Callback0 callback;
    /**
     * Every CountDownTimer started by setTimeTicker, so cancleTimer can stop them all.
     */
    private List<CountDownTimer> timerList = new ArrayList<>();

    public SignTaskAdapter(LayoutHelper helper, SignAdapter mAdapter) {
        super(helper);
        timerList = new ArrayList<>();
        this.mAdapter = mAdapter;
    }

    /**
     * The countdown wrapper reads this field when a timer finishes, so setting it after rows are
     * bound still takes effect.
     */
    public void setRefreshCall(Callback0 callback) {
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder viewHolder, final SignTaskInfoResponse model, int position) {
        // A null model leaves the recycled row exactly as it was last bound, including its old
        // click listener.
        if (model == null) {
            return;
        }
        int tag = model.getTag();
        // Tag 1 is a highlighted row with the level-up text and logo; any other tag gets a white
        // background and hides both, which also resets recycled rows.
        if (tag == 1) {
            viewHolder.itemView.setBackgroundResource(R.mipmap.sign_task_item_bg);
            viewHolder.getView(R.id.tv_up_level_content).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.iv_up_level_logo).setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.getView(R.id.tv_up_level_content).setVisibility(View.GONE);
            viewHolder.getView(R.id.iv_up_level_logo).setVisibility(View.GONE);
        }
        // When user info is loaded and isUpByScore is false, the score is set to 0 on the model
        // itself, so the score label hides and a later claim also passes 0 to the success toast;
        // with no user info the server score is kept.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !ApiRequestUtil.getInstance().getUserInfoBean().isUpByScore()) {
            model.setScore(0);
        }
        viewHolder.setText(R.id.tv_add_score, String.format("积分+%s", model.getScore()));
        viewHolder.getView(R.id.tv_add_score).setVisibility(model.getScore() > 0 ? View.VISIBLE : View.GONE);
        // Empty subtitle, title or button text leaves whatever text the recycled view already
        // holds.
        if (!TextUtils.isEmpty(model.getSubTitle()))
            viewHolder.setText(R.id.tv_subtitle_signTask, model.getSubTitle());
        if (!TextUtils.isEmpty(model.getTaskTitle())) viewHolder.setText(R.id.tv_title_signTask, model.getTaskTitle());
        viewHolder.setText(R.id.tv_coin_signTask, "+" + model.getCoin());
        if (!TextUtils.isEmpty(model.getButtonContent()))
            viewHolder.setText(R.id.tv_type_signTask, model.getButtonContent());
        // Status 0 is claimable, 1 claimed, -2 waiting on a countdown, -1 a task to do; for 0 and
        // 1 the fixed label replaces the button content set above, and any other value keeps the
        // previous background and enabled state.
        if (model.getStatus() == 0) {
            viewHolder.setBackgroundResource(R.id.tv_type_signTask, R.mipmap.sign_task_can_get_bg);
            viewHolder.getView(R.id.rl_signTask).setEnabled(true);
            viewHolder.setText(R.id.tv_type_signTask, "可领取");
        } else if (model.getStatus() == 1) {
            viewHolder.setBackgroundResource(R.id.tv_type_signTask, R.mipmap.sign_task_not_get_bg);
            viewHolder.getView(R.id.rl_signTask).setEnabled(false);
            viewHolder.setText(R.id.tv_type_signTask, "已领取");
        } else if (model.getStatus() == -2) {
            viewHolder.setBackgroundResource(R.id.tv_type_signTask, R.mipmap.sign_task_not_get_bg);
            viewHolder.getView(R.id.rl_signTask).setEnabled(false);
            // 倒计时
            setTimeTicker((TextView) viewHolder.getView(R.id.tv_type_signTask), model.getRemain(), new Callback0() {
                @Override
                public void execute() {
                    if (callback != null) {
                        callback.execute();
                    }
                }
            });
        } else if (model.getStatus() == -1) {
            viewHolder.setBackgroundResource(R.id.tv_type_signTask, R.mipmap.sign_task_do_bg);
            viewHolder.getView(R.id.rl_signTask).setEnabled(true);
            if (!TextUtils.isEmpty(model.getButtonContent()))
                viewHolder.setText(R.id.tv_type_signTask, model.getButtonContent());
        }
        // Status is read at tap time, not bind time; only status 0 claims here, and every other
        // status goes to the host's onTaskItemClick.
        viewHolder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (model.getStatus() == 0) {
                    getRewards(v.getContext(), model.getType(), model.getCode(), model.getCoin(), model.getScore());
                } else {
                    if (mAdapter != null) mAdapter.onTaskItemClick(model);
                }
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_sign_task_today;
    }

    /**
     * Nothing else here cancels the timers, so this must be called when the row countdowns should
     * stop.
     */
    public void cancleTimer() {
        // 轮询取消定时器
        if (timerList != null && timerList.size() > 0) {
            for (CountDownTimer timer : timerList) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    /**
     * remain is the countdown length in milliseconds, ticking once per second.
     */
    private void setTimeTicker(final TextView textView, long remain, final Callback0 callback) {
        CountDownTimer timer = new CountDownTimer(remain, 1000) {
            @Override

            public void onTick(long millisUntilFinished) {
                long min, sec, hour;
                // Example: 3725000 ms gives 3725 s, hour 1, min 2, sec 5, shown as 01:02:05;
                // 125000 ms shows 02:05 because a zero hour is dropped; hours above 9 print
                // unpadded, as in 10:00:00.
                long all_sec = millisUntilFinished / 1000;
                hour = all_sec / 3600;
                min = all_sec % 3600 / 60;
                sec = all_sec % 3600 % 60;
                StringBuilder time = new StringBuilder();
                if (hour > 9) {
                    time.append(hour).append(":");
                } else if (hour > 0) {
                    time.append("0").append(hour).append(":");
                }

                if (min <= 9) {
                    time.append("0");
                }
                time.append(min).append(":");

                if (sec <= 9) {
                    time.append("0");
                }
                time.append(sec);
                textView.setText(time.toString());
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.execute();
                }
            }
        };
        timer.start();
        // Stored so cancleTimer can reach it; it stays in the list after it finishes.
        timerList.add(timer);
    }

    /**
     * rewards and score only feed the success toast; the request sends just type and code.
     */
    private void getRewards(final Context context, int type, String code, int rewards, int score) {
        // If a popup is already showing it is kept as is, but the request below is still sent.
        if (loadingPopupView == null || !loadingPopupView.isShow()) {
            loadingPopupView = new LoadingPopupView(context);
            loadingPopupView.delayDismiss(5 * 1000);
            // Outside touches and the back key cannot close it, so only a dismiss call or its
            // delayed dismiss removes it.
            new XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(loadingPopupView).show();
        }
        Api.getInstance().getApiService()
                .taskRecordRewardRequest(type, code)
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public boolean onFailed(Throwable t) {
                        // Every outcome closes the popup first; a failure shows nothing further
                        // here.
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData> response) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        // After the popup closes, the base subscriber still handles the error
                        // response.
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        // 领取成功
                        showRewardSuccess(context, rewards, score);
                        if (mAdapter != null) {
                            mAdapter.refreshUserInfo();
                        }
                    }
                });
    }

    private void showRewardSuccess(Context context, int rewards, int score) {
        //金币音效
        try {
            // Releasing the previous player means at most one player is held at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null when it cannot load the sound; the exception from
            // start is then caught, so the toast still shows.
            mediaPlayer = MediaPlayer.create(context, R.raw.gold_coin);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast uses the application context, not the caller's, with a custom layout centred
        // on screen.
        Toast toast = new Toast(App.getContext());
        View toastView = LayoutInflater.from(App.getContext()).inflate(R.layout.toast_reward_task_success, null);
        TextView tv_coin_reward_success = toastView.findViewById(R.id.tv_coin_reward_success);
        TextView tv_score_reward_success = toastView.findViewById(R.id.tv_score_reward_success);
        TextView tv_score_content = toastView.findViewById(R.id.tv_score_content);
        tv_coin_reward_success.setText(String.format("+%s", rewards));
        tv_score_reward_success.setText(String.format("+%s", score));
        // The score line and its label hide when score is 0, as after convert zeroed it; the coin
        // line always shows.
        tv_score_content.setVisibility(score > 0 ? View.VISIBLE : View.GONE);
        tv_score_reward_success.setVisibility(score > 0 ? View.VISIBLE : View.GONE);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
