/*
 * Supplies exactly one row, inflated from item_get_coupon, to a vlayout DelegateAdapter. The row
 * carries no data, so convert is empty and the click handler is attached in onBindViewHolder
 * instead. Tapping the start button opens NewPersonActivity first and then fires the onConfirm
 * callback of any listener registered through setmOnConfirmListener.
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

public class GetCouponAdapter extends BaseDelegateAdapter<Object> {

    /**
     * Optional: it stays null until setmOnConfirmListener is called, and the click handler checks
     * for that.
     */
    private OnConfirmListener mOnConfirmListener;

    public GetCouponAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setmOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    @Override
    public int getItemCount() {
        // Fixed at one regardless of any data held by the base adapter.
        return 1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_get_coupon;
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getView(R.id.tv_start_use).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(view.getContext(), NewPersonActivity.class);
                view.getContext().startActivity(intent);

                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm();
                }
            }
        });
    }
}
