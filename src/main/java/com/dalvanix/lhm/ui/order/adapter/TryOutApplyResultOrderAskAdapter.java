/*
 * Lists the order requirements one string per row, each numbered by its position.
 */
package com.dalvanix.lhm.ui.order.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

/**
 * 试用商品申请结果_下单要求
 */
public class TryOutApplyResultOrderAskAdapter extends BaseDelegateAdapter<String> {

    public TryOutApplyResultOrderAskAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder viewHolder, String response, int i) {
        // i is zero-based, so the first row reads "1." and the third "3.".
        viewHolder.setText(R.id.tv_1,String.format("%s.",""+(i+1)));
        viewHolder.setText(R.id.tv_2,response);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_order_ask_item;
    }
}
