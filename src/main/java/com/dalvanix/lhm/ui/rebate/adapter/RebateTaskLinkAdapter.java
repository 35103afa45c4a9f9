/*
 * Renders one task card for an order and steps the user from opening the product, through a short
 * wait, to entering an order number. Tapping find-goods shows a jump popup. When the popup is
 * dismissed, the code tries to open the goods link through IntentUtil.jumpTaoBaoGoods, and a
 * background thread calls back three seconds later. That callback is moved onto the UI thread,
 * where it reveals the finish section, reports stage 1 through callback1 and posts the task to the
 * server. The finish button then opens a write-order popup, and its confirm reports stage 1 or 2.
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
import com.dalvanix.lhm.util.IntentUtil;
import com.dalvanix.lhm.view.TextViewLineBottom;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Iterator;
import java.util.Map;

/**
 * 任务-商品链接
 */
public class RebateTaskLinkAdapter extends BaseDelegateAdapter<OrdersResponse> {
    /**
     * Stage of the card. Only the value 2 changes anything in convert: it presets the card as if
     * the find-goods step were already done.
     */
    private int steps = 1;
    private String title;
    private String linkUrl;
    /**
     * Receives the stage the card has reached. It gets 1 once the product has been opened, and 2
     * or 1 after the order is confirmed, depending on whether the finish section is showing.
     */
    private Callback1<Integer> callback1;
    /**
     * Kept across taps so that a second tap on finish-sure is ignored while this popup is still
     * showing.
     */
    private RebateWriteOrderPopup rebateWriteOrderPopup;
    /**
     * Used to post view updates back to the main thread from the delay thread that showJumpPopup
     * starts.
     */
    private FragmentActivity activity;
    public RebateTaskLinkAdapter(FragmentActivity activity,LayoutHelper layoutHelper) {
        super(layoutHelper);
        this.activity = activity;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallback1(Callback1<Integer> callback1) {
        this.callback1 = callback1;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        // Callback1 gets 1 every time this card is bound while steps is 2, not just once, so a
        // rebind reports the stage again.
        if (steps==2){
            holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
            holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);
            if (callback1!=null){
                callback1.execute(1);
            }
            holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
            ((TextView)holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
            holder.getView(R.id.tv_finish_sure).setEnabled(true);

        }

        ((TextViewLineBottom)holder.getView(R.id.tv_to_order)).setText(">>>前往淘宝下单<<<");

        // This is the only tap path that advances the stage and calls task. It does both only
        // after the jump succeeds and the three-second wait has passed.
        holder.getView(R.id.tv_find_goods_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                showJumpPopup(view.getContext(), data, new Callback0() {
                    @Override
                    public void execute() {
                        // Callback0 runs on the plain Thread started in showJumpPopup. Android
                        // views must only be changed on the main thread, so every view change is
                        // wrapped in runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.getView(R.id.tv_find_goods_sure).setVisibility(View.GONE);
                                holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);
                                holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
                                ((TextView)holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
                                holder.getView(R.id.tv_finish_sure).setEnabled(true);
                                if (callback1!=null){
                                    callback1.execute(1);
                                }
                                // Reports this good to the server after the finish section is
                                // revealed. A success refreshes all orders through
                                // OrderUpdateManage.
                                task(data.goodId);
                            }
                        });
                    }
                });
            }
        });
        // Runs the same popup and jump as find-goods, but its callback does nothing. This tap
        // never changes the stage, the views or the server state.
        holder.getView(R.id.tv_to_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                showJumpPopup(view.getContext(), data, new Callback0() {
                    @Override
                    public void execute() {


                    }
                });
            }
        });

        holder.getView(R.id.tv_finish_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Returns early so that repeated taps cannot stack a second write-order popup on
                // top of one that is already showing.
                if(rebateWriteOrderPopup!=null && rebateWriteOrderPopup.isShow()){
                    return;
                }

                rebateWriteOrderPopup = new RebateWriteOrderPopup(view.getContext(),data);
                rebateWriteOrderPopup.setConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        holder.getView(R.id.tv_finish_sure).setVisibility(View.GONE);
                        holder.getView(R.id.tv_finish_order).setVisibility(View.VISIBLE);
                        // The result depends on whether tv_finish is visible. For example, with
                        // steps set to 2, tv_finish is visible, so confirming reports 2. If
                        // tv_finish is still hidden, confirming reports 1.
                        if (holder.getView(R.id.tv_finish).getVisibility()==View.VISIBLE){
                            if (callback1!=null){
                                callback1.execute(2);
                            }
                        }else{
                            if (callback1!=null){
                                callback1.execute(1);
                            }
                        }
                    }
                });
                new XPopup.Builder(view.getContext())
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(rebateWriteOrderPopup)
                        .show();
            }
        });
    }

    /**
     * Sends goodId through the shared Api service, using the default schedulers. On success it
     * asks OrderUpdateManage to reload every order.
     */
    private void task(String goodId){
        Api.getInstance().getApiService().task(goodId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>(){

                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        OrderUpdateManage.getInstance().updateAllOrder();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Does nothing for a null item. Otherwise it resolves linkUrl and then shows the jump popup,
     * which cannot be closed by the back key or by touching outside it. The jump and the delayed
     * callback0 both happen only when the popup is dismissed.
     */
    private void showJumpPopup(Context mContext, OrdersResponse item, Callback0 callback0) {
        if (item == null) return;
        // Defaults to the platform link. It is overwritten below only when the first taskType
        // entry has the product-link key and a non-empty value. For example, a first entry whose
        // key is the product-link key and whose value is a URL makes that URL the target.
        linkUrl = item.platformLink;
        if(item.taskType!=null && item.taskType.value!=null) {
            Iterator<Map.Entry<String, Object>> iterator = item.taskType.value.entrySet().iterator();
            // only the first entry is checked for a product link
            if (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if ("商品链接".equals(entry.getKey())) {
                    String checkLink = entry.getValue().toString();
                    if (!TextUtils.isEmpty(checkLink)) {
                        linkUrl = checkLink;
                    }
                }
            }
        }

        // The title set through setTitle is shown in the popup, together with the item's price,
        // name, picture, id, store name and platform.
        JumpPopup jumpPopup = new JumpPopup(mContext, title);
        jumpPopup.setMessage(item.unitPrice, item.goodName, item.picUrl, item.goodId, item.fuzzyStoreName, item.platform);
        new XPopup.Builder(mContext)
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
                        // Reads the linkUrl field resolved above. If jumpTaoBaoGoods returns true,
                        // a new thread sleeps 3000 ms and then calls callback0. If it returns
                        // false, only a toast is shown and the stage never advances.
                        if (new IntentUtil().jumpTaoBaoGoods(mContext,linkUrl)){
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(3000);
                                        if (callback0!=null){
                                            callback0.execute();
                                        }
                                    } catch (InterruptedException e) {
                                        // If the sleep is interrupted, callback0 still runs, so
                                        // the stage advances even when the three-second wait is
                                        // cut short.
                                        if (callback0!=null){
                                            callback0.execute();
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }else {
                            ToastUtil.makeText(mContext,"未安装淘宝").show();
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

    @Override
    public int inflaterLayout() {
        // Every item of this adapter inflates this one layout.
        return R.layout.rebate_task_link_head_item;
    }

}
