/*
 * Shows an order's detail followed by a recommended-goods list in one RecyclerView whose sections
 * are stacked by a vlayout DelegateAdapter. onCreate sets up the toolbar, adapter and
 * customer-service button, and onResume starts the detail request, reading the order id from the
 * intent the first time. The first successful response builds the goods, message and title
 * sections and starts the recommendation request. Later responses, from each resume or from the
 * goods adapter's refresh callback, only hand the new data to the goods section. finish also lets
 * the goods adapter release itself.
 */
package com.dalvanix.lhm.ui.order.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.adapter.OrderDetailGoodsAdapter;
import com.dalvanix.lhm.ui.order.adapter.OrderDetailMsgAdapter;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;

import java.util.List;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseBackActivity {

    private RecyclerView mRecyclerView;
    private DelegateAdapter mDelegateAdapter;
    private OrdersResponse ordersResponse;
    private String orderId;
    /**
     * Null until the first successful detail response; getOrderDetail uses this to choose between
     * building all sections and refreshing the existing goods section.
     */
    private OrderDetailGoodsAdapter orderDetailGoodsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    private void initView() {
        initToolBar("订单详情", true);
        mRecyclerView = findViewById(R.id.rv_order_detail);
        initData();
    }

    private void initData() {
        VirtualLayoutManager vlm = new VirtualLayoutManager(this);
        mDelegateAdapter = new ParentDelegateAdapter(vlm);
        mRecyclerView.setLayoutManager(vlm);
        mRecyclerView.setAdapter(mDelegateAdapter);

        // The toolbar's right button opens customer service; before the detail has loaded, it
        // passes only an empty string.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ordersResponse == null){
                    CustomerServiceUtil.toCustomerServiceActivity(OrderDetailActivity.this, "");
                    return;
                }
                CustomerServiceUtil.toCustomerServiceActivity(OrderDetailActivity.this, ordersResponse.goodName, ordersResponse.floatPrice
                        , ordersResponse.unitPrice + "", ordersResponse.picUrl, ordersResponse.platformLink, ordersResponse.goodId);
            }
        });

        // No detail request starts here; onResume, which runs after onCreate, makes it.
        startDataStatics();
    }

    private void startDataStatics() {
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(this);
        dataStatisticsRequest.eventId = "order_detail_show";
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }

    /**
     * 加载详情界面
     */
    private void initOrderDetail() {
        // Sections appear in the order they are added: goods, messages, the recommendation title,
        // then whatever loadMoreGoods appends once its request returns.
        if (ordersResponse != null) {
            orderDetailGoodsAdapter = new OrderDetailGoodsAdapter(new LinearLayoutHelper());
            // The goods adapter can ask for a reload, which reuses the stored orderId and does
            // nothing if no id was read.
            orderDetailGoodsAdapter.setRefreshInterface(new OrderDetailGoodsAdapter.RefreshInterface() {
                @Override
                public void doRefresh() {
                    if(!TextUtils.isEmpty(orderId)){
                        getOrderDetail(orderId);
                    }
                }
            });
            orderDetailGoodsAdapter.setData(ordersResponse);
            mDelegateAdapter.addAdapter(orderDetailGoodsAdapter);

            OrderDetailMsgAdapter orderDetailMsgAdapter = new OrderDetailMsgAdapter(new LinearLayoutHelper());
            orderDetailMsgAdapter.setData(ordersResponse);
            mDelegateAdapter.addAdapter(orderDetailMsgAdapter);

            FreeTitleAdapter moreTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
            moreTitleAdapter.setDefaultBackground(0);
            moreTitleAdapter.addData(getString(R.string.more_suggest));
            mDelegateAdapter.addAdapter(moreTitleAdapter);

            loadMoreGoods();
        }
    }

    /**
     * 订单详情
     */
    private void getOrderDetail(String orderId) {
        Api.getInstance()
                .getApiService()
                .orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        // A null body or payload leaves the screen unchanged.
                        if (data != null && data.getData() != null) {
                            ordersResponse = data.getData();
                            // After the first build, only the goods section receives the new
                            // response and is redrawn, so repeated resumes do not append the
                            // sections again.
                            if(orderDetailGoodsAdapter != null){
                                orderDetailGoodsAdapter.setData(ordersResponse);
                                orderDetailGoodsAdapter.notifyDataSetChanged();
                            }else{
                                initOrderDetail();
                            }

                        }
                    }

                    @Override
                    public boolean onFailed(Throwable errorType) {
                        return false;
                    }

                });


    }

    /**
     * 加载推荐好货列表
     */
    private void loadMoreGoods() {

        Api.getInstance()
                .getApiService()
                .recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> BaseHttpRespData) {
                        // A null list is passed on and handled by loadMoreAdapter.
                        loadMoreAdapter(BaseHttpRespData.getData());
                    }

                    @Override
                    public boolean onFailed(Throwable errorType) {
                        // A failed request and an error body both end in the same
                        // no-recommendation section.
                        loadNoMoreSuggest();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> errorBody) {
                        loadNoMoreSuggest();
                    }

                });


    }

    /**
     * 没有更合适的资源
     */
    private void loadNoMoreSuggest() {
        NotSuggestAdapter notSuggestAdapter = new NotSuggestAdapter(new LinearLayoutHelper());
        notSuggestAdapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(notSuggestAdapter);
    }

    /**
     * 加载更多宝贝适配器
     */
    private void loadMoreAdapter(List<GoodsResponse> datas) {
        // A null or empty list shows the no-recommendation message instead of a grid.
        if (datas == null || datas.size() == 0) {
            loadNoMoreSuggest();
            return;
        }
        // The grid has two columns, a 4dp vertical gap and 8dp side margins, and the NoMoreAdapter
        // footer is added after it.
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2);
        staggeredGridLayoutHelper.setVGap(DPUtil.dip2px(this, 4));
        staggeredGridLayoutHelper.setMarginLeft(DPUtil.dip2px(this, 8));
        staggeredGridLayoutHelper.setMarginRight(DPUtil.dip2px(this, 8));
        MoreRecommendAdapter moreRecommendAdapter
                = new MoreRecommendAdapter(staggeredGridLayoutHelper);
        moreRecommendAdapter.setData(datas);
        mDelegateAdapter.addAdapter(moreRecommendAdapter);
        NoMoreAdapter noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(noMoreAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // The goods adapter exists only if the detail has loaded, hence the null check.
        if(orderDetailGoodsAdapter != null){
            orderDetailGoodsAdapter.finishAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume has no id yet, so it reads the id from the intent; every later resume
        // fetches the detail again. An intent without an id means no request ever starts.
        if(!TextUtils.isEmpty(orderId)){
            getOrderDetail(orderId);
        }else{
            orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
            if (!TextUtils.isEmpty(orderId)) {
                getOrderDetail(orderId);
            }
        }
    }
}
