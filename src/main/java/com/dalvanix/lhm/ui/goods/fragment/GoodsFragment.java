/*
 * Shows one paged list of goods of a single type in a vlayout RecyclerView with pull-to-refresh.
 * initData builds a DelegateAdapter that holds, top to bottom, an empty-state adapter and a
 * two-column staggered GoodsAdapter, and later possibly a NoMoreAdapter footer. loadData fetches
 * the page at mPageRequest.offset, and its subscriber replaces the list for offset 0 or appends to
 * it otherwise. Refresh, tapping the empty view and the grid's load-more callback each reset or
 * advance that offset before calling loadData, so the offset is the shared state that chooses
 * between replace and append.
 */
package com.dalvanix.lhm.ui.goods.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.dalvanix.common.base.adapter.OnLoadMoreListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.empty.EmptyAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsAdapter;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;

import java.util.List;

public class GoodsFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private DelegateAdapter mDelegateAdapter;
    private EmptyAdapter mEmptyAdapter;
    private GoodsAdapter mGoodsAdapter;
    private PageRequest mPageRequest;
    private NoMoreAdapter noMoreAdapter;
    /**
     * Used as the request type when the fragment has no arguments bundle.
     */
    private String mType = "0";

    private SwipeRefreshLayout mRefresh;

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.goods_recyclerView);
        mRefresh = findViewById(R.id.refresh);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPageRequest = new PageRequest();
        Bundle bundle = getArguments();
        if (null != bundle) {
            mType = bundle.getString(IuleConstant.TYPE);
        }
        mPageRequest.type = mType;
        // initData must run before loadData because the response callbacks use the adapters it
        // creates.
        initData();
        loadData();
    }

    private void loadData() {
        // A first-page load drops the footer so that it comes back only if the new first page
        // turns out short.
        if (mPageRequest.offset == 0) {
            if (null != noMoreAdapter && null != mDelegateAdapter) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
        }
        // The offset is captured because refresh or load-more can change mPageRequest.offset
        // before this response arrives; the callbacks must act on the offset this request was sent
        // with.
        final int requestOffset = mPageRequest.offset;
        Api.getInstance().getApiService()
                .goodGoods(mPageRequest.offset, mPageRequest.limit, mPageRequest.type)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>(mRefresh) {
                    @Override
                    public boolean onFailed(Throwable e) {
                        // Only a failed first page shows the network-empty layout; a failed later
                        // page leaves the loaded list as it is.
                        if (requestOffset == 0) {
                            mEmptyAdapter.setData(R.layout.net_empty_item);
                            mEmptyAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {
                        super.onError(data);
                        // Unlike onFailed, this shows the empty layout whatever the offset.
                        mEmptyAdapter.setData(R.layout.net_empty_item);
                        mEmptyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(final BaseHttpRespData<List<GoodsResponse>> listBaseHttpRespData) {
                        if (requestOffset == 0) {
                            // The first page is applied 200 ms later through a Handler on the
                            // current thread's Looper; later pages are applied at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updata(listBaseHttpRespData);
                                }
                            },200);
                        }else {
                            updata(listBaseHttpRespData);
                        }
                    }

                    void updata(BaseHttpRespData<List<GoodsResponse>> listBaseHttpRespData) {
                        // Every successful response removes the placeholder, including an empty
                        // first page.
                        mEmptyAdapter.clear();
                        mEmptyAdapter.notifyDataSetChanged();
                        if (requestOffset == 0) {
                            mGoodsAdapter.setData(listBaseHttpRespData.getData());
                            mGoodsAdapter.notifyDataSetChanged();
                            // The refresh spinner is stopped here only for first-page results.
                            mRefresh.setRefreshing(false);
                        } else {
                            // A later page is appended only when it holds at least one item.
                            if (listBaseHttpRespData.getData() != null && listBaseHttpRespData.getData().size() > 0) {
                                if (listBaseHttpRespData.getData() != null || listBaseHttpRespData.getData().size() >= 1) {
                                    mGoodsAdapter.addData(listBaseHttpRespData.getData());
                                    mGoodsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // An empty first page gets no footer, leaving the grid empty.
                        if (requestOffset == 0 && listBaseHttpRespData.getData() != null && listBaseHttpRespData.getData().size() == 0) {
                            return;
                        }
                        // A full page may have more after it, so no footer; with a limit of 10, a
                        // page of 7 items reaches the footer step and a page of 10 does not.
                        if (listBaseHttpRespData.getData() != null && listBaseHttpRespData.getData().size() >= mPageRequest.limit) {
                            return;
                        }
                        // Prevents a second footer after repeated short pages.
                        if (noMoreAdapter != null) {
                            return;
                        }
                        noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
                        // Added last, so the footer sits below the goods grid.
                        mDelegateAdapter.addAdapter(noMoreAdapter);
                    }
                });
    }

    private void initData() {
        // The order in which adapters are added to the DelegateAdapter sets their vertical order
        // on screen.
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getContext());
        mDelegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mRecyclerView.setLayoutManager(virtualLayoutManager);

        ////设置空页面
        mEmptyAdapter = new EmptyAdapter(new LinearLayoutHelper());
        // The network-empty layout shows from the start until the first successful response clears
        // it.
        mEmptyAdapter.setData(R.layout.net_empty_item);
        mDelegateAdapter.addAdapter(mEmptyAdapter);

        // Two columns; the gaps and margins below are converted from dp to pixels.
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2);
        mGoodsAdapter = new GoodsAdapter(staggeredGridLayoutHelper);
        staggeredGridLayoutHelper.setHGap((int) DPUtil.dip2px(getContext(), 4f));
        staggeredGridLayoutHelper.setVGap((int) DPUtil.dip2px(getContext(), 8f));
        staggeredGridLayoutHelper.setMarginLeft((int) DPUtil.dip2px(getContext(), 12f));
        staggeredGridLayoutHelper.setMarginRight((int) DPUtil.dip2px(getContext(), 12f));
        staggeredGridLayoutHelper.setMarginBottom((int) DPUtil.dip2px(getContext(), 8f));

        mDelegateAdapter.addAdapter(mGoodsAdapter);

        mRecyclerView.setAdapter(mDelegateAdapter);

        mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageRequest.offset = 0;
                loadData();
            }
        });
        mGoodsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next offset is the number of goods already shown, so with 20 items loaded
                // the next request asks from offset 20; the empty view and footer are not counted.
                mPageRequest.offset = mGoodsAdapter.getItemCount();
                loadData();
            }
        });
        mEmptyAdapter.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageRequest.offset = 0;
                loadData();
            }
        });
    }
}
