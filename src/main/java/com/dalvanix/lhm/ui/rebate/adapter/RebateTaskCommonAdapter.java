/*
 * Drives a staged rebate task inside one header item: the user finds the goods, confirms its link,
 * then fills in the order. The steps field, set through setSteps, decides whether binding shows
 * the first stage or goes straight to the finish stage. Clicks open XPopup dialogs (JumpPopup
 * through showJumpPopup, ShopLinkPopup and RebateWriteOrderPopup). Their confirmations change
 * views on the same holder and report the reached stage to callback1. A confirmed link also calls
 * task, which notifies the server and refreshes all orders. The popup fields are shared by the
 * adapter, so a new popup of a given kind opens only when the last one is no longer showing.
 */
package com.dalvanix.lhm.ui.rebate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.popup.JumpPopup;
import com.dalvanix.lhm.ui.popup.RebateWriteOrderPopup;
import com.dalvanix.lhm.ui.popup.ShopLinkPopup;
import com.dalvanix.lhm.util.IntentUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Iterator;
import java.util.Map;

public class RebateTaskCommonAdapter extends BaseDelegateAdapter<OrdersResponse> {

    /**
     * Receives a stage number. It gets 1 when the finish stage is reached, and also when the order
     * popup is confirmed while that stage is hidden. It gets 2 when the order popup is confirmed
     * while the finish stage is visible.
     */
    private Callback1<Integer> callback1;
    /**
     * Only the value 2 changes how convert binds; any other value leaves the layout's initial
     * state for the first stage.
     */
    private int steps = 1;
    /**
     * Kept so a tap while this popup is already showing does not open a second one on top of it.
     */
    private RebateWriteOrderPopup rebateWriteOrderPopup;
    private ShopLinkPopup shopLinkPopup;
    /**
     * Used to move view updates back onto the UI thread, because the callback from showJumpPopup
     * runs on a background thread.
     */
    private FragmentActivity activity;

    public RebateTaskCommonAdapter(FragmentActivity activity, LayoutHelper layoutHelper) {
        super(layoutHelper);
        this.activity = activity;
    }


    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setCallback(Callback1<Integer> callback) {
        this.callback1 = callback;
    }


    @Override
    public int inflaterLayout() {
        return R.layout.rebate_task_common_head_item;
    }


    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        // Step 2 means the link stage is already done, so the finish stage is shown with its
        // button enabled. This matches the ShopLinkPopup confirm path except that task is not
        // called. Because this runs during binding, each rebind with steps 2 reports stage 1 to
        // callback1 again.
        if (steps == 2) {
            holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
            holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);

            if (callback1 != null) {
                callback1.execute(1);
            }

            holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
            ((TextView) holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
            holder.getView(R.id.tv_finish_sure).setEnabled(true);
        }
        if (!TextUtils.isEmpty(data.fuzzyStoreName)) {
            holder.setText(R.id.tv_shops_name, data.fuzzyStoreName);
        }
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_find_goods, ">>>前往淘宝找商品<<<");
        holder.setText(R.id.tv_to_order, ">>>前往淘宝下单<<<");
        // Up to three entries of taskType.value fill the rows ll1, ll2 and ll3 in the map's
        // iteration order. Further entries are not shown. Rows with no entry keep the visibility
        // they have in the layout.
        if (data.taskType != null && data.taskType.value != null) {
            Iterator<Map.Entry<String, Object>> iterator = data.taskType.value.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                holder.getView(R.id.ll1).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key1, entry.getKey() + ": ");
                // For the keyword entry only the text before the first comma is shown, so "a,b,c"
                // shows "a". With no comma, or a comma at index 0, the whole string is kept.
                if ("关键词".equals(entry.getKey())) {
                    String value = entry.getValue().toString();
                    if (!TextUtils.isEmpty(value)) {
                        int index2 = value.indexOf(",");
                        if (index2 > 0) {
                            value = value.substring(0, index2);
                        }
                        holder.setText(R.id.tv_vlaue1, value);
                    }
                } else {
                    if (!TextUtils.isEmpty(entry.getValue().toString())) {
                        holder.setText(R.id.tv_vlaue1, entry.getValue().toString());
                    }
                }
            }
            // The second row follows the same rules as the first, including cutting the keyword
            // entry at its first comma.
            if (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                holder.getView(R.id.ll2).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key2, entry.getKey() + ": ");
                if ("关键词".equals(entry.getKey())) {
                    String value = entry.getValue().toString();
                    if (!TextUtils.isEmpty(value)) {
                        int index2 = value.indexOf(",");
                        if (index2 > 0) {
                            value = value.substring(0, index2);
                        }
                        holder.setText(R.id.tv_vlaue2, value);
                    }
                } else {
                    if (!TextUtils.isEmpty(entry.getValue().toString())) {
                        holder.setText(R.id.tv_vlaue2, entry.getValue().toString());
                    }
                }
            }
            // The third row repeats the same logic and is the last one filled, whatever the map
            // size.
            if (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                holder.getView(R.id.ll3).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key3, entry.getKey() + ": ");
                if ("关键词".equals(entry.getKey())) {
                    String value = entry.getValue().toString();
                    if (!TextUtils.isEmpty(value)) {
                        int index2 = value.indexOf(",");
                        if (index2 > 0) {
                            value = value.substring(0, index2);
                        }
                        holder.setText(R.id.tv_vlaue3, value);
                    }
                } else {
                    if (!TextUtils.isEmpty(entry.getValue().toString())) {
                        holder.setText(R.id.tv_vlaue3, entry.getValue().toString());
                    }
                }
            }
        }
        // After the jump popup closes and the shopping app opens, the callback fires about three
        // seconds later on a worker thread. runOnUiThread then enables the link-confirm button,
        // which unlocks the next stage.
        holder.getView(R.id.tv_find_goods).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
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
            protected void onSafeClick(View v) {
                // A new popup is built on each open so it carries this item's goodId and
                // platformLink. The isShow check stops repeated taps from stacking popups.
                if (shopLinkPopup == null || !shopLinkPopup.isShow()) {
                    shopLinkPopup = new ShopLinkPopup(v.getContext(), data.goodId, data.platformLink);
                    shopLinkPopup.setConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ToastView.showToast(v.getContext(), "商品链接正确!", R.mipmap.copy_success_pic, true);
                            // On a confirmed link the item switches from the link stage to the
                            // finish stage and enables its button, reports stage 1, then calls
                            // task for this goods id.
                            holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
                            holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);

                            holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
                            ((TextView) holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
                            holder.getView(R.id.tv_finish_sure).setEnabled(true);
                            if (callback1 != null) {
                                callback1.execute(1);
                            }
                            task(data.goodId);
                        }
                    });

                    // Back presses and outside touches do not dismiss this popup, so it closes
                    // only through its own controls.
                    new XPopup.Builder(v.getContext())
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(shopLinkPopup).show();
                }
            }
        });

        // This runs the same jump flow as the find-goods button, but its callback does nothing, so
        // no view changes after the jump.
        holder.getView(R.id.tv_to_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showJumpPopup(v.getContext(), data, new Callback0() {
                    @Override
                    public void execute() {

                    }
                });
            }
        });
        holder.getView(R.id.tv_finish_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A fresh RebateWriteOrderPopup is bound to this item's order each time, and the
                // same guard against an already-showing popup applies.
                if (rebateWriteOrderPopup == null || !rebateWriteOrderPopup.isShow()) {
                    rebateWriteOrderPopup = new RebateWriteOrderPopup(v.getContext(), data);
                    rebateWriteOrderPopup.setConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            holder.getView(R.id.tv_finish_sure).setVisibility(View.GONE);
                            holder.getView(R.id.tv_finish_order).setVisibility(View.VISIBLE);

                            // The visibility of tv_finish tells which stage the item is in. If the
                            // finish stage is showing, the order step completes stage 2; otherwise
                            // only stage 1 is reported.
                            if (holder.getView(R.id.tv_finish).getVisibility() == View.VISIBLE) {
                                if (callback1 != null) {
                                    callback1.execute(2);
                                }
                            } else {
                                if (callback1 != null) {
                                    callback1.execute(1);
                                }
                            }
                        }
                    });
                    new XPopup.Builder(v.getContext())
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(rebateWriteOrderPopup).show();
                }
            }
        });

    }


    /**
     * Sends goodsId to the task endpoint using the default schedulers. On success it asks
     * OrderUpdateManage to refresh every order. The failure handler adds no handling of its own
     * and returns false.
     */
    private void task(String goodsId) {
        Api.getInstance().getApiService()
                .task(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData baseHttpRespData) {
                        OrderUpdateManage.getInstance().updateAllOrder();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });

    }


    /**
     * 弹出跳转淘宝弹窗，关闭后尝试打开淘宝，未安装则提示
     */
    private void showJumpPopup(final Context context, OrdersResponse ordersResponse, Callback0 callback0) {
        // With no order, no popup is shown and the app jump is tried at once. The callback runs
        // right away on the calling thread, and only if the jump succeeded; otherwise a toast says
        // the app is not installed.
        if (ordersResponse == null) {
            if (new IntentUtil().jumpTaoBaoGoods(context, null)) {
                if (callback0 != null) {
                    callback0.execute();
                }
            } else {
                ToastUtil.makeText(context, "未安装淘宝").show();
            }
            return;
        }

        OrdersResponse.TaskType rebateType = ordersResponse.taskType;

        // When the task map has a keyword, the title puts the keyword's text inside a font tag
        // between the fixed prefix and suffix. Without one, the fixed title is used unchanged.
        String title = "搜索关键词找到该商品";
        if (rebateType != null && rebateType.value != null && rebateType.value.containsKey("关键词")) {
            title = "搜索" + "<font color='#FF6838'>" + rebateType.value.get("关键词") + "</font>" + "找到该商品";
        }
        JumpPopup jumpPopup = new JumpPopup(context, title);
        jumpPopup.setMessage(ordersResponse.unitPrice, ordersResponse.goodName, ordersResponse.picUrl, ordersResponse.goodId, ordersResponse.fuzzyStoreName, ordersResponse.platform);
        // Back presses and outside touches do not close the popup, so onDismiss runs only after
        // the popup's own controls close it.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated() {

                    }

                    @Override
                    public void beforeShow() {

                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        // The jump is tried only after the popup is dismissed. On success, a new
                        // thread sleeps 3000 ms and then runs callback0, and an interrupt during
                        // the sleep still runs it. The callback therefore always runs off the UI
                        // thread, and callers must post any view work back to it.
                        if (new IntentUtil().jumpTaoBaoGoods(context, null)) {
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
                            // If the jump fails, no callback runs, so the find-goods flow never
                            // enables the link-confirm button in this case.
                            ToastUtil.makeText(context, "未安装淘宝").show();
                        }
                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }
                })
                .asCustom(jumpPopup)
                .show();
    }

}
