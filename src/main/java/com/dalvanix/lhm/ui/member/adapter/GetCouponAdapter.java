/*
 * Binds each coupon into the ticket item layout, hiding the content and prompt views and showing
 * the description, name and expiry date.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.CouponResponse;

public class GetCouponAdapter extends BaseDelegateAdapter<CouponResponse> {


    public GetCouponAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_my_ticket;
    }

    @Override
    public void convert(ViewHolder holder, CouponResponse data, int position) {
        holder.getView(R.id.tv_content).setVisibility(View.GONE);
        holder.getView(R.id.tv_prompt).setVisibility(View.GONE);
        holder.setText(R.id.tv_description, data.getDescription());
        holder.setText(R.id.tv_name, data.getName());
        // The expiry is in seconds; multiplying by the long 1000L gives milliseconds in long
        // arithmetic before the date is formatted.
        holder.setText(R.id.tv_time, String.format("%s前有效", DateUtil.getYYMMDataFromSecond(data.getExpire() * 1000L)));

    }


}
