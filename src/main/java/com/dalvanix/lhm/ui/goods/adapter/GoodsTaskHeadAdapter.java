/*
 * Binds the head card of a goods task: a banner image picked from data.type and taskType.type,
 * plus the cashback amount, picture, name, store and unit price. Empty price fields fall back to
 * the iule_zero_money string resource, and an empty store name becomes an empty string after the
 * prefix.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;

/**
 * 任务
 */
public class GoodsTaskHeadAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public GoodsTaskHeadAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_task_head_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        String type = data.type;
        String sType = data.taskType.type;
        // A base image is set for type "1" or "2", then replaced when taskType.type is "1" or "2".
        // For example, type "2" with sType "2" ends on rebate_tkl_top_pic, while type "2" with
        // sType "3" keeps head1. Any other type leaves the view with its previous image.
        if ("1".equals(type)) {
            holder.setImageResource(R.id.iv_task, R.mipmap.head2);
            if ("1".equals(sType)) {
                holder.setImageResource(R.id.iv_task, R.mipmap.free_link_top_pic);
            } else if("2".equals(sType)){
                holder.setImageResource(R.id.iv_task, R.mipmap.free_tkl_top_pic);
            }
        } else if ("2".equals(type)) {
            holder.setImageResource(R.id.iv_task, R.mipmap.head1);
            if ("1".equals(sType)) {
                holder.setImageResource(R.id.iv_task, R.mipmap.rebate_link_top_pic);
            } else if("2".equals(sType)){
                holder.setImageResource(R.id.iv_task, R.mipmap.rebate_tkl_top_pic);
            }
        }


        String p = TextUtils.isEmpty(data.returnPrice) ? holder.getContext().getString(R.string.iule_zero_money) : data.returnPrice;
        //下单后返现金额
        holder.setText(R.id.tv_return_price, String.format("下单后返¥%s", p));
        //商品图片
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        //商品名称
        holder.setText(R.id.tv_goods_name, data.name);
        //店铺名称
        holder.setText(R.id.tv_stop_name, String.format("店铺：%s", TextUtils.isEmpty(data.fuzzyStoreName) ? "" : data.fuzzyStoreName));
        //商品原价
        holder.setText(R.id.tv_order_price, "¥" + (TextUtils.isEmpty(data.unitPrice) ? holder.getContext().getString(R.string.iule_zero_money) : data.unitPrice));
    }
}
