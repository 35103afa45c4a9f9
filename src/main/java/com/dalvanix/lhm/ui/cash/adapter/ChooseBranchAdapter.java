/*
 * Adapter for a list of branches that shows each one's name and a selected or unselected icon and
 * text colour from the bean's own select flag. A tap on a row reports the previous and the tapped
 * position through the callback and then remembers the tapped position. It never changes the beans
 * itself, so the view only changes if the callback updates the flags and refreshes the list.
 */
package com.dalvanix.lhm.ui.cash.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.BranchBean;

public class ChooseBranchAdapter extends BaseDelegateAdapter<BranchBean> {

    private Callback2<Integer,Integer> callback2;

    /**
     * Starts at 0, so the first row counts as already selected and a tap on it is ignored until
     * another row has been chosen.
     */
    private int selectPosition = 0;

    public ChooseBranchAdapter(LayoutHelper helper, Callback2<Integer,Integer> callback2) {
        super(helper);
        this.callback2 = callback2;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_choose_branch;
    }

    @Override
    public void convert(ViewHolder holder, BranchBean bean, final int position) {
        holder.setText(R.id.tv_name, bean.getName());
        holder.setImageResource(R.id.iv_select_type,bean.isSelect() ? R.mipmap.pay_choose_pic : R.mipmap.choose_branch_not_select);
        TextView textView = holder.getView(R.id.tv_name);
        textView.setTextColor(Color.parseColor(bean.isSelect() ? "#F75305" : "#333333"));
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Taps on the row already remembered as selected are dropped, so the callback only
                // ever gets two different positions.
                if(position == selectPosition){
                    return;
                }
                if(callback2 != null){
                    callback2.execute(selectPosition,position);
                    // The position is only remembered when a callback exists; with a null callback
                    // every tap is ignored.
                    selectPosition = position;
                }
            }
        });

    }
}
