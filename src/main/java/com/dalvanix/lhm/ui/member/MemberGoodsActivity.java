/*
 * Shows a member goods list in one RecyclerView: a header bound to the cached user info, a paged
 * goods list fetched with vipGoodsRequest, and a footer once the list ends. These sections are
 * stacked through a DelegateAdapter. initData builds the stack and requests the first page.
 * Pull-to-refresh resets the offset to 0, and stopping the scroll on the last item requests the
 * next page at the goods adapter's current count. initGoodsList and updateGoodsList share
 * pageRequest and canLoadMore: the offset set before a request decides whether its reply replaces
 * or extends the list. After each return from pause, the user info is fetched again to rebind the
 * header.
 */
package com.dalvanix.lhm.ui.member;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.ui.home.adaper.HomeGoodsAdapter;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.member.adapter.MemberGoodsHeadAdapter;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;

import java.util.List;

public class MemberGoodsActivity extends BaseActivity {

    private TextView upLevelTextView;

    private MemberGoodsHeadAdapter memberGoodsHeadAdapter;

    private NoMoreAdapter noMoreAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DelegateAdapter mDelegateAdapter;

    private VirtualLayoutManager mLayoutManager;

    /**
     * Holds the offset and page size for vipGoodsRequest; refresh and load-more rewrite the offset
     * before each request, and it is read again when the reply arrives.
     */
    private PageRequest pageRequest;

    /**
     * Set in onPause so that every later onResume, but not the first one, refetches the user info.
     */
    private boolean shouldRefresh = false;

    /**
     * Cleared when a short page adds the end-of-list footer and set again only by pull-to-refresh,
     * so scrolling stops requesting pages after the end.
     */
    private boolean canLoadMore = true;

    /**
     * Position of the last visible item, updated on every scroll and compared with the last
     * delegate position when scrolling stops.
     */
    private int lastVisibleItem = 0;

    private View bottomView;

    private RecyclerView mRecyclerView;

    private HomeGoodsAdapter homeGoodsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        pageRequest = new PageRequest();
        mRecyclerView = findViewById(R.id.rv_member_goods);
        swipeRefreshLayout = findViewById(R.id.srl_member_goods);
        upLevelTextView = findViewById(R.id.tv_up_level);
        bottomView = findViewById(R.id.view_bottom);
        // The layout is replaced by the instance the config helper returns, and every later call
        // uses that instance.
        swipeRefreshLayout = new SwipeRefresLayoutConfig(swipeRefreshLayout).get();
        mLayoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new ParentDelegateAdapter(mLayoutManager);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //绑定适配器
        mRecyclerView.setAdapter(mDelegateAdapter);
        // The header adapter is added before the goods adapter, so it is laid out above the goods.
        memberGoodsHeadAdapter = new MemberGoodsHeadAdapter(new LinearLayoutHelper());
        memberGoodsHeadAdapter.setData(ApiRequestUtil.getInstance().getUserInfoBean());
        mDelegateAdapter.addAdapter(memberGoodsHeadAdapter);
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        // The goods section overlaps the header by 12/360 of the screen width, e.g. a 1080 px wide
        // screen gives a top margin of -36 px; integer division truncates any remainder.
        linearLayoutHelper.setMarginTop(-(width * 12 / 360));
        homeGoodsAdapter = new HomeGoodsAdapter(linearLayoutHelper);
        mDelegateAdapter.addAdapter(homeGoodsAdapter);
        initGoodsList();
        initClickListener();
        // Runs after the listeners are set and reads the same cached user info as the header.
        initBottomView();
    }

    /**
     * For a user whose cached level is above 0, the upgrade button and bottom view are hidden and
     * the list's bottom margin is set to 0 so the list fills that space. Nothing here shows them
     * again, so a level-0 or missing user keeps the layout as inflated.
     */
    private void initBottomView() {
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance().getUserInfoBean().getLevel() > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            swipeRefreshLayout.setLayoutParams(layoutParams);
            upLevelTextView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
    }

    private void initClickListener() {
        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                MemberGoodsActivity.this.finish();
            }
        });
        // When the sign flow reports back through the callback, the bottom bar is checked again
        // against the cached user info.
        upLevelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUtil signUtil = new SignUtil();
                signUtil.toSignActivity(v.getContext(), new Callback0() {
                    @Override
                    public void execute() {
                        initBottomView();
                    }
                });
            }
        });
        // Refresh re-enables paging and asks for offset 0, so updateGoodsList replaces the list
        // and drops the footer.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                canLoadMore = true;
                pageRequest.offset = 0;
                initGoodsList();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The goods adapter's timing is paused while the list moves and resumed when it
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (homeGoodsAdapter != null) {
                        homeGoodsAdapter.setPauseTime(false);
                    }
                } else {
                    if (homeGoodsAdapter != null) {
                        homeGoodsAdapter.setPauseTime(true);
                    }
                }
                // No paging while a refresh is running, so a load-more reply can't mix with the
                // refreshed first page.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (homeGoodsAdapter == null) {
                    return;
                }
                //下滑到底部 滑动状态空闲时，加载数据
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == mDelegateAdapter.getItemCount() - 1 && canLoadMore) {
                    // The goods count becomes the next offset, e.g. 20 loaded goods request from
                    // offset 20.
                    pageRequest.offset = homeGoodsAdapter.getCount();
                    initGoodsList();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }


    private void initGoodsList() {
        // The offset is captured when the request is made, and a reply whose offset no longer
        // matches pageRequest is dropped. For example, a page requested at offset 20 that arrives
        // after a refresh has reset the offset to 0 is ignored.
        final int requestOffset = pageRequest.offset;
        Api.getInstance().getApiService().vipGoodsRequest(pageRequest.offset, pageRequest.limit)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> response) {
                        if (requestOffset != pageRequest.offset) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        if (response != null && response.getData() != null) {
                            updateGoodsList(response.getData());
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        // A failed request only stops the refresh spinner; the list and paging
                        // state are unchanged, so the same page can be requested again.
                        swipeRefreshLayout.setRefreshing(false);
                        return false;
                    }

                });
    }

    /**
     * Applies a page to the goods adapter, choosing replace or append by the current offset, then
     * decides whether the list has ended.
     */
    private void updateGoodsList(List<GoodsResponse> responses) {
        // Offset 0 means a first load or a refresh: the data is replaced and the "no more" footer
        // is removed.
        if (pageRequest.offset == 0) {
            if (noMoreAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
            homeGoodsAdapter.setData(responses);
            homeGoodsAdapter.notifyDataSetChanged();
        } else {
            if (homeGoodsAdapter != null) {
                // Insertion starts at the previous item count, so only the appended rows are
                // notified.
                int start = homeGoodsAdapter.getItemCount();
                homeGoodsAdapter.addData(responses);
                homeGoodsAdapter.notifyItemRangeInserted(start, responses.size());
            }
        }
        // A page shorter than the limit means the list has ended. The footer is created at most
        // once until a refresh removes it, and loading more then stops.
        if (responses.size() < pageRequest.limit && pageRequest.limit >= 20) {
            if (noMoreAdapter != null) {
                return;
            }
            noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
            noMoreAdapter.setBackground(true);
            mDelegateAdapter.addAdapter(noMoreAdapter);
            canLoadMore = false;
        }
    }

    @Override
    protected void onPause() {
        shouldRefresh = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (shouldRefresh) {
            shouldRefresh = false;
            // Fetches the user info again, stores it in the shared ApiRequestUtil cache, then
            // rebinds the header; the bottom bar is not checked again here.
            Api.getInstance().getApiService().userInfoRequest()
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new Subscriber<BaseHttpRespData<UserInfoBean>>() {
                        @Override
                        public void onSuccess(BaseHttpRespData<UserInfoBean> response) {
                            if (response != null && response.getData() != null) {
                                ApiRequestUtil.getInstance().setUserInfoBean(response.getData());
                                if (memberGoodsHeadAdapter != null) {
                                    memberGoodsHeadAdapter.setData(response.getData());
                                    memberGoodsHeadAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public boolean onFailed(Throwable t) {
                            return false;
                        }
                    });
        }
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_goods;
    }
}
