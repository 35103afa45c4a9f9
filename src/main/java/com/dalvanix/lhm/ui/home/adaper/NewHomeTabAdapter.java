/*
 * Draws a single-item strip of four tabs and tracks the selected one in index. Each bind resets
 * all four labels to the default color, normal weight and hidden indicator, then highlights the
 * tab at index. A tap sets index, calls notifyDataSetChanged to rebind, and reports the index to
 * the listener. update(int) does the same from outside but redraws through the holder remembered
 * from the last bind. The titles array needs at least four entries because every bind reads
 * entries 0 through 3.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NewHomeTabAdapter extends BaseDelegateAdapter<Object> {

    public NewHomeTabAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.new_home_tab_item;
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    /**
     * The strip is always one item regardless of data. Binding goes through the overridden
     * onBindViewHolder rather than convert.
     */
    @Override
    public int getItemCount() {
        return 1;
    }


    /**
     * Selected tab, meaningful from 0 to 3; it starts on the first tab.
     */
    private int index = 0;

    /**
     * Replaces the default titles. At least four must be passed, since updateView reads
     * titleStrings[0] to [3].
     */
    public void setTitleStrings(String... titleStrings) {
        this.titleStrings = titleStrings;
    }

    public void setSubTitleStrings(String... subTitleStrings) {
        this.subTitleStrings = subTitleStrings;
    }

    /**
     * White background while the strip sticks to the top; applied on the next bind.
     */
    public void setBackWhite(boolean backWhite) {
        this.backWhite = backWhite;
    }

    private String[] subTitleStrings;
    private boolean backWhite;
    private int titleChooseColor = Color.parseColor("#F75305");//选中颜色
    private int titleColor = Color.parseColor("#333333");//默认颜色
    private String[] titleStrings = new String[]{"全部", "好物疯抢", "低价折扣", "好物预告"};

    /**
     * The holder from the latest bind, kept so update can restyle the tabs directly without a full
     * notify.
     */
    private ViewHolder mViewHolder;

    /**
     * Replaces the base bind and bypasses convert. It records the holder before drawing so that
     * later update calls reach the current view.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mViewHolder = holder;
        updateView(holder);
    }

    public void updateView(ViewHolder holder) {
        TextView tv1 = holder.getView(R.id.tv1);
        TextView tv2 = holder.getView(R.id.tv2);
        TextView tv3 = holder.getView(R.id.tv3);
        TextView tv4 = holder.getView(R.id.tv4);
        View view1 = holder.getView(R.id.view1);
        View view2 = holder.getView(R.id.view2);
        View view3 = holder.getView(R.id.view3);
        View view4 = holder.getView(R.id.view4);
        tv1.setText(titleStrings[0]);
        tv2.setText(titleStrings[1]);
        tv3.setText(titleStrings[2]);
        tv4.setText(titleStrings[3]);
        // The background is read from backWhite on every bind, so a change to the flag shows only
        // after a rebind or an update call.
        holder.itemView.setBackgroundColor(backWhite ? Color.WHITE : Color.TRANSPARENT);

        // All tabs are reset first, so the previously selected tab loses its color, bold weight
        // and indicator when the same holder is restyled.
        tv1.setTextColor(titleColor);
        tv2.setTextColor(titleColor);
        tv3.setTextColor(titleColor);
        tv4.setTextColor(titleColor);
        tv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);

        // Listeners are re-attached on each bind. Tapping the already selected tab still rebinds
        // and notifies, unlike update, which returns early when the index is unchanged.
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

        holder.getView(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 3;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(index, null);
                }
            }
        });


        // An index outside 0 to 3 leaves every tab in the default style.
        if (index == 0) {
            tv1.setTextColor(titleChooseColor);
            tv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view1.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            tv2.setTextColor(titleChooseColor);
            tv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view2.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            tv3.setTextColor(titleChooseColor);
            tv3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view3.setVisibility(View.VISIBLE);
        } else if (index == 3) {
            tv4.setTextColor(titleChooseColor);
            tv4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view4.setVisibility(View.VISIBLE);
        }
    }


    public int getIndex() {
        return index;
    }

    /**
     * Only stores the value. Nothing is redrawn and the listener is not called until the next
     * bind.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Ignores the current index and any index at or beyond the title count. For example, update(2)
     * while tab 0 is selected restyles tab 3 at once and calls the listener with 2. A negative
     * value passes both checks and leaves no tab highlighted.
     */
    public void update(int index) {
        if (this.index == index) {
            return;
        }

        if (index >= titleStrings.length) {
            return;
        }

        this.index = index;
        if (mViewHolder != null) {
            this.updateView(mViewHolder);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(index, null);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
