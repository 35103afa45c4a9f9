/*
 * Renders strings as a numbered list, one per row, with a number beside each text.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class OrdeRequireAdapter extends BaseDelegateAdapter<String> {

    public OrdeRequireAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        // Numbering is 1-based: position 0 shows "1." and position 2 shows "3.".
        holder.setText(R.id.tv_number,(position+1)+".");
        // Concatenating with "" turns a null item into the text "null" instead of passing null.
        holder.setText(R.id.tv_conent,""+data);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.orde_require_item;
    }
}
