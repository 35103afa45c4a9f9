/*
 * Binds one order row of a link-based free task and moves it through two steps. Tapping
 * tv_add_shop_cat shows a JumpPopup filled from the OrdersResponse. When that popup is dismissed,
 * IntentUtil.jumpTaoBaoGoods is tried with data.platformLink; on success a background thread waits
 * 3000 ms, then restyles and enables ll_video and passes 1 to callback1. Tapping ll_video requests
 * a reward video through IuleAdService while a LoadingPopupView is shown, and closing the ad hides
 * ll_video, shows tv_video_finish and passes 2. The title, showVideo and callback setters are read
 * at bind or click time, so they should be set before rows are bound.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.popup.JumpPopup;
import com.dalvanix.lhm.util.IntentUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Map;

public class FreeTaskLinkAdapter extends BaseDelegateAdapter<OrdersResponse> {

    /**
     * Receives 1 once the link jump has gone through and 2 once the reward ad is closed. It may
     * stay null, because every call site checks it first.
     */
    private Callback1<Integer> callback1;
    private String title;

    /**
     * Read on every convert call, so a change only affects rows bound afterwards.
     */
    private boolean showVideo = false;
    /**
     * Used only to post view updates from the delay thread back to the main thread.
     */
    private FragmentActivity activity;

    public FreeTaskLinkAdapter(FragmentActivity activity, LayoutHelper helper) {
        super(helper);
        this.activity = activity;
    }

    public void setCallback(Callback1<Integer> callback1) {
        this.callback1 = callback1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {

        // Set on every bind, so the row always follows the current showVideo value rather than
        // whatever an earlier bind left.
        holder.getView(R.id.ll_steps3).setVisibility(showVideo ? View.VISIBLE : View.GONE);

        holder.setText(R.id.tv_add_shop_cat, ">>>前往添加购物车<<<");
        // Listeners are replaced on every bind, so the captured data and holder always belong to
        // the row currently shown.
        holder.getView(R.id.tv_add_shop_cat).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showJumpPopup(v.getContext(), data, holder);
            }
        });

        holder.getView(R.id.ll_video).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                loadTtadVideo(v.getContext(), holder);
            }
        });
    }

    /**
     * Shows a loading popup, asks IuleAdService for a reward video under the key goods_task with
     * AdConst.TTAD, and wires the result to this row's holder. The popup is dismissed by the three
     * failure callbacks and by onAdClose, each checking isShow first so a second dismissal is
     * skipped. Showing the ad does not dismiss it.
     */
    private void loadTtadVideo(Context mContext, ViewHolder holder) {
        LoadingPopupView loadingPopupView = new LoadingPopupView(mContext);
        new XPopup.Builder(mContext).asCustom(loadingPopupView).show();
        // The cast requires the clicked view's context to be an Activity, otherwise a
        // ClassCastException is thrown. The trailing Function1 handles a failed request by
        // dismissing the loading popup and showing a toast.
        AdRewardVideoCall iuleAdCall = IuleAdService.getInstance().loadRewardVideo((Activity) mContext, "goods_task",AdConst.TTAD, new Function1() {
            @Override
            public void invoke(Object data) {
                if (loadingPopupView != null && loadingPopupView.isShow()) {
                    loadingPopupView.dismiss();
                }
                Toast.makeText(mContext,"视频加载失败",Toast.LENGTH_SHORT).show();
            }
        });

        // With a null call nothing more happens: no handlers are attached and load() is never
        // reached.
        if (iuleAdCall != null) {
            // load() comes last in this chain, after onAdLoad and onAdError have both been
            // attached.
            iuleAdCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource data) {
                    // A null source attaches no listener and renders nothing.
                    if (data != null) {
                        data.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {

                            }

                            @Override
                            public void onAdShow(Map<String, String> map) {
                                super.onAdShow(map);
                            }

                            @Override
                            public void onAdVideoClick(Map<String, String> map) {
                                super.onAdVideoClick(map);
                            }

                            @Override
                            public void onVideoError() {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                Toast.makeText(mContext,"视频加载失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAdClose() {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }

                                // Hiding ll_video and showing tv_video_finish keeps the ad from
                                // being started again from this row, and only then is 2 passed on.
                                holder.getView(R.id.ll_video).setVisibility(View.GONE);
                                holder.getView(R.id.tv_video_finish).setVisibility(View.VISIBLE);
                                if (callback1 != null) {
                                    callback1.execute(2);
                                }
                            }
                        }).render((Activity) mContext);
                    }
                }
            }).onAdError(new Function1<Error>() {
                @Override
                public void invoke(Error data) {
                    if (loadingPopupView != null && loadingPopupView.isShow()) {
                        loadingPopupView.dismiss();
                    }
                    Toast.makeText(mContext,"视频加载失败",Toast.LENGTH_SHORT).show();
                }
            }).load();
        }
    }

    /**
     * Returns at once for null data, with no popup and no jump. Otherwise the row only updates
     * after the popup is dismissed and the jump succeeds.
     */
    private void showJumpPopup(Context context, OrdersResponse data, ViewHolder holder) {
        if (data == null) {
            return;
        }
        JumpPopup jumpPopup = new JumpPopup(context, title);
        jumpPopup.setMessage(data.unitPrice, data.goodName, data.picUrl, data.goodId, data.fuzzyStoreName, data.platform);
        // Back-press and outside-touch dismissal are off, so onDismiss runs only when the popup is
        // closed by other means, and each such close triggers a jump attempt.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        // The jump uses data.platformLink. When it returns false, only a toast is
                        // shown and ll_video stays as it was.
                        if (new IntentUtil().jumpTaoBaoGoods(context, data.platformLink)) {
                            // Sleeping on a new thread keeps the 3000 ms delay off the main
                            // thread. Views are then touched only inside activity.runOnUiThread,
                            // because Android requires view changes on the main thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(3000);

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Swaps the pending label for the finished one and
                                                // turns ll_video into an enabled button, white on
                                                // shape_next_bg, before passing 1.
                                                holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
                                                holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);

                                                holder.getView(R.id.ll_video).setEnabled(true);
                                                holder.getView(R.id.ll_video).setBackgroundResource(R.drawable.shape_next_bg);
                                                holder.setImageResource(R.id.iv_video, R.mipmap.video_white_pic);
                                                holder.setTextColor(R.id.tv_video, "#FFFFFF");
                                                if (callback1 != null) {
                                                    callback1.execute(1);
                                                }
                                            }
                                        });

                                    } catch (InterruptedException e) {

                                        // An interrupted sleep still applies the same update, just
                                        // sooner, so the row advances once the jump has succeeded.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
                                                holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);

                                                holder.getView(R.id.ll_video).setEnabled(true);
                                                holder.getView(R.id.ll_video).setBackgroundResource(R.drawable.shape_next_bg);
                                                holder.setImageResource(R.id.iv_video, R.mipmap.video_white_pic);
                                                holder.setTextColor(R.id.tv_video, "#FFFFFF");
                                                if (callback1 != null) {
                                                    callback1.execute(1);
                                                }
                                            }
                                        });

                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            ToastUtil.makeText(context, "未安装淘宝").show();
                        }
                    }

                    @Override
                    public void beforeShow() {

                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }

                    @Override
                    public void onCreated() {

                    }
                })
                .asCustom(jumpPopup)
                .show();
    }

    /**
     * Layout inflated for every row of this adapter.
     */
    @Override
    public int inflaterLayout() {
        return R.layout.free_task_link_head_item;
    }
}
