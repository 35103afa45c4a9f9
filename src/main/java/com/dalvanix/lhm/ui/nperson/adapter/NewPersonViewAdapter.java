/*
 * Shows one fixed banner row from the view_new_person layout; the item count is always 1 and
 * binding only paints the row background, so the row does not depend on any data item.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.graphics.Color;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NewPersonViewAdapter extends BaseDelegateAdapter<Object> {

    public NewPersonViewAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    @Override
    public int getItemCount() {
        // One row no matter how much data the base adapter holds.
        return 1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.view_new_person;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(Color.parseColor("#FF5160"));
    }
}
