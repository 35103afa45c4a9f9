/*
 * Shows a bottom popup with the user's remaining application count, an apply button and a list of
 * tasks (watch a video, share with a friend) that earn more applications. onCreate finds the
 * views, fixes the list height at 164dp, wires the close and sign-in entries, then starts two
 * independent requests. getUserInfo fills in the count, the title and the apply button's look and
 * action. getTemporaryRequest builds the two task rows from the server's remaining video and share
 * counts, or rows of 0 if the request fails. When the task adapter reports a completed task, the
 * user info is fetched again and a toast is shown. homeCome fixes the title to the task prompt,
 * and callback0 runs when the user chooses to continue applying.
 */
package com.dalvanix.lhm.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.ApplyNumTaskResponse;
import com.dalvanix.lhm.bean.response.ApplyTaskResponse;
import com.dalvanix.lhm.ui.free.adapter.ApplyNumTaskAdapter;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

public class ApplyNumPopup extends BottomPopupView {
    private Context mContext;
    /**
     * Handed to both task adapters and used as the anchor for the task-completion toast.
     */
    private Activity activity;
    /**
     * Runs when "continue applying" is tapped and before the popup dismisses.
     */
    private Callback0 callback0;

    private TextView leftNumTextView, titleTextView, applyTextView;
    private RecyclerView mRecyclerView;

    /**
     * The failure paths add rows to this existing list, while the success path replaces it with a
     * new list.
     */
    private List<ApplyNumTaskResponse> taskResponseList = new ArrayList<>();

    /**
     * Stays null until the first task response; the success path uses this to choose between
     * creating a new adapter and refreshing the existing one.
     */
    private ApplyNumTaskAdapter applyNumTaskAdapter;

    /**
     * When true, the title is always the task prompt, whatever the remaining count is; it is read
     * both in onCreate and when user info arrives.
     */
    private boolean homeCome = false;

    public ApplyNumPopup(@NonNull Context context, Activity activity) {
        super(context);
        this.mContext = context;
        this.activity = activity;
    }

    /**
     * Must be called before the popup is created, because onCreate reads the flag when it sets the
     * initial title.
     */
    public void setHomeCome(boolean homeCome) {
        this.homeCome = homeCome;
    }

    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mRecyclerView = findViewById(R.id.rv_apply_num_task);
        leftNumTextView = findViewById(R.id.tv_left_num);
        titleTextView = findViewById(R.id.tv_title);
        applyTextView = findViewById(R.id.tv_apply);

        // 任务列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Sets the title at once so it is correct before the user info request returns.
        if(homeCome) {
            titleTextView.setText("完成任务可领取申请次数");
        }

        // The cast requires the list's parent in popup_apply_num to be a ConstraintLayout,
        // otherwise it throws ClassCastException; DPUtil turns 164dp into pixels for the current
        // screen density.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mRecyclerView.getLayoutParams();
        params.height = DPUtil.dip2px(mContext, 164);
        mRecyclerView.setLayoutParams(params);

        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // 跳转签到页面
        findViewById(R.id.cl_uplevel).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The callback given to SignUtil dismisses this popup when SignUtil runs it.
                new SignUtil().toSignActivity(v.getContext(), new Callback0() {
                    @Override
                    public void execute() {
                        dismiss();
                    }
                });
            }
        });

        // 获取用户信息
        getUserInfo();
        // 获取任务
        getTemporaryRequest();
    }

    /**
     * Only delegates to the superclass, so showing works exactly as in BottomPopupView.
     */
    @Override
    public BasePopupView show() {
        return super.show();
    }

    /**
     * Called once from onCreate and again each time the adapter reports a completed task, so the
     * count and the apply button reflect the newly earned application.
     */
    private void getUserInfo() {
        Api.getInstance()
                .getApiService()
                .userInfoRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<UserInfoBean>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        // On failure the popup falls back to the task prompt and a count of "0",
                        // and leaves the apply button as the layout defines it.
                        if(titleTextView != null) {
                            titleTextView.setText("完成任务可领取申请次数");
                        }
                        if(leftNumTextView != null) {
                            leftNumTextView.setText("0");
                        }
                        return false;
                    }

                    @Override public void onError(BaseHttpRespData<BaseHttpRespData<UserInfoBean>> errorData) {
                        if(titleTextView != null) {
                            titleTextView.setText("完成任务可领取申请次数");
                        }
                        if(leftNumTextView != null) {
                            leftNumTextView.setText("0");
                        }
                    }
                    @Override public void onSuccess(BaseHttpRespData<UserInfoBean> userInfoBeanBaseHttpRespData) {
                        // A null response or null data changes nothing, so the views keep whatever
                        // they showed before.
                        if(userInfoBeanBaseHttpRespData != null && userInfoBeanBaseHttpRespData.getData() != null) {
                            UserInfoBean data = userInfoBeanBaseHttpRespData.getData();
                            // Stores the fresh user info in the shared ApiRequestUtil instance, so
                            // other code reading it sees the latest remaining count.
                            ApiRequestUtil.getInstance().setUserInfoBean(data);
                            if(titleTextView != null) {
                                if(homeCome) {
                                    titleTextView.setText("完成任务可领取申请次数");
                                }else {
                                    // For example, applyRemain 2 gives "this application uses 1
                                    // application" with a count of "2", while applyRemain 0 gives
                                    // the task prompt with "0".
                                    titleTextView.setText(data.getApplyRemain() > 0 ? "本次申请将消耗1次申请次数" : "完成任务可领取申请次数");
                                }
                            }

                            if(leftNumTextView != null) {
                                // A negative remaining count is shown as "0", not as the negative
                                // number.
                                leftNumTextView.setText(data.getApplyRemain() > 0 ? String.valueOf(data.getApplyRemain()) : "0");
                            }

                            if(applyTextView != null) {
                                // The filled style and the click listener are applied only when at
                                // least one application remains.
                                if(data.getApplyRemain() > 0) {
                                    applyTextView.setBackgroundResource(R.drawable.shape_next_bg);
                                    applyTextView.setTextColor(Color.parseColor("#FFFFFF"));
                                    applyTextView.setText("继续申请");
                                    applyTextView.setOnClickListener(new OnVibrateSafeClickListener() {
                                        @Override
                                        protected void onSafeClick(View v) {
                                            // callback0 runs before dismiss, so the caller can
                                            // start the application while the popup is still
                                            // attached.
                                            if(callback0 != null) {
                                                callback0.execute();
                                            }
                                            dismiss();
                                        }
                                    });
                                }else {
                                    // This branch changes only the look to white with grey text
                                    // and sets no click listener here.
                                    applyTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    applyTextView.setTextColor(Color.parseColor("#999999"));
                                    applyTextView.setText("完成任务后继续申请");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds two task rows in a fixed order: type 1 for watching a video and type 2 for sharing
     * with a friend.
     */
    private void getTemporaryRequest() {
        Api.getInstance()
                .getApiService()
                .temporaryRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<ApplyTaskResponse>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<ApplyTaskResponse>>() {
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        // The fallback rows show 0 remaining for both tasks, and this adapter gets
                        // no Callback0, so finishing a task from these rows does not refresh the
                        // user info.
                        ApplyNumTaskResponse response1 = new ApplyNumTaskResponse();
                        response1.type = 1;
                        response1.leftNum = 0;
                        response1.name = "看视频获取次数";
                        taskResponseList.add(response1);

                        ApplyNumTaskResponse response2 = new ApplyNumTaskResponse();
                        response2.type = 2;
                        response2.leftNum = 0;
                        response2.name = "分享好友获取次数";
                        taskResponseList.add(response2);

                        applyNumTaskAdapter = new ApplyNumTaskAdapter(new LinearLayoutHelper(), activity);
                        applyNumTaskAdapter.setData(taskResponseList);

                        mRecyclerView.setAdapter(applyNumTaskAdapter);
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<ApplyTaskResponse>> errorData) {
                        ApplyNumTaskResponse response1 = new ApplyNumTaskResponse();
                        response1.type = 1;
                        response1.leftNum = 0;
                        response1.name = "看视频获取次数";
                        taskResponseList.add(response1);

                        ApplyNumTaskResponse response2 = new ApplyNumTaskResponse();
                        response2.type = 2;
                        response2.leftNum = 0;
                        response2.name = "分享好友获取次数";
                        taskResponseList.add(response2);

                        applyNumTaskAdapter = new ApplyNumTaskAdapter(new LinearLayoutHelper(), activity);
                        applyNumTaskAdapter.setData(taskResponseList);

                        mRecyclerView.setAdapter(applyNumTaskAdapter);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<ApplyTaskResponse> applyTaskResponseBaseHttpRespData) {
                        if(applyTaskResponseBaseHttpRespData != null && applyTaskResponseBaseHttpRespData.getData() != null) {
                            ApplyTaskResponse data = applyTaskResponseBaseHttpRespData.getData();
                            // Uses a new list so that rows added earlier to the old list are not
                            // carried over.
                            taskResponseList = new ArrayList<>();
                            ApplyNumTaskResponse response1 = new ApplyNumTaskResponse();
                            response1.type = 1;
                            // leftNum holds how many more times this task can be done, as reported
                            // by the server's video and share fields.
                            response1.leftNum = data.getVideo();
                            response1.name = "看视频获取次数";
                            taskResponseList.add(response1);

                            ApplyNumTaskResponse response2 = new ApplyNumTaskResponse();
                            response2.type = 2;
                            response2.leftNum = data.getShare();
                            response2.name = "分享好友获取次数";
                            taskResponseList.add(response2);

                            // The completion callback is attached only when the adapter is created
                            // here, so an adapter that already exists keeps its earlier callback.
                            if(applyNumTaskAdapter == null) {
                                applyNumTaskAdapter = new ApplyNumTaskAdapter(new LinearLayoutHelper(), activity);
                                applyNumTaskAdapter.setData(taskResponseList);
                                applyNumTaskAdapter.setCallback0(new Callback0() {
                                    @Override
                                    public void execute() {
                                        getUserInfo();
                                        // The toast sits at the bottom centre, raised by 126dp
                                        // converted to pixels for the activity.
                                        new ToastView().showToast(activity,  "任务完成，今日可申请次数+1",
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DPUtil.dip2px(activity,  126));
                                    }
                                });

                                mRecyclerView.setAdapter(applyNumTaskAdapter);
                            }else {
                                // The adapter is cleared before the new list is set, so old rows
                                // are removed rather than added to, and notifyDataSetChanged
                                // redraws the list.
                                applyNumTaskAdapter.clear();
                                applyNumTaskAdapter.setData(taskResponseList);
                                applyNumTaskAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected int getImplLayoutId() {
        // The layout must provide every id used in onCreate; rv_apply_num_task must sit inside a
        // ConstraintLayout.
        return R.layout.popup_apply_num;
    }
}
