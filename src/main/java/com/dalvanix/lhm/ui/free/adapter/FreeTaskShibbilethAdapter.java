/*
 * Binds one order row of a free task whose text value is copied to the clipboard, and moves it
 * through three steps. The first entry of data.taskType.value is shown in tv_taobao_link. Tapping
 * tv_open_link copies that entry, shows a JumpPopup, and after the jump and a 3000 ms delay
 * enables tv_finish_sure and passes 1 to callback1, though only the first time across the whole
 * adapter. Tapping tv_finish_sure reveals tv_finish_order, unlocks ll_video and passes 2, and
 * closing the reward ad started from ll_video passes 3. tv_to_order shows the same popup without
 * copying anything or changing row state.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.dalvanix.lhm.util.IntentUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Iterator;
import java.util.Map;

public class FreeTaskShibbilethAdapter extends BaseDelegateAdapter<OrdersResponse> {

    /**
     * Receives 1 after the first completed open-link jump, 2 when tv_finish_sure is tapped and 3
     * when the reward ad closes. It may be null, because every call site checks it first.
     */
    private Callback1<Integer> callback1;
    private String title;
    /**
     * Applied to ll_steps3 on each bind, so a change only affects rows bound afterwards.
     */
    private boolean showVideo = false;
    /**
     * Shared by every row rather than kept per holder. Once any row's open-link callback has run,
     * later ones skip enabling tv_finish_sure. This class only ever sets it to true.
     */
    private boolean clickOpenLink = false;
    /**
     * Lets the open-link callback post its view changes to the main thread, since that callback
     * runs on the delay thread.
     */
    private FragmentActivity activity;

    public FreeTaskShibbilethAdapter(FragmentActivity activity, LayoutHelper helper) {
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

        holder.getView(R.id.ll_steps3).setVisibility(showVideo ? View.VISIBLE : View.GONE);

        holder.setText(R.id.tv_to_order, ">>>前往添加购物车<<<");

        // Locked while tv_finish_sure is still shown. Only the tv_finish_sure click enables it.
        holder.getView(R.id.ll_video).setEnabled(holder.getView(R.id.tv_finish_sure).getVisibility() == View.GONE);

        // Only the first entry the map's iterator yields is used, so the value shown depends on
        // the map's iteration order. If the type is null, its map is null, or the map is empty,
        // this bind sets no text and no open-link listener.
        OrdersResponse.TaskType taskType = data.taskType;
        if (taskType != null && taskType.value != null) {
            // Raw cast so the entries can be read through a typed iterator.
            Iterator<Map.Entry<String, String>> iterator = (Iterator) taskType.value.entrySet().iterator();
            if (iterator.hasNext()) {
                String value = iterator.next().getValue();
                holder.setText(R.id.tv_taobao_link, value);

                holder.getView(R.id.tv_open_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passing the value as shibboleth makes showJumpPopup copy it to the
                        // clipboard before showing the popup.
                        showJumpPopup(v.getContext(), value, data, new Callback0() {
                            @Override
                            public void execute() {

                                // This callback runs on the thread started in showJumpPopup, so
                                // the view changes are posted back with runOnUiThread.
                                if (!clickOpenLink) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
                                            ((TextView) holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));

                                            holder.getView(R.id.tv_finish_sure).setEnabled(true);

                                            if (callback1 != null) {
                                                callback1.execute(1);
                                            }
                                        }
                                    });
                                }
                                // Set whether or not the block above was posted, so only the first
                                // completed jump anywhere in the adapter enables tv_finish_sure.
                                clickOpenLink = true;
                            }
                        });
                    }
                });
            }
        }

        holder.getView(R.id.tv_to_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

                // An empty shibboleth copies nothing. The empty callback leaves the row unchanged
                // even after a successful jump.
                showJumpPopup(v.getContext(), "", data, new Callback0() {
                    @Override
                    public void execute() {

                    }
                });
            }
        });

        // Hides itself, shows tv_finish_order, and restyles and enables ll_video in white on
        // shape_next_bg before passing 2.
        holder.getView(R.id.tv_finish_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                holder.getView(R.id.tv_finish_order).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_finish_sure).setVisibility(View.GONE);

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
            protected void onSafeClick(View v) {
                loadTtadVideo(v.getContext(), holder);
            }
        });
    }

    /**
     * Follows the same reward-video flow as the link row. The loading popup stays up until a
     * failure callback or onAdClose dismisses it, and closing the ad hides ll_video, shows
     * tv_video_finish and passes 3.
     */
    private void loadTtadVideo(Context mContext, ViewHolder holder) {
        LoadingPopupView loadingPopupView = new LoadingPopupView(mContext);
        new XPopup.Builder(mContext).asCustom(loadingPopupView).show();
        // The clicked view's context must be an Activity for this cast. The trailing Function1
        // handles a failed request by dismissing the loading popup and showing a toast.
        AdRewardVideoCall iuleAdCall = IuleAdService.getInstance().loadRewardVideo((Activity) mContext, "goods_task",AdConst.TTAD, new Function1() {
            @Override
            public void invoke(Object data) {
                if (loadingPopupView != null && loadingPopupView.isShow()) {
                    loadingPopupView.dismiss();
                }
                Toast.makeText(mContext,"视频加载失败",Toast.LENGTH_SHORT).show();
            }
        });

        // load() runs last, after onAdLoad and onAdError are attached, and a null call skips all
        // of it.
        if (iuleAdCall != null) {
            iuleAdCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource data) {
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

                                holder.getView(R.id.ll_video).setVisibility(View.GONE);
                                holder.getView(R.id.tv_video_finish).setVisibility(View.VISIBLE);
                                if (callback1 != null) {
                                    callback1.execute(3);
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
     * Copies a non-empty shibboleth to the clipboard, then tries IntentUtil.jumpTaoBaoGoods with a
     * null link and runs callback0 after a successful jump. For null data this happens at once on
     * the caller's thread, with no popup. Otherwise it happens when the JumpPopup is dismissed,
     * and callback0 runs on a new thread after a 3000 ms sleep, so callers must post any view work
     * to the main thread.
     */
    private void showJumpPopup(Context context, String shibboleth, OrdersResponse data, Callback0 callback0) {

        // TextUtils.isEmpty treats null and "" alike, so the tv_to_order path, which passes "",
        // leaves the clipboard untouched.
        if (!TextUtils.isEmpty(shibboleth)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(shibboleth + "");//复制口令到剪贴板
        }

        if (data == null) {
            // There is no delay on this path: callback0 runs right after the jump returns true.
            if (new IntentUtil().jumpTaoBaoGoods(context, null)) {
                if (callback0 != null) {
                    callback0.execute();
                }
            } else {
                ToastUtil.makeText(context, "未安装淘宝").show();
            }
            return;
        }

        JumpPopup jumpPopup = new JumpPopup(context, title);
        jumpPopup.setMessage(data.unitPrice, data.goodName, data.picUrl, data.goodId, data.fuzzyStoreName, data.platform);
        // Back-press and outside-touch dismissal are off, so each close that does fire onDismiss
        // leads to a jump attempt.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        // The link argument is null here, as in the null-data path. A false result
                        // shows a toast and skips callback0.
                        if (new IntentUtil().jumpTaoBaoGoods(context, null)) {
                            // The sleep keeps the 3000 ms delay off the main thread, which is why
                            // callback0 is invoked from this background thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(3000);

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
        return R.layout.free_task_shibboleth_head_item;
    }
}
