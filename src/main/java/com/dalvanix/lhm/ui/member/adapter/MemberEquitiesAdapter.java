/*
 * Binds one card per membership level, sized from the screen width and spaced by position, with a
 * tag comparing the card's level to the cached user level. Each card fills daily requests, coin
 * increase and withdrawal period when those rights carry meta, and styles the coupon and winning
 * sections by whether they are active. For an inactive coupon or winning right, it scans the list
 * given to setLevelsResponseList for a level where that right is active and shows it as the unlock
 * level. That list must therefore be set before any card is bound.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;

import java.util.List;

public class MemberEquitiesAdapter extends CommonDelegateAdapter<LevelsResponse> {

    /**
     * Full level list, used only to look up unlock levels; convert reads it but never changes it.
     */
    private List<LevelsResponse> levelsResponseList;

    public MemberEquitiesAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout(int viewType) {
        return R.layout.item_member_equities1;
    }

    /**
     * Every position reports its own view type, though every type inflates the same layout.
     */
    @Override
    public int getItemType(int position) {
        return position;
    }

    public void setLevelsResponseList(List<LevelsResponse> levelsResponseList) {
        this.levelsResponseList = levelsResponseList;
    }

    @Override
    public void convert(ViewHolder holder, LevelsResponse data, int position) {
        Resources resources = holder.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Card width is the screen width less 30 dp, e.g. a 1080 px screen at density 3 gives 990
        // px.
        layoutParams.width = dm.widthPixels - DPUtil.dip2px(holder.getContext(), 30);
        layoutParams.height = DPUtil.dip2px(holder.getContext(), 250);
        // The outer edges get 15 dp and the gaps 4 dp on each side; a one-item list takes the
        // first branch, so its right margin is 4 dp.
        if (position == 0) {
            layoutParams.leftMargin = DPUtil.dip2px(holder.getContext(), 15);
            layoutParams.rightMargin = DPUtil.dip2px(holder.getContext(), 4);
        } else if (position == getItemCount() - 1) {
            layoutParams.rightMargin = DPUtil.dip2px(holder.getContext(), 15);
            layoutParams.leftMargin = DPUtil.dip2px(holder.getContext(), 4);
        } else {
            layoutParams.leftMargin = DPUtil.dip2px(holder.getContext(), 4);
            layoutParams.rightMargin = DPUtil.dip2px(holder.getContext(), 4);
        }

        holder.itemView.setLayoutParams(layoutParams);
        holder.setText(R.id.tv_level, String.format("%s专享权益", data.getName()));
        // The level tag starts hidden and is shown only when the card's level is above the user's
        // (pending upgrade) or equal to it (current level); lower levels and a missing user keep
        // it hidden.
        holder.getView(R.id.tv_level_type_content).setVisibility(View.GONE);
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
            UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            if (data.getLevel() > userInfoBean.getLevel()) {
                holder.getView(R.id.tv_level_type_content).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_level_type_content).setBackgroundResource(R.drawable.shape_dsj_bg);
                holder.setText(R.id.tv_level_type_content, "待升级");
            } else if (data.getLevel() == userInfoBean.getLevel()) {
                holder.getView(R.id.tv_level_type_content).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_level_type_content).setBackgroundResource(R.drawable.shape_now_level_bg);
                holder.setText(R.id.tv_level_type_content, "当前等级");
            }
        }

        if (data.getRights1() != null && data.getRights1().getMeta() != null) {
            holder.setText(R.id.tv_day_apply_num, String.format("每天%s次", data.getRights1().getMeta().getRequests()));
        }
        if (data.getRights0() != null && data.getRights0().getMeta() != null) {
            // The increase is a fraction scaled to a percentage and truncated to int, e.g. 0.5 is
            // shown as 50%.
            holder.setText(R.id.tv_coin_add_percent, "金币+" + (int) (data.getRights0().getMeta().getIncrease() * 100) + "%");
        }
        if (data.getRights4() != null && data.getRights4().getMeta() != null) {
            holder.setText(R.id.tv_withdraw_day, String.format("收货后%s天", data.getRights4().getMeta().getPeriod()));
        }

        // An active right gets the member_equities5_lock background, a brown title and the monthly
        // count. An inactive one gets the unlock background, a grey title and the unlock-level
        // text.
        if (data.getRights2() != null) {
            holder.getView(R.id.ll_coupons).setBackgroundResource(data.getRights2().isActive() ?
                    R.mipmap.member_equities5_lock : R.mipmap.member_equities5_unlock);
            holder.getView(R.id.tv_coupons_num).setVisibility(data.getRights2().isActive() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.tv_coupons_lock_level).setVisibility(data.getRights2().isActive() ? View.GONE : View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_coupons_title)).setTextColor(data.getRights2().isActive() ?
                    Color.parseColor("#9A5F1F") : Color.parseColor("#333333"));
            if (data.getRights2().isActive() && data.getRights2().getMeta() != null) {
                holder.setText(R.id.tv_coupons_num, String.format("每月%s张", data.getRights2().getMeta().getTotal()));
            } else if (!data.getRights2().isActive()) {
                // show the lowest level in the list that unlocks this right
                for (LevelsResponse levelsResponse : levelsResponseList) {
                    if (levelsResponse.getRights2().isActive()) {
                        holder.setText(R.id.tv_coupons_lock_level, String.format("Lv.%s解锁", levelsResponse.getLevel()));
                        break;
                    }
                }
            }
        }
        if (data.getRights5() != null) {
            holder.getView(R.id.ll_winning).setBackgroundResource(data.getRights5().isActive() ?
                    R.mipmap.member_equities6_lock : R.mipmap.member_equities6_unlock);
            holder.getView(R.id.tv_winning).setVisibility(data.getRights5().isActive() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.tv_winning_lock_level).setVisibility(data.getRights5().isActive() ? View.GONE : View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_winning_title)).setTextColor(data.getRights5().isActive() ?
                    Color.parseColor("#9A5F1F") : Color.parseColor("#333333"));

            // Same lookup as for coupons, applied to the winning right; an active winning right
            // sets no text here.
            if (!data.getRights5().isActive()) {
                for (LevelsResponse levelsResponse : levelsResponseList) {
                    if (levelsResponse.getRights5().isActive()) {
                        holder.setText(R.id.tv_winning_lock_level, String.format("Lv.%s解锁", levelsResponse.getLevel()));
                        break;
                    }
                }
            }
        }

    }
}
