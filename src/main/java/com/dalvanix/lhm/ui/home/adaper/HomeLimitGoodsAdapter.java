/*
 * Binds one goods card per item in a horizontal strip. Each bind sets edge margins by position,
 * then fills the image and name. It also derives a remaining-stock progress bar and label from the
 * item's virtualAmount and totalAmount. Tapping a card opens the free-tryout details screen with
 * the goods id as an extra. Margins are set before the null check, so even a null item keeps the
 * strip's spacing.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;

public class HomeLimitGoodsAdapter extends BaseDelegateAdapter<GoodsResponse> {
    public HomeLimitGoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_limit_goods;
    }

    @Override
    public void convert(ViewHolder holder, final GoodsResponse data, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The first item gets 15dp on the left and the others 12dp. Only the last item gets a 15dp
        // right margin. For three items, item 0 gets 15 left and 0 right, and item 2 gets 12 left
        // and 15 right. A single item gets 15 on both sides.
        layoutParams.leftMargin = DPUtil.dip2px(holder.getContext(), position == 0 ? 15 : 12);
        layoutParams.rightMargin = DPUtil.dip2px(holder.getContext(), position == getItemCount() - 1 ? 15 : 0);
        holder.itemView.setLayoutParams(layoutParams);
        if (data == null) {
            return;
        }
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), GoodsFreeTryoutsDetailsActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, data.id);
                v.getContext().startActivity(intent);
            }
        });
        holder.setImage(R.id.iv_limit_goods, data.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_goods_name, data.name);
        ProgressBar progressBar = holder.getView(R.id.progress_limit_goods);
        // A non-positive total means sold out. It is clamped to 0 in the bean itself, so later
        // binds of the same object see 0. The card shows the sold-out label, hides the free tag
        // and dims the image to half opacity.
        if (data.totalAmount <= 0) {
            data.totalAmount = 0;
            progressBar.setProgress(0);
            holder.setText(R.id.tv_left_amount, "剩余0份");
            holder.getView(R.id.tv_goods_none).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_free_tag).setVisibility(View.GONE);
            holder.getView(R.id.iv_limit_goods).setAlpha(0.5f);
        } else {
            // A negative remaining count is clamped to 0 in the bean. Zero remaining is then
            // styled like sold out, even though the total is positive.
            if (data.virtualAmount < 0) {
                data.virtualAmount = 0;
            }
            holder.getView(R.id.tv_goods_none).setVisibility(data.virtualAmount > 0 ? View.GONE : View.VISIBLE);
            holder.getView(R.id.tv_free_tag).setVisibility(data.virtualAmount > 0 ? View.VISIBLE : View.GONE);
            holder.getView(R.id.iv_limit_goods).setAlpha(data.virtualAmount > 0 ? 1f : 0.5f);
            // The bar is capped at 100 when remaining meets or exceeds the total. Otherwise it
            // uses integer percent, so 37 of 120 gives 3700/120 = 30. The divisor is always
            // positive in this branch.
            if (data.virtualAmount >= data.totalAmount) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress(data.virtualAmount * 100 / data.totalAmount);
            }
            holder.setText(R.id.tv_left_amount, String.format("剩余%s份", data.virtualAmount));
        }
    }
}
