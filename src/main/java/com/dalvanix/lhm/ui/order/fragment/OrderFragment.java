/*
 * Shows one tab of orders as a paged list and reloads it on pull-to-refresh, on tab resume and
 * through a named callback. initView reads the tab's type into a PageRequest, wires the adapter
 * and the refresh and scroll listeners, then loads the first page. loadData sends offset, limit
 * and type to the orders endpoint. A response at offset 0 replaces the list after a 200 ms delay,
 * and a later page is appended. The fields mPageRequest.offset, canLoadMore and isLoading are
 * shared by the scroll listener, refreshFragment and the response callbacks to decide when another
 * page may be requested.
 */
package com.dalvanix.lhm.ui.order.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.function.FunctionManager;
import com.dalvanix.common.function.FunctionNoParamNoResult;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.order.adapter.OrderAdapter;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;

import java.util.List;

public class OrderFragment extends BaseFragment {

    private RecyclerView mRecyclerView;

    private OrderAdapter mOrderAdapter;

    //下拉刷新
    private SwipeRefreshLayout mRefresh;

    //分页配置
    private PageRequest mPageRequest;
    //是否可加载更多 true可以
    private boolean canLoadMore=true;
    // true while an order request is in flight
    private boolean isLoading=false;
    /**
     * Last adapter position on screen, refreshed in onScrolled and compared with the last item to
     * detect that the list bottom was reached.
     */
    private int lastVisibleItem = 0;

    //订单类型: 进行中 已完成 已失效 全部
    private String mType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {

        mPageRequest=new PageRequest();

        Bundle mBundle=getArguments();
        if (mBundle!=null){
            mType=mBundle.getString(IuleConstant.TYPE);
        }
        // The type may be null, either with no arguments or for a tab that passes null, and it is
        // sent to the server as-is.
        mPageRequest.type=mType;

            mRecyclerView = findViewById(R.id.rv_iule);
            mRefresh = findViewById(R.id.order_refresh);
            final VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
            mRecyclerView.setLayoutManager(layoutManager);
            LinearLayoutHelper mLinearHelper = new LinearLayoutHelper();
            //加载所有数据和不同布局
            mOrderAdapter = new OrderAdapter(mLinearHelper);
            mRecyclerView.setAdapter(mOrderAdapter);

            // The config wrapper returns the layout used from here on, so the field is reassigned
            // to its result.
            mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();

            mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshFragment();
                }
            });

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // 在下拉刷新的时候 下拉加载不可用
                    if (mRefresh.isRefreshing()) {
                        return;
                    }
                    if (mOrderAdapter == null) {
                        return;
                    }
                    // The next page is requested only at rest, on the last item, with paging still
                    // open and no request in flight. For example, with 10 items, lastVisibleItem 9
                    // equals getItemCount()-1, so the offset goes from 0 to 10. The step of 10
                    // matches the decrement in failed().
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == mOrderAdapter.getItemCount() - 1 && canLoadMore && !isLoading) {
                        mPageRequest.offset += 10;
                        //刷新要加载的数据
                        loadData();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                }
            });

            // A second listener pauses the adapter's time updates while the list moves and resumes
            // them once scrolling is idle.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState==RecyclerView.SCROLL_STATE_IDLE){
                        if (mOrderAdapter != null)
                            mOrderAdapter.setPauseTime(false);
                    }else {
                        if (mOrderAdapter != null)
                            mOrderAdapter.setPauseTime(true);

                    }
                }
            });

            // The key is the class name plus the type, so each tab registers its own entry, and a
            // null type appends the text "null". Invoking the entry reloads this tab from the
            // first page.
            FunctionManager.getInstance().addFunction(new FunctionNoParamNoResult(this.getClass().getName()+mType) {
                @Override
                public void function() {
                    refreshFragment();
                }
            });

        loadData();
    }

    /**
     * Reopens paging and resets to offset 0, so the response replaces the list instead of
     * appending to it.
     */
    public void refreshFragment(){
        canLoadMore=true;
        if (mPageRequest!=null) {
            mPageRequest.offset=0;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onFragmentResume() {
        //重新加载订单列表
        super.onFragmentResume();
        // Reloads from the first page. Before initView there is no request object, so nothing
        // happens.
        if(mPageRequest!=null){
            refreshFragment();
        }
    }

    private void loadData() {
        // Without a stored token nothing is requested, and the spinner is stopped so
        // pull-to-refresh does not hang.
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            mRefresh.setRefreshing(false);
            return;
        }
        if (mPageRequest==null){
            return;
        }
        isLoading=true;
        // The offset is captured so that a response can tell whether the offset moved while it was
        // pending. For example, a refresh resets the offset to 0 while page 10 is loading, and
        // that late page is then dropped.
        final int requestOffset = mPageRequest.offset;
        Api.getInstance().getApiService()
                .orders(mPageRequest.offset,mPageRequest.limit,mPageRequest.type)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<OrdersResponse>>>(mRefresh) {
                    @Override
                    public void onSuccess(final BaseHttpRespData<List<OrdersResponse>> response) {
                        if (requestOffset != mPageRequest.offset) {
                            return;
                        }
                        isLoading=false;

                        if (mPageRequest.offset==0)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updata(response);
                            }
                        },200);
                        else updata(response);
                    }

                    void updata(BaseHttpRespData<List<OrdersResponse>> response){
                        // Offset 0 replaces all data and re-sets the adapter. Any other offset
                        // appends the page.
                        if (mPageRequest.offset==0) {

                            mOrderAdapter.setData(response.getData());
                            mRecyclerView.setAdapter(mOrderAdapter);
                            mRefresh.setRefreshing(false);

                        }else {
                            if (response.getData().size()>0) {

                                mOrderAdapter.addData(response.getData());
                                // The insert start is the new count minus the page size. For
                                // example, 10 old items plus 10 new gives a count of 20, so the
                                // insert starts at 10 and covers 10 items.
                                mOrderAdapter.notifyItemRangeInserted(mOrderAdapter.getItemCount()-response.getData().size(),response.getData().size());
                            } else {
                                // An empty page closes paging until refreshFragment sets
                                // canLoadMore back to true.
                                canLoadMore=false;
                            }

                        }

                    }
                    // A failed request, by network or by server code, frees paging and takes the
                    // offset back to the page it came from.
                    void failed() {
                        isLoading=false;
                        // The guard keeps the offset from going negative: 10 goes back to 0, and 0
                        // stays 0.
                        if (mPageRequest.offset>0) {
                            mPageRequest.offset -= 10;
                        }
                    }
                    @Override
                    public boolean onFailed(Throwable e) {
                        failed();
                        return false;
                    }
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<OrdersResponse>>> data) {
                        failed();
                        super.onError(data);
                    }
                });
    }
}
