/*
 * Binds one free-trial task card that takes the user through steps: find the goods, confirm the
 * goods link, add the goods to the cart and mark the order finished, then optionally watch a
 * rewarded video. Each step's button unlocks the next by restyling and enabling views on the same
 * ViewHolder. Progress goes to the Callback1 given to setCallback: 1 after the link is confirmed,
 * 2 after the order is marked finished and 3 after the video closes. showJumpPopup opens the
 * shopping app when its popup is dismissed and then fires its Callback0 three seconds later on a
 * background thread. loadTtadVideo shows a loading popup while a rewarded video is loaded through
 * IuleAdService and rendered on the activity.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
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
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.popup.JumpPopup;
import com.dalvanix.lhm.ui.popup.ShopLinkPopup;
import com.dalvanix.lhm.util.IntentUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Iterator;
import java.util.Map;

public class FreeTaskCommonAdapter extends BaseDelegateAdapter<OrdersResponse> {
    /**
     * The last link-check popup that was opened, kept so a repeated tap can be ignored while it is
     * still showing.
     */
    private ShopLinkPopup shopLinkPopup;
    /**
     * Receives the step number 1, 2 or 3 as each step completes; it may be null, and every call
     * site checks for that.
     */
    private Callback1<Integer> callback1;
    /**
     * Used to post the find-goods callback back to the UI thread, because showJumpPopup runs that
     * callback on a worker thread.
     */
    private FragmentActivity activity;
    /**
     * Read in convert to show or hide ll_steps3, so it must be set before the rows are bound to
     * take effect.
     */
    private boolean showVideo = false;

    public FreeTaskCommonAdapter(FragmentActivity activity, LayoutHelper layoutHelper) {
        super(layoutHelper);
        this.activity = activity;
    }

    public void setCallback(Callback1<Integer> callback1) {
        this.callback1 = callback1;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        holder.getView(R.id.ll_steps3).setVisibility(showVideo ? View.VISIBLE : View.GONE);
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_find_goods, ">>>前往淘宝找商品<<<");
        holder.setText(R.id.tv_to_order, ">>>前往添加购物车<<<");
        // The video button starts disabled at every bind and is enabled only after the
        // finish-order step is confirmed.
        holder.getView(R.id.ll_video).setEnabled(false);
        OrdersResponse.TaskType taskType = data.taskType;
        if (!TextUtils.isEmpty(data.fuzzyStoreName)) {
            holder.setText(R.id.tv_shops_name, data.fuzzyStoreName);
        }
        if (taskType != null && taskType.value != null) {
            // Shows up to three entries of the task's value map in ll1, ll2 and ll3, in the map's
            // iteration order. Further entries are ignored, and rows without an entry keep their
            // layout visibility.
            Iterator<Map.Entry<String, String>> iterator = (Iterator) taskType.value.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                holder.getView(R.id.ll1).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key1, next.getKey() + ": ");
                // For the 关键词 key, only the text before the first comma is shown: for example,
                // "a,b,c" shows "a". A value with no comma, or one that starts with a comma (index
                // 0), is shown whole.
                if ("关键词".equals(next.getKey())) {
                    String valueStr = next.getValue();
                    if (!TextUtils.isEmpty(valueStr)) {
                        int indexOf = valueStr.indexOf(",", 0);
                        holder.setText(R.id.tv_vlaue1, indexOf > 0 ? valueStr.substring(0, indexOf) : valueStr);
                    }
                } else if (!TextUtils.isEmpty(next.getValue())) {
                    holder.setText(R.id.tv_vlaue1, next.getValue());
                }
            }
            // The second entry gets the same keyword trimming as the first.
            if (iterator.hasNext()) {
                final Map.Entry<String, String> next = iterator.next();
                holder.getView(R.id.ll2).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key2, next.getKey() + ": ");
                if ("关键词".equals(next.getKey())) {
                    String valueStr = next.getValue();
                    if (!TextUtils.isEmpty(valueStr)) {
                        int indexOf = valueStr.indexOf(",", 0);
                        holder.setText(R.id.tv_vlaue2, indexOf > 0 ? valueStr.substring(0, indexOf) : valueStr);
                    }
                } else if (!TextUtils.isEmpty(next.getValue())) {
                    holder.setText(R.id.tv_vlaue2, next.getValue());
                }
            }
            // The third entry is handled the same way; it is the last one shown.
            if (iterator.hasNext()) {
                final Map.Entry<String, String> next = iterator.next();
                holder.getView(R.id.ll3).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key3, next.getKey() + ": ");
                if ("关键词".equals(next.getKey())) {
                    String valueStr = next.getValue();
                    if (!TextUtils.isEmpty(valueStr)) {
                        int indexOf = valueStr.indexOf(",", 0);
                        holder.setText(R.id.tv_vlaue3, indexOf > 0 ? valueStr.substring(0, indexOf) : valueStr);
                    }
                } else if (!TextUtils.isEmpty(next.getValue())) {
                    holder.setText(R.id.tv_vlaue3, next.getValue());
                }
            }
        }

        holder.getView(R.id.tv_find_goods).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // This callback runs on showJumpPopup's worker thread about three seconds after
                // the app is launched. The restyle that enables the link-check button is therefore
                // posted to the UI thread.
                showJumpPopup(v.getContext(), data, new Callback0() {
                    @Override
                    public void execute() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.getView(R.id.tv_find_goods_sure).setBackgroundResource(R.drawable.shape_next_bg);
                                ((TextView) holder.getView(R.id.tv_find_goods_sure)).setTextColor(Color.parseColor("#FFFFFF"));
                                holder.getView(R.id.tv_find_goods_sure).setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
        holder.getView(R.id.tv_find_goods_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Ignores taps while a previous link popup is still open, so confirm cannot fire
                // twice from stacked popups.
                if (shopLinkPopup != null && shopLinkPopup.isShow()) {
                    return;
                }
                // The popup is given this order's goodId and platformLink; the code here acts only
                // on its confirm callback.
                shopLinkPopup = new ShopLinkPopup(view.getContext(), data.goodId, data.platformLink);
                shopLinkPopup.setConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm, the link-check button is swapped for the finished marker,
                        // the finish-order button is enabled and restyled, and step 1 is reported.
                        ToastView.showToast(view.getContext(), "商品链接正确!", R.mipmap.copy_success_pic, true);

                        holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
                        holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
                        ((TextView) holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
                        holder.getView(R.id.tv_finish_sure).setEnabled(true);
                        if (callback1 != null) {
                            callback1.execute(1);
                        }

                    }
                });
                new XPopup.Builder(view.getContext())
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(shopLinkPopup)
                        .show();

            }
        });
        holder.getView(R.id.tv_to_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The add-to-cart jump passes an empty callback, so it unlocks nothing and reports
                // no step.
                showJumpPopup(v.getContext(), data, new Callback0() {
                    @Override
                    public void execute() {

                    }
                });
            }
        });
        holder.getView(R.id.tv_finish_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Marking the order finished enables and restyles the video button, which was
                // disabled at bind, and then reports step 2.
                holder.getView(R.id.tv_finish_sure).setVisibility(View.GONE);
                holder.getView(R.id.tv_finish_order).setVisibility(View.VISIBLE);

                holder.getView(R.id.ll_video).setEnabled(true);
                holder.getView(R.id.ll_video).setBackgroundResource(R.drawable.shape_next_bg);
                holder.setImageResource(R.id.iv_video, R.mipmap.video_white_pic);
                holder.setTextColor(R.id.tv_video, "#FFFFFF");
                if (callback1 != null) {
                    callback1.execute(2);
                }
            }
        });
        holder.getView(R.id.ll_video).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // loadTtadVideo casts this view's context to Activity, so the list must be shown
                // in an activity context.
                loadTtadVideo(view.getContext(), holder);
            }
        });
    }

    private void loadTtadVideo(Context mContext, ViewHolder holder) {
        // The loading popup is dismissed on every failure path and on onAdClose, each time only if
        // it is still showing.
        LoadingPopupView loadingPopupView = new LoadingPopupView(mContext);
        new XPopup.Builder(mContext)
                .asCustom(loadingPopupView)
                .show();
        // The Function1 passed here handles the first kind of failure. If the returned call is
        // null, nothing else runs, and only this handler can dismiss the loading popup.
        AdRewardVideoCall adRewardVideoCall = IuleAdService.getInstance().loadRewardVideo((Activity) mContext, "goods_task", AdConst.TTAD, new Function1() {

            @Override
            public void invoke(Object errorObj) {
                if (loadingPopupView != null && loadingPopupView.isShow()) {
                    loadingPopupView.dismiss();
                }
                Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                if (errorObj != null) {
                    Log.e("领惠猫项目", "领惠猫激励视频初始化失败" + errorObj.toString());
                } else {
                    Log.e("领惠猫项目", "领惠猫激励视频初始化失败未知原因");
                }
            }
        });
        if (adRewardVideoCall != null) {
            // The listener is attached before render so that close and error events reach this
            // card's holder. load() at the end of the chain starts the request only after the load
            // and error handlers are registered.
            adRewardVideoCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource adRewardVideo) {
                    if (adRewardVideo != null) {
                        adRewardVideo.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                            @Override
                            public void onAdShow(Map<String, String> map) {
                                super.onAdShow(map);
                            }

                            @Override
                            public void onVideoError() {
                                // A playback error dismisses the loading popup but leaves the
                                // video button enabled, so the user can tap it again.
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                                Log.e("领惠猫项目", "领惠猫激励视频播放失败");
                            }

                            @Override
                            public void onAdVideoClick(Map<String, String> map) {
                                super.onAdVideoClick(map);
                            }

                            @Override
                            public void onAdClose() {
                                // Closing the video hides its button, shows the finished marker
                                // and reports step 3. onRewardVerify is empty, so the step counts
                                // whatever reward result arrives.
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                holder.getView(R.id.ll_video).setVisibility(View.GONE);
                                holder.getView(R.id.tv_video_finish).setVisibility(View.VISIBLE);
                                if (callback1 != null) {
                                    callback1.execute(3);
                                }
                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {

                            }
                        }).render((Activity) mContext);
                    }
                }
            }).onAdError(new Function1<Error>() {
                @Override
                public void invoke(Error error) {
                    // A load error is handled like the other failures: the popup is dismissed, a
                    // short toast is shown and the error is logged. The video button stays enabled
                    // for a retry.
                    if (loadingPopupView != null && loadingPopupView.isShow()) {
                        loadingPopupView.dismiss();
                    }
                    Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                    if (error != null) {
                        Log.e("领惠猫项目", "领惠猫激励视频加载失败" + error.toString());
                    } else {
                        Log.e("领惠猫项目", "领惠猫激励视频加载失败未知原因");
                    }
                }
            }).load();
        }
    }

    private void showJumpPopup(final Context context, OrdersResponse taobao, Callback0 callback0) {
        if (taobao == null) {
            // With no order, the app is opened with a null link. On success the callback fires at
            // once on the calling thread; otherwise a toast is shown.
            IntentUtil intentUtil = new IntentUtil();
            boolean result = intentUtil.jumpTaoBaoGoods(context, null);
            if (result) {
                if (callback0 != null) {
                    callback0.execute();
                }
            } else {
                ToastUtil.makeText(context, "未安装淘宝").show();
            }
            return;
        }
        OrdersResponse.TaskType taskType = taobao.taskType;
        String message = "搜索关键词找到该商品";
        // When the task map has a 关键词 entry, its full value, without comma trimming, is wrapped in
        // an HTML font colour tag and inserted into the popup message. Otherwise a fixed message
        // is used.
        if (taskType != null && taskType.value != null && taskType.value.containsKey("关键词")) {
            message = String.format("搜索%s找到该商品", "<font color='#FF6838'>" + taskType.value.get("关键词") + "</font>");
        }
        JumpPopup jumpPopup = new JumpPopup(context, message);
        jumpPopup.setMessage(taobao.unitPrice, taobao.goodName, taobao.picUrl, taobao.goodId, taobao.fuzzyStoreName, taobao.platform);
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void beforeShow() {

                    }

                    @Override
                    public void onCreated() {

                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        // The launch is attempted only when the popup closes. On success the
                        // callback is delayed three seconds on a new thread and still fires if the
                        // sleep is interrupted, so callbacks must not touch views without posting
                        // to the UI thread.
                        IntentUtil intentUtil = new IntentUtil();
                        boolean result = intentUtil.jumpTaoBaoGoods(context, null);
                        if (result) {
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(3 * 1000L);
                                        if (callback0 != null) {
                                            callback0.execute();
                                        }
                                    } catch (InterruptedException e) {
                                        if (callback0 != null) {
                                            callback0.execute();
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        } else {
                            ToastUtil.makeText(context, "未安装淘宝").show();
                        }
                    }

                    @Override
                    public boolean onBackPressed() {
                        // Returning false leaves back handling to the popup; the builder above
                        // already disables dismissal on back presses.
                        return false;
                    }
                }).asCustom(jumpPopup)
                .show();
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_task_common_head_item;
    }
}
