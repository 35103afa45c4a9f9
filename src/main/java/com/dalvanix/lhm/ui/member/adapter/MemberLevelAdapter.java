/*
 * Draws one level name in the horizontal strip that MemberHeadAdapter scrolls in step with its
 * card pager. Each item is 140/360 of the screen width. The first item gets a left margin and the
 * last item a right margin of 110/360, so either end can sit centred. Connector views on the outer
 * sides of the end items are hidden. For a user above level 0 it also colours the connectors and
 * marks the item at selectPosition, which the caller sets before calling notifyDataSetChanged.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;

public class MemberLevelAdapter extends BaseDelegateAdapter<LevelsResponse> {
    private DisplayMetrics displayMetrics;
    private int selectPosition = 0;

    public MemberLevelAdapter(LayoutHelper helper) {
        super(helper);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void convert(ViewHolder holder, LevelsResponse levelsResponses, int position) {
        holder.setText(R.id.tv_level, levelsResponses.getName());
        if (displayMetrics == null) {
            displayMetrics = holder.getContext().getResources().getDisplayMetrics();
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // On a 1080 px screen each item is 1080 * 140 / 360 = 420 px, and the end margins are 330
        // px, so 330 + 420 + 330 fills the width.
        layoutParams.width = displayMetrics.widthPixels * 140 / 360;
        if (position == 0) {
            layoutParams.leftMargin = displayMetrics.widthPixels * 110 / 360;
            layoutParams.rightMargin = 0;
            holder.getView(R.id.view_left).setVisibility(View.INVISIBLE);
            holder.getView(R.id.view_right).setVisibility(View.VISIBLE);
        }
        // Middle items reset both margins and show both connectors, because a recycled view may
        // still carry an end item's margin or hidden connector.
        if (position != 0 && position != getItemCount() - 1) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            holder.getView(R.id.view_left).setVisibility(View.VISIBLE);
            holder.getView(R.id.view_right).setVisibility(View.VISIBLE);
        }
        // With a single item both the first branch and this one run, and this one keeps the
        // first branch's left side.
        if (position == getItemCount() - 1) {
            if (position != 0) {
                layoutParams.leftMargin = 0;
                holder.getView(R.id.view_left).setVisibility(View.VISIBLE);
            }
            layoutParams.rightMargin = displayMetrics.widthPixels * 110 / 360;
            holder.getView(R.id.view_right).setVisibility(View.INVISIBLE);
        }
        holder.itemView.setLayoutParams(layoutParams);
        // With no user or level 0, the connector colours and circle are left as the layout defines
        // them.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance().getUserInfoBean().getLevel() > 0) {
            holder.getView(R.id.view_left).setBackgroundColor(Color.parseColor("#D3B19C"));
            holder.getView(R.id.view_right).setBackgroundColor(Color.parseColor("#D3B19C"));
            // The plain circle is set first so a recycled view does not keep the selected image
            // from another position.
            holder.getView(R.id.view_circle).setBackgroundResource(R.drawable.shape_member_level_circle);
            if (position == selectPosition) {
                holder.getView(R.id.view_circle).setBackgroundResource(R.mipmap.member_view_select_circle);
            }
        }
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_member_level;
    }
}
