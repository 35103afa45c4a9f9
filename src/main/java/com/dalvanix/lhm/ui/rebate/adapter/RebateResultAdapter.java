/*
 * Binds one OrdersResponse into a rebate-result item by filling the title, rebate and unit price,
 * image, goods name and store name, and wiring two buttons. The "know" button forwards to an
 * optional OnConfirmListener supplied through setOnConfirmListener. The rules button opens
 * CommonWebActivity with a URL chosen by order type. It uses the configured URL from
 * ApiRequestUtil when there is one and a fixed fallback page otherwise.
 */
package com.dalvanix.lhm.ui.rebate.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class RebateResultAdapter extends BaseDelegateAdapter<OrdersResponse> {

    /**
     * Optional; while it is null the "know" button does nothing. The click reads this field when
     * it fires, not when the item is bound, so setting it after binding still takes effect.
     */
    private OnConfirmListener onConfirmListener;

    public RebateResultAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.rebate_result_item;
    }


    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {

        // Only orderType "1" gets the first title; any other value, including null, gets the
        // second, and calling equals on the literal keeps a null orderType from throwing.
        if ("1".equals(data.orderType)) {
            holder.setText(R.id.tv_goods_title, "体验商品");
        } else {
            holder.setText(R.id.tv_goods_title, "商品信息");
        }
        holder.setText(R.id.tv_return_price, String.format("购买后返¥%s", data.returnPrice));
        holder.setText(R.id.tv_order_price, String.format("¥%s", data.unitPrice));
        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);
        // The name is written only when non-empty, so an empty or null name leaves whatever text
        // the view already shows.
        if (!TextUtils.isEmpty(data.goodName)) {
            holder.setText(R.id.tv_goods_name, data.goodName);
        }
        holder.setText(R.id.tv_shop_name, String.format("店铺：%s", data.storeName));

        holder.getView(R.id.tv_know).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });

        //如果订单类型为1则为体验返利订单
        if ("1".equals(data.orderType)) {
            //订单性质为免费
            holder.setImageResource(R.id.iv_rules, R.mipmap.free_result_head_pic);
        }

        holder.getView(R.id.tv_look_rules).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

                String url = "";
                Intent intent;
                if ("1".equals(data.orderType)) {
                    // The configured freeTrial URL is used only when a config exists and that
                    // field is non-empty; otherwise the fixed page is used. Both branches pass the
                    // chosen URL to CommonWebActivity under the extra key "url".
                    url = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().freeTrial) ? ApiRequestUtil.getInstance().getmConfig().freeTrial : "http://h5.shop.example/h5/app-h5/detail/list02.html";
                    intent = new Intent(v.getContext(), CommonWebActivity.class);
                    intent.putExtra("url", url);
                    v.getContext().startActivity(intent);
                } else {
                    url = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().superRebate) ? ApiRequestUtil.getInstance().getmConfig().superRebate : "http://h5.shop.example/h5/app-h5/detail/list03.html";
                    intent = new Intent(v.getContext(), CommonWebActivity.class);
                    intent.putExtra("url", url);
                    v.getContext().startActivity(intent);
                }


            }
        });
    }
}
