/*
 * Shows a one-item "reached the bottom" footer with fixed text. The text color can be given as a
 * string, and setBackground(true) applies a background drawable. Both settings are read on each
 * bind, so they take effect at the next bind.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NoMoreAdapter extends BaseDelegateAdapter<Object> {


    public NoMoreAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_no_more;
    }

    private String color;

    public void setTextColor(String color) {
        this.color = color;
    }

    private boolean newPerson = false;

    public void setBackground(boolean newPerson) {
        this.newPerson = newPerson;
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {
    }

    /**
     * Replaces the base bind, so convert is never called for this footer.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setText(R.id.tv_content, "- 已经到底了哦 -");
        // The color string is parsed on every bind. If Color.parseColor throws, the exception is
        // caught and printed, and the text keeps its current color.
        if (!TextUtils.isEmpty(color)) {
            try {
                ((TextView) holder.getView(R.id.tv_content)).setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The drawable is applied only when the flag is true. Turning the flag off later does not
        // remove a drawable already set on the same holder.
        if (newPerson) {
            holder.setBackgroundResource(R.id.tv_content, R.drawable.new_person_bottom);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
