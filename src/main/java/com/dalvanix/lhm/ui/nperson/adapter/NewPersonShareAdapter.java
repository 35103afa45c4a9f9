/*
 * Shows one row that opens the system share flow when tapped, using the Context passed to the
 * constructor rather than the view's own.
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

public class NewPersonShareAdapter extends BaseDelegateAdapter<Object> {
    /**
     * Held for the adapter's lifetime and passed to SystemShareUtil.startSystemShare on each
     * click.
     */
    private Context mContext;

    public NewPersonShareAdapter(LayoutHelper helper, Context context) {
        super(helper);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    /**
     * Binds without convert, which is empty; the click listener is set again on each bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                SystemShareUtil.startSystemShare(mContext);
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.new_person_share_item;
    }

    /**
     * Always exactly one row.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
