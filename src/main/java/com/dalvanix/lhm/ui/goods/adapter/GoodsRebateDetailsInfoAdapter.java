/*
 * Binds the header card of a rebate item: the price with the currency sign, order price, remaining
 * count, rebate amount, spec, title with optional phase, and a platform icon. Every value is read
 * from the single GoodsDetailsResponse, and nothing is kept between binds.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.StringUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;

public class GoodsRebateDetailsInfoAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public GoodsRebateDetailsInfoAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_rebate_details_info_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        holder.setText(R.id.tv_type, StringUtil.textSizeTransition("¥" + data.floatPrice, new Integer[]{14, 20}, new String[]{"¥"}));

        holder.setText(R.id.tv_base_price, String.format("下单价  ¥%s", data.unitPrice));
        holder.setText(R.id.tv_get_number, String.format("剩余%s份", data.leftAmount));
        // Only returnPrice falls back to the zero-money string resource when empty; unitPrice and
        // leftAmount go through String.format directly, so a null shows as "null".
        holder.setText(R.id.tv_back_price,String.format("下单后返¥%s",  TextUtils.isEmpty(data.returnPrice) ? holder.getContext().getString(R.string.iule_zero_money) : data.returnPrice));

        holder.setText(R.id.tv_spec,data.specification);

        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(data.name)) {
            stringBuilder.append(data.name);
        }
        if (data.isPhase == 1) {
            stringBuilder.append(String.format("-第%s期", data.phase));
        }
        // The title is left untouched when name and phase are both absent; with isPhase 1 the
        // phase is appended, e.g. "-第2期".
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            holder.setText(R.id.tv_goods_title, String.format("       %s", stringBuilder.toString()));
        }

        // Any platform value other than "2" or "1", including null, gets the third icon, so every
        // bind sets one.
        if ("2".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform, R.mipmap.pdd_logo);
        } else if ("1".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform, R.mipmap.cat);
        } else {
            holder.setImageResource(R.id.iv_platform, R.mipmap.taobao);
        }
    }
}
