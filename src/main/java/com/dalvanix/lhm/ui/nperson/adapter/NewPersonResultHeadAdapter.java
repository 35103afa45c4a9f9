/*
 * Binds a GoodsDetailsResponse into a result header, setting a fixed background, status text and
 * section title, then the goods specification, image and name.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;

public class NewPersonResultHeadAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public NewPersonResultHeadAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        holder.setBackgroundResource(R.id.ll_bg, R.mipmap.bg_done);
        holder.setText(R.id.tv_result, "领取完成，预计1-2工作日内发货");
        holder.setText(R.id.tv_title1, "礼品信息");

        // Visibility is set in both directions on every bind: the stop name and price block are
        // hidden and the specification row is shown.
        holder.getView(R.id.tv_stop_name).setVisibility(View.GONE);
        holder.getView(R.id.ll_price_msg).setVisibility(View.GONE);
        holder.getView(R.id.tv_specification).setVisibility(View.VISIBLE);

        // The specification is inserted into a fixed label format.
        holder.setText(R.id.tv_specification, String.format("规格：%s", data.specification));
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_goods_name, data.name);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_head_item;
    }
}
