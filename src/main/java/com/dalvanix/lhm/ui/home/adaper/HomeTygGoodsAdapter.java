/*
 * Binds each goods card in the nested horizontal list that HomeTygAdapter creates. Each bind sets
 * spacing by position, the image, an optional name, a formatted unit price and an applicant count.
 * It also attaches a click handler that picks the details screen from the goods type.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;

public class HomeTygGoodsAdapter extends BaseDelegateAdapter<GoodsResponse> {
    public HomeTygGoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_tyg_goods;
    }

    @Override
    public void convert(ViewHolder holder, final GoodsResponse data, int position) {
        // Null items return before the margins are set, unlike the limit-goods strip. A null slot
        // therefore keeps the margins from the item this holder last showed.
        if (null == data) {
            return;
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The first card gets 12dp on the left and the others 8dp. The last card gets 12dp on the
        // right and the others 0. A one-item list gets 12dp on both sides.
        layoutParams.leftMargin = DPUtil.dip2px(holder.getContext(), position == 0 ? 12 : 8);
        layoutParams.rightMargin = DPUtil.dip2px(holder.getContext(), position == getItemCount() - 1 ? 12 : 0);
        holder.itemView.setLayoutParams(layoutParams);
        holder.setImage(R.id.iv_tyg_goods, data.picUrl, R.mipmap.img_shopload);
        if (!TextUtils.isEmpty(data.name)) {
            holder.setText(R.id.tv_tyg_goods_name, data.name);
        }
        // The price is formatted with a leading space and currency sign, so unitPrice 9.9 becomes
        // " ¥ 9.9". That string then goes through TextUtil.changTVsize before display.
        holder.setText(R.id.tv_tyg_price, TextUtil.changTVsize(String.format(" ¥ %s", data.unitPrice)));
        // The applicant count is floored at 1, so 0 or a negative value shows "1人申请" and 25 shows
        // "25人申请".
        holder.setText(R.id.tv_get_number, String.format("%s人申请", data.userAmount < 1 ? 1 : data.userAmount));
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Type 2 opens the rebate details screen. Every other type value opens the
                // free-tryout screen. Both pass the goods id under the same extra key.
                if (data.type == 2) {
                    Intent intent = new Intent(v.getContext(), GoodsRebateDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.id);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), GoodsFreeTryoutsDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.id);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }
}
