/*
 * Binds order entries to free-goods rows showing picture, name, price, participant count and a
 * countdown to the entry's failTime. Each bound countdown view is stored in countDownViewList, so
 * finishAdapter can cancel every timer when the host is done with the list. When a countdown ends,
 * OrderUpdateManage is asked to update all orders. Tapping the claim button opens
 * FreeGoodsDetailsActivity for the entry's goods and then calls the optional confirm listener.
 */
package com.dalvanix.lhm.ui.login.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.List;

public class GetCouponGoodsAdapter extends BaseDelegateAdapter<OrdersResponse> {

    private OnConfirmListener mOnConfirmListener;

    public GetCouponGoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * Receives the countdown view on every convert call, so a view bound twice is stored twice;
     * finishAdapter walks the whole list.
     */
    private List<CountDownView> countDownViewList = new ArrayList<>();

    public void setmOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_get_coupon_goods;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        if (data == null) {
            return;
        }

        CountDownView countDownView = holder.getView(R.id.cdv_get_coupon);
        // failTime is treated as seconds and scaled to milliseconds, and the L suffix keeps the
        // product in long arithmetic. Example: a failTime 90 seconds after now gives 90000 ms
        // remaining, so the timer starts; a time already past goes to the else branch.
        if (data.failTime * 1000L - System.currentTimeMillis() > 0) {
            countDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    // Only hour, minute and second are shown, and the day value is not used. Each
                    // field is padded to two digits, so 1 h 5 min 9 s gives 01:05:09.
                    String time = String.format("%02d:%02d:%02d", hour, minute, second);
                    countDownView.setText(String.format("商品将在%s后自动失效", time));
                }
            });
            countDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    OrderUpdateManage.getInstance().updateAllOrder();
                }
            });
            countDownView.start();
        } else {
            // An expired entry shows a fixed all-zero countdown, and no timer is started.
            countDownView.setText("商品将在00:00:00后自动失效");
        }

        countDownViewList.add(countDownView);

        if (!TextUtils.isEmpty(data.picUrl)) {
            holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        }
        if (!TextUtils.isEmpty(data.goodName)) {
            holder.setText(R.id.tv_goods_name, data.goodName);
        }

        if (!TextUtils.isEmpty(data.unitPrice)) {
            holder.setText(R.id.tv_goods_price, TextUtil.changTVsize(data.unitPrice));
        }
        // A missing participant count is written back into the entry as "0", so the label always
        // gets a number.
        if (TextUtils.isEmpty(data.userAmount)) {
            data.userAmount = "0";
        }
        holder.setText(R.id.tv_get_number, String.format("已有%s人体验", data.userAmount));

        holder.getView(R.id.tv_start_get).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(view.getContext(), FreeGoodsDetailsActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                // The goods id and a type of 1 are the only extras passed, and the activity starts
                // before the listener is notified.
                intent.putExtra("type", 1);
                view.getContext().startActivity(intent);

                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm();
                }
            }
        });

    }

    public void finishAdapter() {
        // Skips null entries and does nothing when no row has been bound; the list itself is not
        // cleared.
        if (countDownViewList != null && countDownViewList.size() > 0) {
            for (CountDownView countDownView : countDownViewList) {
                if (countDownView != null) {
                    countDownView.cancel();
                }
            }
        }
    }
}
