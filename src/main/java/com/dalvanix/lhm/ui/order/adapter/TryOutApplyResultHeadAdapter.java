/*
 * Binds the header row of a try-out application result from a GoodsDetailsResponse, with the type
 * set through setType choosing between a pending look and a done look before the goods picture,
 * name, shop name and unit price are filled in for every type. setType must be called before
 * binding. When the type is null or is neither "0" nor "2", the background, result text and
 * return-price text are not touched here.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 试用商品申请结果_头部
 */
public class TryOutApplyResultHeadAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    /**
     * Compared with equals against "0" (pending) and "2" (done), so a null value matches neither
     * branch.
     */
    private String mGoodsType;

    public TryOutApplyResultHeadAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder viewHolder, GoodsDetailsResponse response, int i) {
        if ("0".equals(mGoodsType)) {
            viewHolder.getView(R.id.ll_bg).setBackgroundResource(R.mipmap.bg_wait);
            // 审核截止时间（秒）后一天公布结果
            viewHolder.setText(R.id.tv_result, String.format("申请结果将于%s 前公布", new SimpleDateFormat("yyyy-MM-dd").format(new Date(response.auditEndTime * 1000L + 24 * 60 * 60 * 1000L))));
            viewHolder.setText(R.id.tv_return_price, String.format("申请成功后下单返¥%s", response.returnPrice));
        } else if ("2".equals(mGoodsType)) {
            // Only this branch makes R.id.iv visible, and nothing here hides it again, so in the
            // pending case it keeps the layout's own visibility.
            viewHolder.getView(R.id.iv).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.ll_bg).setBackgroundResource(R.mipmap.bg_done);
            viewHolder.setText(R.id.tv_result, "请前往淘宝APP下单，并在下方填写订单号");
            viewHolder.setText(R.id.tv_return_price, String.format("下单后返¥%s", response.returnPrice));
        }
        viewHolder.setImage(R.id.iv_goods, response.picUrl, R.mipmap.img_shopload);
        viewHolder.setText(R.id.tv_goods_name, response.name);
        viewHolder.setText(R.id.tv_stop_name, String.format("店铺：%s", response.fuzzyStoreName));
        viewHolder.setText(R.id.tv_order_price, String.format("¥%s", response.unitPrice));
    }

    public void setType(String type) {
        mGoodsType = type;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_head_item;
    }
}
