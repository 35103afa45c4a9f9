/*
 * Binds benefit cards, choosing one of two layouts per level. The level-0 card shows the request
 * count of the level given to setMaxLevels next to the current level's daily count. Other levels
 * show the level name and enable the card only while the user has applications remaining. Tapping
 * an enabled card switches the running HomeActivity to its fragment 1 and then runs callback0.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;

public class MemberNumAdapter extends BaseDelegateAdapter<LevelsResponse> {
    private Callback0 callback0;
    /**
     * Level whose request count the level-0 card displays; if it is not set before binding, tv_num
     * keeps its previous text.
     */
    private LevelsResponse maxLevels;

    public MemberNumAdapter(LayoutHelper helper) {
        super(helper);
    }

    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    public void setMaxLevels(LevelsResponse maxLevels) {
        this.maxLevels = maxLevels;
    }

    @Override
    public void convert(ViewHolder holder, LevelsResponse levelsResponses, int position) {
        // A null entry is skipped entirely, so its view keeps whatever a recycled holder last
        // showed.
        if (levelsResponses == null) {
            return;
        }
        // Only level exactly 0 gets the lv0 layout; every other value, negatives included, uses
        // the lv1 layout.
        if (levelsResponses.getLevel() == 0) {
            holder.getView(R.id.cl_lv0).setVisibility(View.VISIBLE);
            holder.getView(R.id.cl_lv1).setVisibility(View.GONE);
            initLv0View(holder, levelsResponses);
        } else {
            holder.getView(R.id.cl_lv0).setVisibility(View.GONE);
            holder.getView(R.id.cl_lv1).setVisibility(View.VISIBLE);
            initLv1View(holder, levelsResponses);
        }
    }

    private void initLv0View(ViewHolder holder, LevelsResponse levelsResponses) {
        // Clears any click listener a recycled holder kept from an lv1 card, so the level-0 card
        // does nothing on tap.
        holder.itemView.setOnClickListener(null);
        if (maxLevels != null && maxLevels.getRights1() != null && maxLevels.getRights1().getMeta() != null) {
            holder.setText(R.id.tv_num, String.valueOf(maxLevels.getRights1().getMeta().getRequests()));
        }

        if (levelsResponses != null && levelsResponses.getRights1() != null && levelsResponses.getRights1().getMeta() != null) {
            // Each part of the rights chain is null-checked, and the text is only replaced when
            // the whole chain is present.
            holder.setText(R.id.tv_apply_num, String.format("您当前每日\n仅可申请%s次", levelsResponses.getRights1().getMeta().getRequests()));
        }

        if (levelsResponses != null) {
            holder.setText(R.id.tv_card_title, "升级体验官");
        }
    }

    private void initLv1View(ViewHolder holder, LevelsResponse levelsResponses) {
        holder.setText(R.id.tv_use, "去申请");
        if (levelsResponses != null) {
            holder.setText(R.id.tv_card_title, String.format("%s体验官", levelsResponses.getName()));
        }
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            // A positive applyRemain enables the card with the apply prompt; zero, a negative
            // count or no user show the none-left text, disable the card and use the other
            // background.
            if (userInfoBean.getApplyRemain() > 0) {
                holder.getView(R.id.tv_apply_none).setVisibility(View.GONE);
                holder.getView(R.id.tv_use).setVisibility(View.VISIBLE);
                holder.itemView.setEnabled(true);
                holder.getView(R.id.cl_lv1).setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
            } else {
                holder.getView(R.id.tv_apply_none).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_use).setVisibility(View.GONE);
                holder.itemView.setEnabled(false);
                holder.getView(R.id.cl_lv1).setBackgroundResource(R.mipmap.member_num_lv_bg_pic);
            }
        } else {
            holder.getView(R.id.tv_apply_none).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_use).setVisibility(View.GONE);
            holder.itemView.setEnabled(false);
            holder.getView(R.id.cl_lv1).setBackgroundResource(R.mipmap.member_num_lv_bg_pic);
        }
        // The listener is attached in every case, but Android delivers no click to a view disabled
        // above, so it only fires when applications remain.
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // If no HomeActivity is found, the tab does not switch and callback0 is not run.
                HomeActivity homeActivity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
                if (homeActivity != null) {
                    homeActivity.toHomeFragment(1);
                    if (callback0 != null) {
                        callback0.execute();
                    }
                }
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_member_lv_num;
    }
}
