/*
 * Builds the membership screen as four child adapters stacked in one RecyclerView and fills them
 * from chained network requests. onCreate wires the adapters and starts the user-info and goods
 * requests. A successful user-info response stores the user in ApiRequestUtil, then requests the
 * level list and any level change; the level list feeds the header, level and benefit adapters. A
 * refreshView flag set by callbacks makes onResume fetch user info again, which repeats that
 * chain, and a scroll listener fades a top view in over the first 48dp of scrolling.
 */
package com.dalvanix.lhm.ui.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.LevelChangeResponse;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.ui.home.adaper.HomeTygAdapter;
import com.dalvanix.lhm.ui.member.adapter.MemberEquitiesContentAdapter;
import com.dalvanix.lhm.ui.member.adapter.MemberHeadAdapter;
import com.dalvanix.lhm.ui.member.adapter.MemberNumAdapter;
import com.dalvanix.lhm.ui.popup.MemberLevelDownPopup;
import com.dalvanix.lhm.ui.popup.MemberLevelUpPopup;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private MemberHeadAdapter memberHeadAdapter;
    private MemberNumAdapter memberNumAdapter;
    private HomeTygAdapter homeTygAdapter;
    private MemberEquitiesContentAdapter memberEquitiesContentAdapter;
    // 达到的等级值
    private LevelsResponse levelsResponse;
    // 全部等级值
    private List<LevelsResponse> levelsResponseList;
    private MemberLevelUpPopup memberLevelUpPopup;
    private MemberLevelDownPopup memberLevelDownPopup;
    private View topAlphaView,topView;
    private TextView upLevelTextView;
    /**
     * Set by the header adapter's callback and by the sign flow started from tv_up_level; onResume
     * consumes it, so any number of triggers between resumes causes a single reload.
     */
    private boolean refreshView = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        mRecyclerView = findViewById(R.id.rv_member);
        topAlphaView = findViewById(R.id.view_top_alpha);
        topView = findViewById(R.id.view_top);
        upLevelTextView = findViewById(R.id.tv_up_level);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        // ParentDelegateAdapter hosts the child adapters, and the order they are added below is
        // the order their rows appear from top to bottom.
        DelegateAdapter delegateAdapter = new ParentDelegateAdapter(virtualLayoutManager);
        mRecyclerView.setAdapter(delegateAdapter);

        memberHeadAdapter = new MemberHeadAdapter(new LinearLayoutHelper(), this);
        memberHeadAdapter.setData("");
        memberHeadAdapter.setCallback0(new Callback0() {
            @Override
            public void execute() {
                refreshView = true;
            }
        });
        delegateAdapter.addAdapter(memberHeadAdapter);

        memberNumAdapter = new MemberNumAdapter(new LinearLayoutHelper());
        memberNumAdapter.setCallback0(new Callback0() {
            @Override
            public void execute() {
                // The level adapter can close this screen through its callback.
                finish();
            }
        });
        delegateAdapter.addAdapter(memberNumAdapter);
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        // Only the goods adapter gets a 36dp top gap, converted to pixels for the current screen
        // density.
        layoutHelper.setMarginTop(DPUtil.dip2px(this,36));
        homeTygAdapter = new HomeTygAdapter(layoutHelper);
        delegateAdapter.addAdapter(homeTygAdapter);

        memberEquitiesContentAdapter = new MemberEquitiesContentAdapter(new LinearLayoutHelper());
        delegateAdapter.addAdapter(memberEquitiesContentAdapter);
        initClickListener();
        // User info and goods load in parallel; the level requests wait for user info because
        // initMemberNumView reads the user that getUserInfo stores.
        getUserInfo();
        getVipGoods();

    }

    /**
     * Failures are ignored, so a failed load leaves the adapters as they were and the level
     * requests are never started.
     */
    private void getUserInfo() {
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public boolean onFailed(Throwable error) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                        if (data != null && data.getData() != null) {
                            memberHeadAdapter.setUserInfoBean(data.getData());
                            memberHeadAdapter.notifyDataSetChanged();
                            // Stored before levelsRequest runs, since initMemberNumView reads the
                            // user back from ApiRequestUtil and returns early when none is stored.
                            ApiRequestUtil.getInstance().setUserInfoBean(data.getData());
                            topView.setBackgroundColor(Color.parseColor(data.getData().getLevel() == 0 ? "#C8D0D6" : "#E8C7B3"));
                            levelsRequest();
                            getLevelChange();
                            // For any level above 0 the bottom margin is removed and tv_up_level
                            // hidden; nothing here restores them, so they stay that way for this
                            // activity even if a later refresh reports level 0.
                            if(data.getData().getLevel() != 0){
                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mRecyclerView.getLayoutParams();
                                layoutParams.bottomMargin = 0;
                                mRecyclerView.setLayoutParams(layoutParams);
                                upLevelTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private void getLevelChange() {
        Api.getInstance().getApiService().levelChangeRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<LevelChangeResponse>>() {
                    @Override
                    public boolean onFailed(Throwable error) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<LevelChangeResponse> data) {
                        if (data != null && data.getData() != null) {
                            LevelChangeResponse changeResponse = data.getData();
                            // Type 1 shows the level-up popup; every other type value shows the
                            // level-down popup.
                            if(changeResponse.getType() == 1){
                                // A popup of the same kind still on screen is left alone, so a
                                // refresh from onResume does not stack a second copy; new popups
                                // cannot be dismissed by back or an outside tap.
                                if(memberLevelUpPopup != null && memberLevelUpPopup.isShow()){
                                    return;
                                }
                                memberLevelUpPopup = new MemberLevelUpPopup(MemberActivity.this,changeResponse);
                                new XPopup.Builder(MemberActivity.this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(memberLevelUpPopup).show();
                            }else {
                                if(memberLevelDownPopup != null && memberLevelDownPopup.isShow()){
                                    return;
                                }
                                memberLevelDownPopup = new MemberLevelDownPopup(MemberActivity.this,changeResponse);
                                new XPopup.Builder(MemberActivity.this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(memberLevelDownPopup).show();
                            }
                        }
                    }
                });
    }

    // 获取会员等级列表
    private void levelsRequest() {
        Api.getInstance().getApiService().levelsRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<LevelsResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable error) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<LevelsResponse>> data) {

                        if (data != null && data.getData() != null) {
                            if (memberHeadAdapter != null) {
                                // A fresh list on every response, so a refresh replaces rather
                                // than appends; level 0 entries are dropped for the header only.
                                levelsResponseList = new ArrayList<>();
                                for (LevelsResponse levelsResponse : data.getData()) {
                                    if (levelsResponse.getLevel() == 0) {
                                        continue;
                                    }
                                    levelsResponseList.add(levelsResponse);
                                }

                                if (memberHeadAdapter != null) {
                                    memberHeadAdapter.setLevelsResponseList(levelsResponseList);
                                }

                                // The unfiltered list, level 0 included, goes on to the level and
                                // benefit adapters, so a level 0 user can still be matched there.
                                initMemberNumView(data.getData());

                            }
                        }
                    }
                });
    }

    private void getVipGoods() {
        Api.getInstance().getApiService().vipGoodsRequest(0,10)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable error) {
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {
                        if (data != null && data.getData() != null) {
                            // An empty list returns early and leaves the goods adapter untouched.
                            if(data.getData().size() == 0){
                                return;
                            }
                            if (homeTygAdapter != null) {
                                homeTygAdapter.setData("");
                                homeTygAdapter.setTitle("优品免费体验");
                                homeTygAdapter.setList(data.getData());
                                homeTygAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    // 会员以及等级的view
    private void initMemberNumView(List<LevelsResponse> levelsResponses) {
        // Reads the user stored by getUserInfo's success handler; without it none of the adapters
        // below are updated.
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if(userInfoBean == null){
            return;
        }
        // Only a match overwrites the levelsResponse field, so if the user's level is absent from
        // the list the field keeps the value from an earlier load, or null on the first.
        for (LevelsResponse levelsResponse : levelsResponses) {
            if (levelsResponse.getLevel() == userInfoBean.getLevel()) {
                this.levelsResponse = levelsResponse;
                break;
            }
        }
        if (memberNumAdapter != null) {
            memberNumAdapter.setData(levelsResponse);
            // The last entry of the list is passed as the maximum level, so the list is taken as
            // ordered from lowest to highest.
            memberNumAdapter.setMaxLevels(levelsResponses.get(levelsResponses.size() - 1));
            memberNumAdapter.notifyDataSetChanged();
        }
        // 初始化权益
        initMemberEquitiesView(levelsResponses, this.levelsResponse);
    }

    // 初始化权益
    private void initMemberEquitiesView(List<LevelsResponse> levels, LevelsResponse levelsResponse) {

        if (memberEquitiesContentAdapter != null) {
            // The benefits adapter gets both the user's level entry and the full list, level 0
            // included.
            memberEquitiesContentAdapter.setData(levelsResponse);
            memberEquitiesContentAdapter.setLevelsResponseList(levels);
            memberEquitiesContentAdapter.notifyDataSetChanged();
        }


    }


    private void initClickListener() {

        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_up_level).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                new SignUtil().toSignActivity(v.getContext(), new Callback0() {
                    @Override
                    public void execute() {
                        refreshView = true;
                    }
                });
            }
        });

        findViewById(R.id.tv_rules).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // url stays null when there is no config or its vipRuleUrl is empty, and
                // CommonWebActivity is still started with that null extra.
                String url = null;
                if(
                        ApiRequestUtil.getInstance().getmConfig() != null
                                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().vipRuleUrl)
                ){
                    url = ApiRequestUtil.getInstance().getmConfig().vipRuleUrl;
                }
                Intent intent = new Intent(MemberActivity.this, CommonWebActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // VirtualLayoutManager extends LinearLayoutManager, so this check passes for the
                // manager set in initData.
                if(layoutManager != null && layoutManager instanceof LinearLayoutManager){
                    int firstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // While the first row is on screen its top offset measures how far the list
                    // has scrolled; once it leaves, the top view stays fully opaque.
                    if(firstItem == 0){
                        //滑动的总距离
                        float y = -mRecyclerView.getChildAt(0).getTop();
                        //滑动的最大距离
                        float maxScroll = DPUtil.dip2px(MemberActivity.this,48);
                        //当前滑动距离占最大滑动距离的比例
                        float scale = y / maxScroll;
                        // Example: 24dp scrolled over the 48dp range gives scale 0.5; at the very
                        // top y is 0 and the view is transparent.
                        topAlphaView.setAlpha(scale);
                    }else {
                        topAlphaView.setAlpha(1f);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The reload runs before super.onResume and the flag is cleared at once, so each batch of
        // triggers reloads only once.
        if(refreshView){
            getUserInfo();
            refreshView = false;
        }
        super.onResume();
    }
}
