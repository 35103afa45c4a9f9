/*
 * Binds each GoodsResponse as a claim card with image, title, price, platform icon, progress bar
 * and a button-like title. Because views are recycled, convert first restores the card's original
 * styling, cached on the item view at its first bind, then applies the configured button title
 * from ApiRequestUtil and, when the claimed share reaches 100, the grey claimed style. Tapping
 * opens FreeGoodsDetailsActivity.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;

public class NewPersonGoodsAdapter extends CommonDelegateAdapter<GoodsResponse> {

    public NewPersonGoodsAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder holder, GoodsResponse data, int position) {
        TextView freeTitle = holder.getView(R.id.tv_free_title);
        // The cached array holds, in order, the item background, the title text, the title
        // background and its text colours; R.id.tv_free_title serves only as the tag key.
        Object[] defaults = (Object[]) holder.itemView.getTag(R.id.tv_free_title);
        if (defaults == null) {
            defaults = new Object[]{holder.itemView.getBackground(), freeTitle.getText(), freeTitle.getBackground(), freeTitle.getTextColors()};
            holder.itemView.setTag(R.id.tv_free_title, defaults);
        }
        // Restoring these first undoes the grey claimed style or configured title left by the item
        // previously bound to this view.
        freeTitle.setText((CharSequence) defaults[1]);
        freeTitle.setBackground((Drawable) defaults[2]);
        freeTitle.setTextColor((ColorStateList) defaults[3]);
        // Only the first card gets the rounded-top drawable; the others go back to their cached
        // background.
        if (position == 0) {
            holder.itemView.setBackgroundResource(R.drawable.shape_radius_white_8dp_tl_tr_bg);
        } else {
            holder.itemView.setBackground((Drawable) defaults[0]);
        }

        holder.setImage(R.id.iv_image, data.picUrl, R.mipmap.img_shopload);

        // Type 3 titles get no leading spaces and, below, no platform icon; all other types get
        // both.
        if (data.type == 3) {
            holder.setText(R.id.tv_title, String.format("%s", data.name));
        } else {
            holder.setText(R.id.tv_title, String.format("      %s", data.name));
        }

        ViewConfigResponse viewConfigResponse = ApiRequestUtil.getInstance().getViewConfigResponse();

        holder.getView(R.id.iv_tag).setVisibility(data.tag == 1 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(data.unitPrice))
            holder.setText(R.id.tv_goods_price, TextUtil.changTVsize(data.unitPrice));
        else holder.setText(R.id.tv_goods_price, "");
        // The configured button title replaces the default only when it is non-empty; the claimed
        // style further down can still override it.
        if (viewConfigResponse != null && viewConfigResponse.value != null) {
            String newPersonFreeButtonTitle = viewConfigResponse.value.newPersonFreeButtonTitle;
            if (!TextUtils.isEmpty(newPersonFreeButtonTitle)) {
                holder.setText(R.id.tv_free_title, newPersonFreeButtonTitle);
                holder.setBackgroundResource(R.id.tv_free_title, R.drawable.shape_radius_red1_16dp_bg);
                ((TextView) holder.getView(R.id.tv_free_title)).setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        holder.getView(R.id.iv_platform).setVisibility(data.type == 3 ? View.GONE : View.VISIBLE);
        // Platforms other than "0" and "1" set no icon resource here.
        if ("0".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform, R.mipmap.taobao);
        } else if ("1".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform, R.mipmap.cat);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFreeGoodsDetails(holder, data, data.type == 3);
            }
        });

        // Negative amounts are clamped to 0 and written back into the data object itself.
        data.totalAmount = data.totalAmount >= 0 ? data.totalAmount : 0;
        data.virtualAmount = data.virtualAmount >= 0 ? data.virtualAmount : 0;
        // Claimed share is (total - virtual) * 100 / total; for total 200 and virtual 50 that is
        // 150 * 100 / 200 = 75, shown as 75%. A total of 0, or a virtual amount above the total,
        // falls to the else branch, which shows 100% and the claimed style.
        if (data.totalAmount >= data.virtualAmount && data.totalAmount != 0) {
            ((ProgressBar) holder.getView(R.id.progress_newperson)).setProgress((int) ((data.totalAmount - data.virtualAmount) * 100 / data.totalAmount));
            holder.setText(R.id.tv_progress, (data.totalAmount - data.virtualAmount) * 100 / data.totalAmount + "%");
            if ((data.totalAmount - data.virtualAmount) * 100 / data.totalAmount == 100) {
                holder.setText(R.id.tv_free_title, "已领完");
                holder.setBackgroundResource(R.id.tv_free_title, R.drawable.shape_newperson_gray1_16dp_bg);
                ((TextView) holder.getView(R.id.tv_free_title)).setTextColor(Color.parseColor("#69717E"));
            }
            // With whole-number amounts the division truncates, so 1 of 1000 gives 0; this raises
            // any positive claimed amount to 1%.
            if ((data.totalAmount - data.virtualAmount) * 100 / data.totalAmount == 0 && (data.totalAmount - data.virtualAmount) > 0) {
                holder.setText(R.id.tv_progress, "1%");
                ((ProgressBar) holder.getView(R.id.progress_newperson)).setProgress(1);
            }
        } else {
            ((ProgressBar) holder.getView(R.id.progress_newperson)).setProgress(100);
            holder.setText(R.id.tv_progress, "100%");
            holder.setText(R.id.tv_free_title, "已领完");
            holder.setBackgroundResource(R.id.tv_free_title, R.drawable.shape_newperson_gray1_16dp_bg);
            ((TextView) holder.getView(R.id.tv_free_title)).setTextColor(Color.parseColor("#69717E"));
        }
        holder.setText(R.id.tv_left_new_person, String.format("%s人已体验", data.userAmount));
    }

    /**
     * The extras carry the goods id, a fixed type of 1 and, under addressPersonGoods, whether the
     * item is type 3.
     */
    private void toFreeGoodsDetails(ViewHolder holder, GoodsResponse data, boolean addressPersonGoods) {
        Intent intent = new Intent(holder.itemView.getContext(), FreeGoodsDetailsActivity.class);
        intent.putExtra(IuleConstant.GOODS_ID, data.id);
        intent.putExtra("type", 1);
        intent.putExtra("addressPersonGoods", addressPersonGoods);
        holder.itemView.getContext().startActivity(intent);
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    @Override
    public int inflaterLayout(int viewType) {
        return R.layout.new_person_goods_item;
    }
}
