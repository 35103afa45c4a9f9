/*
 * Fills a goods summary row from a GoodsDetailsResponse with its image, name, store, price and a
 * return amount, substituting the iule_zero_money string resource when a price field is empty.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;

public class OrdeWriteGoodsInfoAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public OrdeWriteGoodsInfoAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);
        // Example: returnPrice "3.5" gives 下单后返¥3.5, while a null or empty returnPrice inserts the
        // iule_zero_money string instead.
        holder.setText(R.id.tv_unit_price, String.format("下单后返¥%s",
                !TextUtils.isEmpty(data.returnPrice) ? data.returnPrice : holder.getContext()
                        .getString(R.string.iule_zero_money)));
        holder.setText(R.id.tv_name,data.name);
        // An empty or null store name still shows the 店铺： prefix with nothing after it.
        holder.setText(R.id.tv_stop_name, String.format("店铺：%s",
                !TextUtils.isEmpty(data.fuzzyStoreName) ? data.fuzzyStoreName : ""));
        // Same fallback as the return amount, applied to unitPrice.
        holder.setText(R.id.tv_price, String.format("¥%s",
                !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : holder.getContext()
                        .getString(R.string.iule_zero_money)));
    }

    @Override
    public int inflaterLayout() {
        return R.layout.orde_write_goods_info_item;
    }
}
