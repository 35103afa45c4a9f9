/*
 * Shows each string as an image URL loaded into a full-row image, with the layout chosen by
 * newPersonCome when views are created. The last row gets a distinct background drawable and every
 * other row plain white.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.R;

public class GoodsDetailsImageAdapter extends BaseDelegateAdapter<String> {
    private boolean newPersonCome = false;

    public GoodsDetailsImageAdapter(LayoutHelper helper) {
        super(helper);
    }

    public void setNewPersonCome(boolean newPersonCome) {
        this.newPersonCome = newPersonCome;
    }

    @Override
    public int inflaterLayout() {
        if (newPersonCome){
            return R.layout.new_goods_details_image_item;
        } else {
            return R.layout.goods_details_image_item;
        }
    }

    @Override
    public void convert(ViewHolder holder, String o, int position) {

        ImageView view = holder.getView(R.id.iv);

        // Glide is asked for an image at the screen width from DeviceInfoUtil, with
        // Target.SIZE_ORIGINAL for the height.
        Glide.with(view.getContext())
                .load(o)
                .apply(RequestOptions.overrideOf(DeviceInfoUtil.getInstance().getResolution(holder.getContext()).x, Target.SIZE_ORIGINAL))
                .into(new DrawableImageViewTarget(view));

        // Both branches set the background, so a recycled view that was last turns white again
        // when bound at another position.
        if (position == getItemCount() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.shape_radius_white_8dp_bl_br_bg);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }
}
