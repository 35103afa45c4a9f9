/*
 * Shows an amount for each string item and wires a share button that starts the system share flow
 * through SystemShareUtil, using the context given at construction.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.SystemShareUtil;

public class OrderCompletionResult extends BaseDelegateAdapter<String> {

    private Context mContext;

    public OrderCompletionResult(LayoutHelper layoutHelper, Context mContext) {
        super(layoutHelper);
        this.mContext = mContext;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        // The item is shown with a plus sign in front, e.g. "12.5" displays as "+12.5", and a null
        // item shows "+null".
        holder.setText(R.id.tv_price,"+"+data);
        holder.getView(R.id.tv_share).setOnClickListener(new OnVibrateSafeClickListener(){
            @Override
            protected void onSafeClick(View v) {
                SystemShareUtil.startSystemShare(mContext);
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.order_completion_item;
    }
}
