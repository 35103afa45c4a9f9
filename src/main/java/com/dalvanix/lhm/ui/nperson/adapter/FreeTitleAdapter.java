/*
 * Binds each string as a title row whose layout and styling depend on flags set beforehand.
 * newPersonCome picks the layout in inflaterLayout and, when false, convert also paints the row
 * with defaultBackground; styleBold makes convert set the title bold.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class FreeTitleAdapter extends BaseDelegateAdapter<String> {
    public int defaultBackground = Color.parseColor("#ffffff");
    private boolean styleBold = false;
    private boolean newPersonCome = false;

    public FreeTitleAdapter(LayoutHelper helper) {
        super(helper);
    }

    public int getDefaultBackground() {
        return defaultBackground;
    }

    public void setDefaultBackground(int defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    /**
     * Parses a colour string such as "#ffffff" with Color.parseColor, which throws on an
     * unparseable value.
     */
    public void setDefaultBackground(String color) {
        this.defaultBackground = Color.parseColor(color);
    }

    public void setNewPersonCome(boolean newPersonCome) {
        this.newPersonCome = newPersonCome;
    }

    public void setTextStyle(boolean styleBold) {
        this.styleBold = styleBold;
    }

    /**
     * The layout is chosen when views are created, so setNewPersonCome has to be called before the
     * list is first shown to take effect.
     */
    @Override
    public int inflaterLayout() {
        if (newPersonCome) {
            return R.layout.new_free_title_item;
        } else {
            return R.layout.free_title_item;
        }
    }

    @Override
    public void convert(ViewHolder holder, String o, int position) {
        holder.setText(R.id.tv, o);
        if (!newPersonCome) holder.itemView.setBackgroundColor(defaultBackground);
        if (styleBold) {
            TextView tv = holder.getView(R.id.tv);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
