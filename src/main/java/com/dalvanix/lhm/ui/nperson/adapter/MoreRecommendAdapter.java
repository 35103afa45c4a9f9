/*
 * Binds each GoodsResponse as a recommendation card and opens a detail screen when the card is
 * tapped. convert picks the platform logo, sizes the image from the screen width, fills the name,
 * prices and count, and switches labels and target activity on type: 1 gets the red badge, fixed
 * labels and GoodsFreeTryoutsDetailsActivity, any other value the blue badge, the float price and
 * GoodsRebateDetailsActivity.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;

public class MoreRecommendAdapter extends BaseDelegateAdapter<GoodsResponse> {
    private static final String TAG = "MoreRecommendAdapter";

    public MoreRecommendAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder holder, GoodsResponse data, int position) {
        // A null item leaves the recycled view showing whatever it held before.
        if (data == null) {
            return;
        }

        // Platform "1" and "2" have their own logos; any other value, including null, falls back
        // to the third.
        if ("1".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.cat);
        } else if ("2".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.pdd_logo);
        } else {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.taobao);
        }

        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);

        ImageView iv = holder.getView(R.id.iv);
        DisplayMetrics dm = holder.getContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // Image height is half the screen width less 16dp; on a 1080-pixel-wide screen where 16dp
        // converts to 48px that is 540 - 48 = 492px.
        params.height = dm.widthPixels / 2 - DPUtil.dip2px(holder.getContext(), 16);
        iv.setLayoutParams(params);

        holder.setText(R.id.tv, String.format("       %s", data.name));

        // Copied into a final local so the click listener below branches on the same type that
        // chose the labels.
        final int type = data.type; // 1：0元体验 其他：超级返利
        holder.setBackgroundResource(R.id.tv_type, type == 1 ? R.drawable.shape_radius_red_4dp_bg : R.drawable.shape_radius_blue_4dp_bg);
        if (type == 1) {
            holder.setText(R.id.tv_type, "0元体验");
            holder.setText(R.id.tv_type_content, "申请");
            holder.setText(R.id.tv_type_content2, "体验");
            // A negative count is shown as 0.
            holder.setText(R.id.tv_user_amount, String.format("%s人已申请", data.userAmount >= 0 ? data.userAmount : 0));
        } else {
            holder.setText(R.id.tv_type, "超级返利");
            holder.setText(R.id.tv_type_content, TextUtil.changTVsize("¥" + data.floatPrice));
            holder.setText(R.id.tv_type_content2, "");
            holder.setText(R.id.tv_user_amount, String.format("%s人已返利", data.userAmount >= 0 ? data.userAmount : 0));
        }

        // With no unit price, the old-price view is cleared.
        if (!TextUtils.isEmpty(data.unitPrice)) {
            holder.setText(R.id.tv_old_price, String.format(" ¥%s", data.unitPrice));
        } else {
            holder.setText(R.id.tv_old_price, "");
        }

        // The goods id travels under IuleConstant.GOODS_ID; the listener is replaced on every bind
        // so it always refers to the current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (type == 1) {
                    intent = new Intent(v.getContext(), GoodsFreeTryoutsDetailsActivity.class);
                } else {
                    intent = new Intent(v.getContext(), GoodsRebateDetailsActivity.class);
                }

                intent.putExtra(IuleConstant.GOODS_ID, data.id);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.more_recommend_item;
    }
}
