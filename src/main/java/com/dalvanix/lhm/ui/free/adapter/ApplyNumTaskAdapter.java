/*
 * Lists tasks that give extra application chances; each row shows its remaining count and starts
 * its task when tapped while the count is positive. A type 1 task first requests a video order,
 * then shows a loading popup and loads and renders a rewarded video ad, reporting "video" when the
 * ad closes. Other types register a static callback on InviteFriendsActivity and open it, and that
 * callback reports "share". A successful report runs the adapter-level callback0 and then a
 * per-row callback that lowers leftNum and refreshes the row in place.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.ApplyNumTaskResponse;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;

public class ApplyNumTaskAdapter extends BaseDelegateAdapter<ApplyNumTaskResponse> {
    /**
     * Runs after every successful task report, before the per-row refresh.
     */
    private Callback0 callback0;
    private Activity activity;
    /**
     * Shared by the video steps: it is created anew after each successful video order request, and
     * dismissed when the ad closes or fails.
     */
    private LoadingPopupView loadingPopupView;

    public ApplyNumTaskAdapter(LayoutHelper layoutHelper, Activity activity) {
        super(layoutHelper);
        this.activity = activity;
    }

    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    @Override
    public void convert(ViewHolder holder, ApplyNumTaskResponse data, int position) {
        // The ad badge is shown only for type 1 rows, which are the video tasks.
        holder.getView(R.id.iv_ad).setVisibility(data.type == 1 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(data.name)) holder.setText(R.id.tv_name_task, data.name);
        // A negative leftNum is shown as 0. For example, leftNum -1 shows 0, the finished label
        // appears and the task icon is hidden.
        holder.setText(R.id.tv_left_num, String.format("还可获得%s次", data.leftNum > 0 ? data.leftNum : 0));
        holder.getView(R.id.tv_task_finish).setVisibility(data.leftNum <= 0 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_task).setVisibility(data.leftNum > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Taps on rows with no chances left do nothing.
                if (data.leftNum > 0) {
                    if (data.type == 1) {
                        startRequestVideo(new Callback0() {
                            @Override
                            public void execute() {
                                refreViewItem(holder, data, position);
                            }
                        });
                    } else {
                        // This is a static field, so a later tap on another share row replaces
                        // this callback. When it runs, it reports the share task and then
                        // refreshes this row.
                        InviteFriendsActivity.callback0 = new Callback0() {
                            @Override
                            public void execute() {
                                onTaskFinish("share", new Callback0() {
                                    @Override
                                    public void execute() {
                                        refreViewItem(holder, data, position);
                                    }
                                });
                            }
                        };
                        v.getContext().startActivity(new Intent(v.getContext(), InviteFriendsActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Changes the bound bean itself, so a later rebind from the same list also shows the lower
     * count. For example, leftNum 1 becomes 0: the finished label shows, the task icon hides and
     * the text reads 0.
     */
    private void refreViewItem(ViewHolder holder, ApplyNumTaskResponse bean, int position) {
        bean.leftNum--;
        holder.getView(R.id.tv_task_finish).setVisibility(bean.leftNum <= 0 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_task).setVisibility(bean.leftNum > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_left_num, String.format("还可获得%s次", bean.leftNum > 0 ? bean.leftNum : 0));
    }

    /**
     * The ad is loaded only after the video order request succeeds; on failure, nothing is shown.
     */
    private void startRequestVideo(Callback0 callback0) {
        Api.getInstance().getApiService().videoOrderRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        loadingPopupView = new LoadingPopupView(activity);
                        new XPopup.Builder(activity)
                                .dismissOnTouchOutside(true)//设置是否允许点击弹窗外部来关闭弹窗
                                .dismissOnBackPressed(true)//设置返回键按下时，是否关闭弹窗
                                .asCustom(loadingPopupView)
                                .show();
                        loadTtadRewardVideo(callback0);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });

    }

    private void loadTtadRewardVideo(Callback0 callback0) {
        // Loads a TTAD ad for the "sign_double" slot. The error callback shows the failure toast,
        // and when the message matches the specific not-found text it also requests the ad
        // configuration again.
        AdRewardVideoCall adRewardVideoCall = IuleAdService.getInstance().loadRewardVideo(activity, "sign_double", AdConst.TTAD, new Function1() {
            @Override
            public void invoke(Object o) {
                onVideoError();
                if (o != null && "没找到指定id的广告数据".equals(o.toString())) {
                    ApiRequestUtil.getInstance().getAdConfigRequest();
                }
            }
        });
        // A null call means no ad could be started, so the user gets the failure toast and the
        // load stops here.
        if (adRewardVideoCall == null) {
            onVideoError();
            return;
        }
        // The interaction listener is attached before render. Closing the ad dismisses the loading
        // popup and reports the "video" task; onRewardVerify has an empty body.
        adRewardVideoCall.onAdLoad(new Function1<AdRewardVideoSource>() {
            @Override
            public void invoke(AdRewardVideoSource adRewardVideoSource) {
                if (adRewardVideoSource != null) {
                    adRewardVideoSource.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                        @Override
                        public void onAdClose() {
                            if (loadingPopupView != null && loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                            onTaskFinish("video", callback0);
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s) {

                        }

                        @Override
                        public void onVideoError() {
                            // Qualified with the outer class, because an unqualified call here
                            // would reach this listener's own onVideoError and call itself again.
                            ApplyNumTaskAdapter.this.onVideoError();
                        }
                    }).render(activity);
                }
            }
        }).onAdError(new Function1<Error>() {
            @Override
            public void invoke(Error error) {
                onVideoError();
            }
        }).load();

    }

    //加载失败
    private void onVideoError() {
        // The popup is dismissed only if it is showing, but the toast always appears.
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
        }
        Toast.makeText(activity, "视频加载失败", Toast.LENGTH_SHORT).show();
    }

    private void onTaskFinish(String taskType, Callback0 callback0) {
        // The task type string is sent as it is. Both callbacks run only on success, and a failure
        // leaves the row's count unchanged.
        Api.getInstance().getApiService().addTemporaryRequest(taskType)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        // The qualified name is needed because the parameter callback0 hides the
                        // field of the same name.
                        if (ApplyNumTaskAdapter.this.callback0 != null) {
                            ApplyNumTaskAdapter.this.callback0.execute();
                        }
                        if (callback0 != null) {
                            callback0.execute();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }


    @Override
    public int inflaterLayout() {
        return R.layout.item_apply_num_task;
    }

}
