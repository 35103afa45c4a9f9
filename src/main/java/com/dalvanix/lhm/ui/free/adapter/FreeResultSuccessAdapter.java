/*
 * Binds one order row of the free-trial success header: the goods picture, name, shop and price, a
 * countdown to the order deadline, and three buttons. The order button opens a JumpPopup, and
 * closing that popup opens the order's platformLink through IntentUtil. The refund button opens a
 * RebateWriteOrderPopup, which reports back through the listener given to setOnConfirmListener.
 * The rules button opens CommonWebActivity on a configurable page. The title from setTitle is read
 * only when the jump popup is built, so it must be set before the user taps.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.popup.JumpPopup;
import com.dalvanix.lhm.ui.popup.RebateWriteOrderPopup;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.IntentUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class FreeResultSuccessAdapter extends BaseDelegateAdapter<OrdersResponse> {

    /**
     * Holds only the countdown view from the most recent convert call, because each bind replaces
     * it; finishAdapter therefore cancels just that one timer.
     */
    private CountDownView countDownView;
    /**
     * Passed to each RebateWriteOrderPopup when it is created, so it must be set before the refund
     * button is tapped.
     */
    private OnConfirmListener onConfirmListener;
    private RebateWriteOrderPopup rebateWriteOrderPopup;
    private String title;

    public FreeResultSuccessAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setTitle(String title){
        this.title = title;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_goods_name, data.goodName);
        holder.setText(R.id.tv_shop_name, String.format("店铺：%s", data.fuzzyStoreName));
        holder.setText(R.id.tv_order_price, String.format("¥%s", data.unitPrice));
        countDownView = holder.getView(R.id.tv_left_time);
        // failTime is in seconds and is scaled to milliseconds before it is compared with the
        // clock. For example, a failTime 3,661 s ahead of now gives 3,661,000 ms, and the
        // countdown first shows 01:01:01. Once the deadline has passed, no timer is started and
        // the view keeps its layout text.
        if (data.failTime * 1000L>System.currentTimeMillis()){
            countDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    // Only hours, minutes and seconds are formatted; the day count passed to
                    // onDate is not shown.
                    String time = String.format("%02d:%02d:%02d", hour, minute, second);
                    countDownView.setText(String.format("请在%s内完成下单", time));
                }
            });
            countDownView.start();
        }
        holder.getView(R.id.tv_to_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showJumpPopup(v.getContext(), data);
            }
        });
        holder.getView(R.id.tv_receive_refund).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Ignores a tap while the previous refund popup is still showing, so only one form
                // is open at a time.
                if (rebateWriteOrderPopup != null && rebateWriteOrderPopup.isShow()) {
                    return;
                }
                rebateWriteOrderPopup = new RebateWriteOrderPopup(v.getContext(), data);
                rebateWriteOrderPopup.setConfirmListener(onConfirmListener);
                new XPopup.Builder(v.getContext())
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(rebateWriteOrderPopup)
                        .show();
            }
        });
        holder.getView(R.id.tv_look_rules).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String url = "http://h5.shop.example/h5/web-h5/detail/list02.html";
                // A non-empty freeTrial value from the loaded config replaces the built-in rules
                // page. With no config, or an empty value, the default stays.
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().freeTrial)) {
                    url = ApiRequestUtil.getInstance().getmConfig().freeTrial;
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });
    }

    private void showJumpPopup(Context context, OrdersResponse taobao) {
        if (taobao == null) {
            return;
        }
        // The title set through setTitle becomes the popup heading and is read at tap time, not at
        // bind time.
        JumpPopup jumpPopup = new JumpPopup(context,title);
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
                        // The link opens only after the popup closes. Back presses and outside
                        // taps are turned off, so the popup's own controls must close it.
                        IntentUtil intentUtil = new IntentUtil();
                        intentUtil.jumpTaoBaoGoods(context,taobao.platformLink);
                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }
                }).asCustom(jumpPopup)
                .show();
    }

    public void finishAdapter() {
        // Safe to call before any bind, because the view stays null until convert runs with a
        // future deadline.
        if (countDownView != null) {
            countDownView.cancel();
        }
    }
    @Override
    public int inflaterLayout() {
        return R.layout.free_result_success_head_item;
    }
}
