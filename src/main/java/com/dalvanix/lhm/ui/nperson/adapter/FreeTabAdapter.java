/*
 * Renders a single row of three tabs and tracks which one is selected. onBindViewHolder stores the
 * holder and calls updateView, which writes the labels, resets every tab to the default style,
 * wires the click handlers and then highlights the tab at index. A click changes index, asks for a
 * rebind through notifyDataSetChanged and then reports the index to the listener. update(int)
 * restyles the stored holder directly, without a rebind.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class FreeTabAdapter extends BaseDelegateAdapter<Object> {
    /**
     * Last holder bound; update() restyles through it, so it is null until the first bind.
     */
    private ViewHolder mViewHolder;
    public OnItemClickListener mOnItemClickListener;

    private String[] mStrings = new String[]{"返利规则", "商品详情", "更多推荐"};
    /**
     * Selected tab, 0 to 2; any other value leaves all three tabs in the default style.
     */
    private int index = 0;

    /**
     * Colour for unselected labels; pitchColor is applied to the selected one.
     */
    private int defaultColor = Color.parseColor("#888888");
    private int pitchColor = Color.parseColor("#F75305");

    public FreeTabAdapter(LayoutHelper helper) {
        super(helper);
    }

    /**
     * Replaces the labels without redrawing; updateView reads entries 0, 1 and 2, so fewer than
     * three entries would fail on the next bind.
     */
    public void setStrings(String... strings) {
        mStrings = strings;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position) {

    }

    /**
     * Binds without using convert, which is empty, since the single item has no data object.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mViewHolder = holder;
        updateView(holder);
    }

    /**
     * Every tab is reset before the selected one is highlighted, so a rebind after index changes
     * never leaves two tabs highlighted.
     */
    public void updateView(ViewHolder holder) {
        TextView tv1 = holder.getView(R.id.tv1);
        TextView tv2 = holder.getView(R.id.tv2);
        TextView tv3 = holder.getView(R.id.tv3);

        tv1.setText(mStrings[0]);
        tv2.setText(mStrings[1]);
        tv3.setText(mStrings[2]);

        tv1.setTypeface(Typeface.DEFAULT);
        tv2.setTypeface(Typeface.DEFAULT);
        tv3.setTypeface(Typeface.DEFAULT);

        tv1.setTextColor(defaultColor);
        tv2.setTextColor(defaultColor);
        tv3.setTextColor(defaultColor);

        View v1 = holder.getView(R.id.v1);
        View v2 = holder.getView(R.id.v2);
        View v3 = holder.getView(R.id.v3);

        v1.setVisibility(View.INVISIBLE);
        v2.setVisibility(View.INVISIBLE);
        v3.setVisibility(View.INVISIBLE);


        // Each handler sets index first so the rebind from notifyDataSetChanged draws the new
        // selection; the listener receives the index and a null second argument.
        holder.getView(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 0;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(index, null);
                }
            }
        });
        holder.getView(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 1;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(index, null);
                }
            }
        });
        holder.getView(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 2;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(index, null);
                }
            }
        });

        // For example, index 1 turns the second label to pitchColor in bold and shows v2.
        if (index == 0) {
            tv1.setTextColor(pitchColor);
            tv1.setTypeface(Typeface.DEFAULT_BOLD);
            v1.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            tv2.setTextColor(pitchColor);
            tv2.setTypeface(Typeface.DEFAULT_BOLD);
            v2.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            tv3.setTextColor(pitchColor);
            tv3.setTypeface(Typeface.DEFAULT_BOLD);
            v3.setVisibility(View.VISIBLE);
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores the selection only; the view changes on the next bind.
     */
    public void setIndex(int position) {
        index = position;
    }

    /**
     * Returns early when the tab is already selected; otherwise it redraws through the stored
     * holder, or only records the index if nothing has been bound yet.
     */
    public void update(int position) {
        if (index == position) {
            return;
        }

        index = position;

        if (mViewHolder != null) {
            updateView(mViewHolder);
        }
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Takes effect on the next call to updateView.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getPitchColor() {
        return pitchColor;
    }

    public void setPitchColor(int pitchColor) {
        this.pitchColor = pitchColor;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_tab_item;
    }

    /**
     * Always one item: the whole three-tab row.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
