/*
 * Binds each GoodsResponse to one goods_item cell in a vlayout delegate adapter and picks one of
 * two looks from the item's type. Type 2 shows a price-based rebate card whose tap opens
 * GoodsRebateDetailsActivity. Every other type shows a free-tryout card whose tap opens
 * GoodsFreeTryoutsDetailsActivity. Both branches fill the same image, name, tag, applicant-count
 * and original-price views, and pass the item id under IuleConstant.GOODS_ID.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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

public class GoodsAdapter extends CommonDelegateAdapter<GoodsResponse> {

    private final static String TAG = "GoodsAdapter";
    public GoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout(int type) {
        // Every item uses this one layout whatever its view type, so convert must set each toggled
        // view on every bind.
        return R.layout.goods_item;
    }

    @Override
    public void convert(ViewHolder helper, final GoodsResponse data, int position) {
        helper.setImage(R.id.iv,data.picUrl,R.mipmap.img_shopload);
        int types = data.type;
        helper.setText(R.id.tv,String.format("      %s",data.name));
        // Only a tag value of 1 shows the tag image; any other value removes it from the layout
        // with GONE.
        helper.getView(R.id.iv_tag).setVisibility(data.tag == 1?View.VISIBLE: View.GONE);
        // The platform is compared as a string; values other than "0" and "1" set no image here.
        if("0".equals(data.platform)){
            helper.setImageResource(R.id.iv_platform,R.mipmap.taobao);
        }else if("1".equals(data.platform)){
            helper.setImageResource(R.id.iv_platform,R.mipmap.cat);
        }
        // Only type 2 takes the rebate branch; 0, 1 and any other value fall through to the
        // free-tryout branch.
        if(types == 2){
            helper.getView(R.id.ll_type_content1).setVisibility(View.GONE);
            helper.getView(R.id.tv_type_content).setVisibility(View.VISIBLE);
            helper.setBackgroundResource(R.id.tv_type,R.drawable.shape_radius_blue_4dp_bg);
            helper.setText(R.id.tv_type,"超级返利");
            // Going through String.valueOf makes BigDecimal parse the decimal text of floatPrice;
            // stripTrailingZeros then toPlainString turn 12.50 into "12.5" and 10.0 into "10"
            // rather than "1E+1".
            String price = String.format("¥%s", new BigDecimal(String.valueOf(data.floatPrice)).stripTrailingZeros().toPlainString());
            Log.i(TAG, "convert: "+price);
            helper.setText(R.id.tv_type_content, TextUtil.changTVsize(price));
            // A negative userAmount is shown as 0.
            helper.setText(R.id.tv_get_number,String.format("%s人已申请",data.userAmount>=0?data.userAmount:0));
            // unitPrice is text parsed by BigDecimal, which throws NumberFormatException on
            // non-numeric input; null or empty clears the view so a recycled cell shows no old
            // price.
            if (!TextUtils.isEmpty(data.unitPrice)){
                helper.setText(R.id.tv_old_price, String.format(" ¥%s", new BigDecimal(data.unitPrice).stripTrailingZeros().toPlainString()));
            } else {
                helper.setText(R.id.tv_old_price, "");
            }

            // The listener is replaced on each bind, and the final data it captures is the item
            // bound at this position.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), GoodsRebateDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID,data.id);
                    v.getContext().startActivity(intent);
                }
            });
        }else{
            // The visibility pair is the reverse of the rebate branch; setting both here matters
            // because the cell may have last shown a rebate item.
            helper.getView(R.id.ll_type_content1).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_type_content).setVisibility(View.GONE);
            helper.setBackgroundResource(R.id.tv_type,R.drawable.shape_radius_red_4dp_bg);
            helper.setText(R.id.tv_type,"免费试用");
            helper.setText(R.id.tv_type_content,"免费");
            helper.setText(R.id.tv_get_number,String.format("%s人已申请",data.userAmount>=0?data.userAmount:0));
            if (!TextUtils.isEmpty(data.unitPrice)) {
                helper.setText(R.id.tv_old_price, String.format(" ¥%s", new BigDecimal(data.unitPrice).stripTrailingZeros().toPlainString()));
            } else {
                helper.setText(R.id.tv_old_price, "");
            }

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), GoodsFreeTryoutsDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID,data.id);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
