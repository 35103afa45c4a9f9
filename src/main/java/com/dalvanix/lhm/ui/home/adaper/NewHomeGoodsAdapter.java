/*
 * Binds each goods item in the home list and opens its details screen on tap. The item's type
 * chooses between two arrangements of the same cell. Type 2 shows a rebate price, a rebate-user
 * count and the original price, and opens GoodsRebateDetailsActivity. Any other type shows a free
 * label, an applicant count and a value price, and opens GoodsFreeTryoutsDetailsActivity. Both
 * pass the item id under IuleConstant.GOODS_ID, and prices go through BigDecimal so that trailing
 * zeros are dropped.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;

import java.math.BigDecimal;

public class NewHomeGoodsAdapter extends CommonDelegateAdapter<GoodsResponse> {

    public NewHomeGoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, GoodsResponse data, int position) {
        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);
        int goodsType = data.type;
        holder.setText(R.id.tv,String.format("%s",data.name));
        // Tags 1, 2 and 3 pick the hot, new and liked badges; any other value hides the badge.
        if (data.tag == 1) {
            holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_hot);
        } else if (data.tag == 2) {
            holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_new);
        } else if (data.tag == 3) {
            holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_goods_like);
        }else {
            holder.getView(R.id.iv_tag).setVisibility(View.GONE);
        }
        // Only isPhase equal to 1 shows the phase label; for example, phase 5 reads 第5期.
        if (data.isPhase == 1) {
            holder.getView(R.id.tv_goods_nper).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_goods_nper, String.format("第%s期", data.phase));
        }else {
            holder.getView(R.id.tv_goods_nper).setVisibility(View.GONE);
        }
        if(goodsType == 2){//返利商品
            holder.getView(R.id.ll_type_content1).setVisibility(View.GONE);
            holder.getView(R.id.tv_type_content).setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.iv_type, R.mipmap.rebate_tag_pic);
            // String.valueOf, then stripTrailingZeros and toPlainString, trims the price: 20.0
            // becomes 20 and 12.50 becomes 12.5. 100.00, which stripTrailingZeros turns into 1E+2,
            // prints as 100 instead of in exponent form.
            holder.setText(R.id.tv_type_content, TextUtil.changTVsize(String.format("¥%s",
                    new BigDecimal(String.valueOf(data.floatPrice)).stripTrailingZeros().toPlainString())));
            // Unlike the free branch, this count is not clamped at zero.
            holder.setText(R.id.tv_get_number,String.format("%s人已返利", data.userAmount));
            // An empty unitPrice leaves both price views as they were. A non-numeric value makes
            // the BigDecimal constructor throw NumberFormatException.
            if(!TextUtils.isEmpty(data.unitPrice)) {
                holder.setText(R.id.tv_old_price, String.format(" ¥%s",new BigDecimal(data.unitPrice).stripTrailingZeros().toPlainString()));
                holder.getView(R.id.tv_value_price).setVisibility(View.GONE);
                holder.getView(R.id.tv_old_price).setVisibility(View.VISIBLE);
            }
            // The listener is reassigned on every bind, so a recycled cell always opens the item
            // it is currently showing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), GoodsRebateDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.id);
                    v.getContext().startActivity(intent);
                }
            });
        }else {
            holder.getView(R.id.ll_type_content1).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_type_content).setVisibility(View.GONE);
            holder.setImageResource(R.id.iv_type, R.mipmap.free_tag_pic);
            holder.setText(R.id.tv_type_content, "免费");
            // Negative counts are shown as 0; for example, -3 gives 0人已申请.
            holder.setText(R.id.tv_get_number, String.format("%s人已申请", data.userAmount >=0 ? data.userAmount : 0));
            // The same trimming as above applies; for example, "99.00" reads 价值 ¥99.
            if(!TextUtils.isEmpty(data.unitPrice)) {
                holder.setText(R.id.tv_value_price, String.format("价值 ¥%s", new BigDecimal(data.unitPrice).stripTrailingZeros().toPlainString()));
                holder.getView(R.id.tv_value_price).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_old_price).setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), GoodsFreeTryoutsDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.id);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int inflaterLayout(int viewType) {
        return R.layout.new_home_goods_item;
    }

}
