/*
 * Supplies a single row without data, inflated from item_get_coupon_image, whose skip button works
 * in one of two ways chosen through setComeType. It either hands control back to the host through
 * the confirm listener or starts NewPersonActivity. Since the row has nothing to bind, convert is
 * empty and the handler is attached in onBindViewHolder.
 */
package com.dalvanix.lhm.ui.login.adapter;

import android.content.Intent;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class GetCouponImageAdapter extends BaseDelegateAdapter<Object> {

    private OnConfirmListener mOnConfirmListener;

    // 1: skip only notifies the listener; otherwise opens NewPersonActivity
    private int comeType = 0;

    public GetCouponImageAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * The value is read when the user taps, not when the row is bound, so a change made after
     * binding still takes effect.
     */
    public void setComeType(int comeType) {
        this.comeType = comeType;
    }

    public void setmOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    @Override
    public int getItemCount() {
        // Always one row, independent of any list held by the base adapter.
        return 1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_get_coupon_image;
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getView(R.id.tv_skip).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (comeType == 1) {
                    if (mOnConfirmListener != null) {
                        mOnConfirmListener.onConfirm();
                    }
                } else {
                    Intent intent = new Intent(view.getContext(), NewPersonActivity.class);
                    view.getContext().startActivity(intent);
                }
            }
        });
    }
}
