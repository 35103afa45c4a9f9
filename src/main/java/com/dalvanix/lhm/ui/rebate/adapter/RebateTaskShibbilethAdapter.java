/*
 * Renders one task card whose first taskType value is a text string. The card shows that text, and
 * tapping open-link copies it to the clipboard and shows a jump popup. When the popup is
 * dismissed, the code tries to open the app through IntentUtil.jumpTaoBaoGoods with no link, and a
 * background thread calls back three seconds later. On the first such callback only, the code
 * enables finish-sure on the UI thread, reports stage 1 and posts the task. The finish button
 * opens a write-order popup whose confirm always reports stage 2. The steps field lets a caller
 * preset the card to its second stage.
 */
package com.dalvanix.lhm.ui.rebate.adapter;

import android.content.ClipboardManager;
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

public class RebateTaskShibbilethAdapter extends BaseDelegateAdapter<OrdersResponse> {
    /**
     * Stage of the card. The value 2 presets the card so that the open-link button is hidden and
     * the finish section is shown with finish-sure enabled.
     */
    private int steps = 1;
    /**
     * Adapter-wide flag, shared by every item this adapter binds. After the first completed
     * open-link wait, later completions skip enabling finish-sure, reporting the stage and calling
     * task.
     */
    private boolean clickOpenLink = false;
    private String title;
    private RebateWriteOrderPopup rebateWriteOrderPopup;
    /**
     * Receives 1 when finish-sure becomes enabled, and 2 when an order is confirmed.
     */
    private Callback1<Integer> callback1;
    /**
     * Used to post view updates to the main thread from the delay thread that showJumpPopup
     * starts.
     */
    private FragmentActivity activity;

    public RebateTaskShibbilethAdapter(FragmentActivity activity, LayoutHelper layoutHelper) {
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
        // Callback1 gets 1 every time this card is bound while steps is 2, so rebinding reports
        // the stage again.
        if (steps==2){
            holder.getView(R.id.tv_open_link).setVisibility(View.GONE);
            holder.getView(R.id.tv_finish).setVisibility(View.VISIBLE);
            if (callback1!=null){
                callback1.execute(1);
            }
            holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
            ((TextView)holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
            holder.getView(R.id.tv_finish_sure).setEnabled(true);
        }
        ((TextViewLineBottom)holder.getView(R.id.tv_to_order)).setText(">>>前往淘宝下单<<<");
        // If there is no taskType value, or the map is empty, the text view is left unset and
        // tv_open_link gets no click listener.
        if (data.taskType!=null && data.taskType.value!=null) {
            Iterator<Map.Entry<String, Object>> iterator = data.taskType.value.entrySet().iterator();
            // the first entry holds the shibboleth text
            if (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                    // Reads the first entry whatever its key is. This value is both shown on the
                    // card and copied to the clipboard when open-link is tapped.
                    String value = entry.getValue().toString();
                    holder.setText(R.id.tv_taobao_link, value);
                    // Uses a plain OnClickListener, unlike the other buttons, so this tap goes
                    // straight to showJumpPopup.
                    holder.getView(R.id.tv_open_link).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showJumpPopup(view.getContext(), value, data, new Callback0() {
                                        @Override
                                        public void execute() {
                                            // The flag is read and then set inside callback0,
                                            // which runs on the delay thread. The first completion
                                            // enables finish-sure and calls task, and every later
                                            // one only sets the flag again.
                                            if (!clickOpenLink){
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        holder.getView(R.id.tv_finish_sure).setBackgroundResource(R.drawable.shape_next_bg);
                                                        ((TextView)holder.getView(R.id.tv_finish_sure)).setTextColor(Color.parseColor("#FFFFFF"));
                                                        holder.getView(R.id.tv_finish_sure).setEnabled(true);
                                                        if (callback1!=null){
                                                            callback1.execute(1);
                                                        }
                                                        task(data.goodId);
                                                    }
                                                });
                                            }
                                            clickOpenLink = true;

                                        }
                                    });
                        }
                    });
            }
        }

        // Passes an empty value, so nothing is copied to the clipboard. Its callback is empty, so
        // this tap never changes the stage.
        holder.getView(R.id.tv_to_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                showJumpPopup(view.getContext(), "",data, new Callback0() {
                    @Override
                    public void execute() {

                    }
                });
            }
        });


        holder.getView(R.id.tv_finish_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Returns early so that repeated taps cannot open a second write-order popup while
                // one is already showing.
                if(rebateWriteOrderPopup!=null && rebateWriteOrderPopup.isShow()){
                    return;
                }

                rebateWriteOrderPopup = new RebateWriteOrderPopup(view.getContext(),data);
                rebateWriteOrderPopup.setConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        holder.getView(R.id.tv_finish_sure).setVisibility(View.GONE);
                        holder.getView(R.id.tv_finish_order).setVisibility(View.VISIBLE);
                        // Unlike the link card, confirming here always reports 2, whether or not
                        // the finish section is visible.
                        if (callback1!=null){
                            callback1.execute(2);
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
     * reloads every order through OrderUpdateManage.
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
     * Copies a non-empty value to the clipboard first. A null item skips the popup and the
     * three-second wait entirely. In that case callback0 runs at once on the calling thread if
     * jumpTaoBaoGoods returns true, and otherwise only a toast appears.
     */
    private void showJumpPopup(Context mContext, String value, OrdersResponse item, Callback0 callback0) {
        if (!TextUtils.isEmpty(value)){
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(value+"");
        }

        if (item==null){
            if (new IntentUtil().jumpTaoBaoGoods(mContext,null)) {
                if (callback0!=null){
                    callback0.execute();
                }
            }else{
                ToastUtil.makeText(mContext,"未安装淘宝").show();
            }

            return;
        }

        // The title set through setTitle heads the popup, which also shows the item's price, name,
        // picture, id, store name and platform.
        JumpPopup jumpPopup = new JumpPopup(mContext,title);
        jumpPopup.setMessage(item.unitPrice,item.goodName,item.picUrl,item.goodId,item.fuzzyStoreName,item.platform);

        // Back-key and outside-touch dismissal are turned off, so the jump below starts only when
        // the popup's own controls dismiss it.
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
                        // Passes null, not an item link, so the jump has no product target. If
                        // jumpTaoBaoGoods returns true, callback0 runs after a 3000 ms sleep on a
                        // new thread. If it returns false, only the toast appears.
                        if (new IntentUtil().jumpTaoBaoGoods(mContext,null)){
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(3000);
                                        if (callback0!=null){
                                            callback0.execute();
                                        }
                                    }catch (InterruptedException e) {
                                        // If the sleep is interrupted, callback0 still runs, so an
                                        // interrupted wait advances the card just as a full wait
                                        // does.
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
        return R.layout.rebate_task_shibboleth_head_item;
    }

}
