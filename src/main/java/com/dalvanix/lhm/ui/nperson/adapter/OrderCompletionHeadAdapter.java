/*
 * Binds a header row whose tv_know button runs an optional Callback0 when tapped, so whoever sets
 * the callback decides what the tap does.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;

public class OrderCompletionHeadAdapter extends BaseDelegateAdapter<String> {


    private Callback0 callback0;

    public OrderCompletionHeadAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * Can be set before or after binding, because the click listener reads the field at tap time;
     * with a null callback the tap does nothing.
     */
    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        holder.getView(R.id.tv_know).setOnClickListener(new OnVibrateSafeClickListener(){
            @Override
            protected void onSafeClick(View v) {
                if (callback0!=null){
                    callback0.execute();
                }
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_order_completion_head;
    }
}
