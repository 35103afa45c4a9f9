/*
 * Binds each string in the adapter's data to the tv_not_suggest text view of one not_suggest_item
 * row, leaving the layout helper and item count to BaseDelegateAdapter.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NotSuggestAdapter extends BaseDelegateAdapter<String> {

    public NotSuggestAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        holder.setText(R.id.tv_not_suggest, data);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.not_suggest_item;
    }


}
