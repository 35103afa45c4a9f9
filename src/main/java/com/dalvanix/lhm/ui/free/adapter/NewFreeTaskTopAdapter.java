/*
 * Supplies a single fixed banner row for a vlayout delegate list, with text chosen by the
 * useCoupon flag. getItemCount always reports one item, and onBindViewHolder writes tv_content
 * itself, so convert stays empty and no list data is used.
 */
package com.dalvanix.lhm.ui.free.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NewFreeTaskTopAdapter extends BaseDelegateAdapter<Object> {

    private boolean useCoupon = false;

    public NewFreeTaskTopAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * Nothing here notifies the adapter, so a row already on screen keeps its old text until it is
     * bound again.
     */
    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_free_task_top;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setText(R.id.tv_content,useCoupon ? "已使用必中券，申请后可直接领取" : "请按步骤申请体验商品");
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position) {

    }
}
