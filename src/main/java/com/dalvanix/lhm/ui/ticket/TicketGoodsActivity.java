/*
 * Shows a paged list of goods fetched by freezeCouponRequest, with pull-to-refresh and loading of
 * the next page when scrolling stops at the end. initView sets up a VirtualLayoutManager and a
 * delegate adapter holding the goods adapter, then initData sends the first request and
 * initClickListener attaches the listeners. pageRequest.offset is shared state: a refresh resets
 * it to 0, reaching the bottom sets it to the current item count, and each response is checked
 * against it before updateGoodsList replaces or appends rows. A no-more footer adapter and the
 * canLoadMore flag stop further paging once a short or empty page arrives.
 */
package com.dalvanix.lhm.ui.ticket;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.ui.home.adaper.HomeGoodsAdapter;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;

import java.util.List;

public class TicketGoodsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;
    private DelegateAdapter mDelegateAdapter;
    private NoMoreAdapter noMoreAdapter;
    private HomeGoodsAdapter goodsAdapter;
    private VirtualLayoutManager layoutManager;

    /**
     * Position of the last visible row, updated on every scroll so the idle-state check can tell
     * whether the final goods row has been reached.
     */
    private int lastVisibleItem = 0;
    private PageRequest pageRequest;
    /**
     * Cleared when the footer is added and set again only by a pull-to-refresh, so paging stays
     * stopped after the last page.
     */
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_ticket_goods);
        mRefresh = findViewById(R.id.srl_ticket_goods);
        // The reference is replaced by whatever the config wrapper's get returns, and every later
        // call uses that instance.
        mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();
        pageRequest = new PageRequest();

        layoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mDelegateAdapter = new ParentDelegateAdapter(layoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);

        goodsAdapter = new HomeGoodsAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(goodsAdapter);

        initData();
        initClickListener();
    }

    private void initData() {
        // Captures the offset this request was made for, so onSuccess can drop the response if the
        // offset changed in the meantime; e.g., a load-more at offset 20 followed by a
        // pull-to-refresh to 0 discards the late page for 20.
        final int requestOffset = pageRequest.offset;
        Api.getInstance().getApiService().freezeCouponRequest(pageRequest.offset, pageRequest.limit)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (mRefresh != null) {
                            mRefresh.setRefreshing(false);
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> errResp) {
                        if (mRefresh != null) {
                            mRefresh.setRefreshing(false);
                        }
                        super.onError(errResp);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> respData) {
                        if (requestOffset != pageRequest.offset) {
                            return;
                        }
                        if (mRefresh != null) {
                            mRefresh.setRefreshing(false);
                        }
                        // A missing body or data list is treated as a final page:
                        // updateGoodsList(null) adds the footer and stops paging.
                        if (respData != null && respData.getData() != null) {
                            updateGoodsList(respData.getData());
                        } else {
                            updateGoodsList(null);
                        }
                    }
                });
    }

    private void updateGoodsList(List<GoodsResponse> list) {
        // Null means no data: the footer is added once, an existing footer makes this a no-op, and
        // the goods rows stay as they were.
        if (list == null) {
            if (noMoreAdapter != null) {
                return;
            }
            noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
            noMoreAdapter.setBackground(true);
            mDelegateAdapter.addAdapter(noMoreAdapter);
            canLoadMore = false;
            return;
        }

        // Offset 0 marks a first load or a refresh, so an earlier footer is removed and the list
        // is replaced; any other offset appends the page.
        if (pageRequest.offset == 0) {
            if (noMoreAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
            if (goodsAdapter != null) {
                goodsAdapter.setData(list);
            }
        } else {
            if (goodsAdapter != null) {
                goodsAdapter.addData(list);
            }
        }

        goodsAdapter.notifyDataSetChanged();
        // A page shorter than the limit is taken as the last one, e.g., limit 10 with 7 rows adds
        // the footer and clears canLoadMore.
        if (list.size() < pageRequest.limit) {
            if (noMoreAdapter != null) {
                return;
            }
            noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
            noMoreAdapter.setBackground(true);
            mDelegateAdapter.addAdapter(noMoreAdapter);
            canLoadMore = false;
        }
    }

    private void initClickListener() {
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With offset 0 the next response replaces the list and removes the footer;
                // canLoadMore is opened again.
                pageRequest.offset = 0;
                canLoadMore = true;

                initData();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No page load starts while a refresh is running, so a refresh and a load-more
                // don't both move the offset at once.
                if (mRefresh.isRefreshing()) {
                    return;
                }
                if (goodsAdapter == null) {
                    return;
                }
                // Loads more only when scrolling stops on the last goods row; the new offset is
                // the number of rows already shown, e.g., 20 rows fetch from offset 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == goodsAdapter.getCount() - 1 && canLoadMore) {
                    pageRequest.offset = goodsAdapter.getCount();
                    initData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ticket_goods;
    }
}
