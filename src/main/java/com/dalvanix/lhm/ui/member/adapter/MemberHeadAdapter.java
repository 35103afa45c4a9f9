/*
 * Binds the member-page header: the user's avatar, nickname, level badge and score progress, plus
 * two horizontal lists, a paged list of benefit cards and a strip of level names under it. convert
 * must run first, because it captures both inner RecyclerViews, creates the strip's layout manager
 * and records the screen metrics. setLevelsResponseList then fills both lists, scrolls them to the
 * user's current level and installs a scroll listener. When the card pager settles on a new page,
 * that listener scrolls the strip by the same number of items and moves the highlighted level.
 * selectPosition is shared state between the listener, the initial alignment and
 * MemberLevelAdapter's highlight.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;

import java.util.List;

public class MemberHeadAdapter extends BaseDelegateAdapter<String> {
    /**
     * Index of the card page the pager last settled on, used both to compute strip scroll
     * distances and as the highlighted level; reset to 0 on every new level list.
     */
    private int selectPosition = 0;
    /**
     * mRecyclerView with linearLayoutManager is the paged benefit-card list, and levelRecyclerView
     * with layoutManager is the level-name strip; both views come from the header layout bound in
     * convert.
     */
    private RecyclerView mRecyclerView, levelRecyclerView;
    private DisplayMetrics displayMetrics;
    private LinearLayoutManager linearLayoutManager, layoutManager;
    private PagerSnapHelper pagerSnapHelper;
    private Context mContext;
    private Callback0 callback0;
    private MemberLevelAdapter memberLevelAdapter;
    private UserInfoBean userInfoBean;
    private RecyclerView.OnScrollListener levelScrollListener;

    public MemberHeadAdapter(LayoutHelper helper, Context context) {
        super(helper);
        mContext = context;
    }

    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    /**
     * Needs convert to have bound the header first, since mRecyclerView and levelRecyclerView are
     * only assigned there. Both inner adapters are rebuilt on every call, while the card layout
     * manager and snap helper are created once and reused.
     */
    public void setLevelsResponseList(List<LevelsResponse> levelsResponseList) {
        int position = 0;
        this.selectPosition = 0;
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }
        MemberEquitiesAdapter memberEquitiesAdapter = new MemberEquitiesAdapter(new LinearLayoutHelper());
        memberEquitiesAdapter.setData(levelsResponseList);
        memberEquitiesAdapter.setLevelsResponseList(levelsResponseList);
        mRecyclerView.setAdapter(memberEquitiesAdapter);
        // The snap helper is attached only once because attaching a second one to a RecyclerView
        // that already has a fling listener throws IllegalStateException.
        if (pagerSnapHelper == null) {
            pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        }
        memberLevelAdapter = new MemberLevelAdapter(new LinearLayoutHelper());
        memberLevelAdapter.setData(levelsResponseList);
        levelRecyclerView.setAdapter(memberLevelAdapter);
        // Removing the previous listener leaves one listener on the card list, so each settle
        // moves the strip once and checks against the newest list.
        if (levelScrollListener != null) {
            mRecyclerView.removeOnScrollListener(levelScrollListener);
        }
        levelScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    int position = linearLayoutManager.getPosition(snapView);
                    if (position != selectPosition && position < levelsResponseList.size()) {
                        // Scrolls the strip by the page delta times one strip item width: on a
                        // 1080 px screen, moving from page 0 to page 2 gives 2 * 1080 * 140 / 360
                        // = 840 px, two 420 px items; a negative delta scrolls left.
                        levelRecyclerView.smoothScrollBy((position - selectPosition) * displayMetrics.widthPixels * 140 / 360, 0);
                        selectPosition = position;
                        // The highlight is only refreshed for a user above level 0, matching
                        // MemberLevelAdapter, which draws no selection otherwise.
                        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance().getUserInfoBean().getLevel() > 0) {
                            if (memberLevelAdapter != null) {
                                memberLevelAdapter.setSelectPosition(selectPosition);
                                memberLevelAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }


        };
        mRecyclerView.addOnScrollListener(levelScrollListener);
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        // Finds the first entry whose level equals the user's level. With no user, level 0 or no
        // match, both lists stay at the start and selectPosition stays 0.
        if (userInfoBean != null && userInfoBean.getLevel() > 0) {
            for (int i = 0; i < levelsResponseList.size(); i++) {
                if (userInfoBean.getLevel() == levelsResponseList.get(i).getLevel()) {
                    position = i;
                    break;
                }
            }
        } else {
            return;
        }
        if (position == 0) {
            return;
        }
        if (linearLayoutManager == null) {
            return;
        }
        linearLayoutManager.scrollToPositionWithOffset(position, DPUtil.dip2px(mContext, 10f));
        linearLayoutManager.setStackFromEnd(true);
        // layoutManager is only created in convert, so without a bound header the strip is not
        // aligned and the highlight is not moved.
        if (layoutManager == null) {
            return;
        }
        // An offset of 110/360 of the width centres the 140/360-wide item: on 1080 px that is 330
        // px, then the 420 px item, leaving 330 px on the right.
        layoutManager.scrollToPositionWithOffset(position, displayMetrics.widthPixels * 110 / 360);
        layoutManager.setStackFromEnd(true);
        selectPosition = position;
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance().getUserInfoBean().getLevel() > 0) {
            if (memberLevelAdapter != null) {
                memberLevelAdapter.setSelectPosition(selectPosition);
                memberLevelAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    @Override
    public void convert(ViewHolder holder, String t, int position) {
        // Header text is only filled when setUserInfoBean supplied a bean; scrolling and highlight
        // instead read the user from ApiRequestUtil.
        if (userInfoBean != null) {
            holder.itemView.setBackgroundResource(userInfoBean.getLevel() > 0 ? R.mipmap.member_lv1_bg_pic : R.mipmap.member_lv0_bg_pic);
            //头像
            holder.setCircleImage(R.id.iv_user_member, userInfoBean.getHeadImgUrl(), R.mipmap.unlogged_user_pic);
            //昵称
            if (!TextUtils.isEmpty(userInfoBean.getNickName())) {
                StringBuilder name = new StringBuilder();
                // Names longer than 8 characters keep their first 7 plus "...", so a 10-character
                // name shows 7 characters and an 8-character name shows whole.
                if (userInfoBean.getNickName().length() > 8) {
                    name.append(userInfoBean.getNickName().substring(0, 7));
                    name.append("...");
                } else {
                    name.append(userInfoBean.getNickName());
                }
                holder.setText(R.id.tv_name_member, name.toString());
            }
            //等级
            if (userInfoBean.getLevel() == 0) {
                holder.setImageResource(R.id.iv_level, R.mipmap.lv0);
            } else if (userInfoBean.getLevel() == 1) {
                holder.setImageResource(R.id.iv_level, R.mipmap.lv1);
            } else if (userInfoBean.getLevel() == 2) {
                holder.setImageResource(R.id.iv_level, R.mipmap.lv2);
            } else {
                holder.setImageResource(R.id.iv_level, R.mipmap.lv3);
            }
            //分数
            if (userInfoBean.getLevel() == 0) {
                holder.getView(R.id.tv_lv0_content).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_score).setVisibility(View.GONE);
                holder.getView(R.id.progress_member).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_lv0_content).setVisibility(View.GONE);
                holder.getView(R.id.tv_score).setVisibility(View.VISIBLE);
                holder.getView(R.id.progress_member).setVisibility(View.VISIBLE);

                // Guarding nextScore above 0 avoids division by zero; otherwise the text and bar
                // keep their previous content. Example: score 30 of 120 gives 30 * 100 / 120 = 25.
                if (userInfoBean.getNextScore() > 0) {
                    holder.setText(R.id.tv_score, "当前积分：" + userInfoBean.getScore() + "/" + userInfoBean.getNextScore());
                    ProgressBar progressBar = holder.getView(R.id.progress_member);
                    progressBar.setProgress(userInfoBean.getScore() * 100 / userInfoBean.getNextScore());
                }
            }
            //升级按钮文案
            holder.setText(R.id.tv_sjtyg, userInfoBean.isUpByScore() ? "升级体验官" : "体验官福利");
        }

        // Refreshed on every bind because setLevelsResponseList and the scroll listener convert
        // screen fractions to pixels with it.
        displayMetrics = holder.getContext().getResources().getDisplayMetrics();
        // The inner views are only captured on the first bind, so later binds keep referring to
        // the first holder's views.
        if (mRecyclerView == null) {
            mRecyclerView = holder.getView(R.id.rv_item_member_head);
        }
        if (levelRecyclerView == null) {
            levelRecyclerView = holder.getView(R.id.rv_item_level_head);
            layoutManager = new LinearLayoutManager(holder.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            levelRecyclerView.setLayoutManager(layoutManager);
        }

        holder.getView(R.id.view_bottom).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {

            }
        });

        // Runs the callback before opening the sign screen, which receives no extra argument.
        holder.getView(R.id.ll_up_level).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback0 != null) {
                    callback0.execute();
                }
                SignUtil signUtil = new SignUtil();
                signUtil.toSignActivity(holder.getContext(), null);
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_member_head;
    }
}
