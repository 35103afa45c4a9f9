/*
 * Fills one goods row from an order record, copying the product picture, store name, specification
 * and price into the row views of item_evalua_goods. The price is shown with the currency suffix 元
 * appended, so a returnPrice of 12.5 displays as "12.5元".
 */
package com.dalvanix.lhm.ui.evalua.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;

public class EvaluaGoodsAdapter extends BaseDelegateAdapter<OrdersResponse> {

    public EvaluaGoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse ordersResponse, int position) {
        // A null item returns before any view is touched, so a recycled row keeps whatever it
        // showed for its previous item.
        if (ordersResponse == null) {
            return;
        }
        holder.setImage(R.id.iv_goods, ordersResponse.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_goods_name, ordersResponse.storeName);
        holder.setText(R.id.tv_goods_spec, ordersResponse.specification);
        holder.setText(R.id.tv_goods_price, String.format("%s元", ordersResponse.returnPrice));
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_evalua_goods;
    }
}
