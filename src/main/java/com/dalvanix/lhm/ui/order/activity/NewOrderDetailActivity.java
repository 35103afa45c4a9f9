/*
 * Shows one order's detail in a single RecyclerView whose sections are stacked by a vlayout
 * DelegateAdapter. onCreate binds the views, sets up the layout manager and adapter, fetches the
 * order whose id came in the intent, and records a statistics event. When the detail request
 * succeeds, the response is stored in ordersResponse. initOrderDetail then appends a header, an
 * optional logistics section and a message section, while initTitle maps the order status to the
 * title text. The customer-service button reads the same stored response.
 */
package com.dalvanix.lhm.ui.order.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.order.adapter.NewOrderDetailHeadAdapter;
import com.dalvanix.lhm.ui.order.adapter.NewOrderDetailLogisticsAdapter;
import com.dalvanix.lhm.ui.order.adapter.OrderDetailMsgAdapter;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;

/**
 * 新的订单详情界面
 */
public class NewOrderDetailActivity extends BaseActivity {

    private TextView title_Tv;
    private DelegateAdapter mDelegateAdapter;
    private String orderId;
    /**
     * Stays null until the detail request succeeds; the customer-service click and initOrderDetail
     * both check for that.
     */
    private OrdersResponse ordersResponse;

    private RecyclerView mRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_order_detail;
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_order_detail);
        title_Tv = findViewById(R.id.tv_title);

        initData();
    }

    private void initData() {
        // The same layout manager is given to the DelegateAdapter and the RecyclerView. Both are
        // set before the request starts, so a response can add sections as soon as it arrives.
        VirtualLayoutManager vlm = new VirtualLayoutManager(this);
        mDelegateAdapter = new ParentDelegateAdapter(vlm);
        mRecyclerView.setLayoutManager(vlm);
        mRecyclerView.setAdapter(mDelegateAdapter);
        orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        // With no id, no request is made and the list stays empty, but the statistics event is
        // still sent.
        if (!TextUtils.isEmpty(orderId)) {
            getOrderDetail(orderId);
        }
        startDataStatics();

        initClickListener();
    }

    private void initClickListener(){
        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                NewOrderDetailActivity.this.finish();
            }
        });
        findViewById(R.id.iv_customer_service).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Before the detail has loaded, customer service is opened with only an empty
                // string instead of the goods details.
                if(ordersResponse == null){
                    CustomerServiceUtil.toCustomerServiceActivity(NewOrderDetailActivity.this, "");
                    return;
                }
                // unitPrice is turned into text by concatenating it with an empty string.
                CustomerServiceUtil.toCustomerServiceActivity(NewOrderDetailActivity.this, ordersResponse.goodName, ordersResponse.floatPrice
                        , ordersResponse.unitPrice + "", ordersResponse.picUrl, ordersResponse.platformLink, ordersResponse.goodId);
            }
        });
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
        if (ordersResponse != null) {

            initTitle();

            NewOrderDetailHeadAdapter newOrderDetailHeadAdapter = new NewOrderDetailHeadAdapter(new LinearLayoutHelper(), this);
            newOrderDetailHeadAdapter.setData(ordersResponse);
            mDelegateAdapter.addAdapter(newOrderDetailHeadAdapter);

            // Orders whose orderType is not "1" always get the logistics section. Type "1" orders
            // get it only when their status maps to the fail or refuse order type.
            if(!"1".equals(ordersResponse.orderType)){
                NewOrderDetailLogisticsAdapter newOrderDetailLogisticsAdapter = new NewOrderDetailLogisticsAdapter(new LinearLayoutHelper());
                newOrderDetailLogisticsAdapter.setData(ordersResponse);
                mDelegateAdapter.addAdapter(newOrderDetailLogisticsAdapter);
            }else{
                int type = OrderTypeUtil.getOrderType(ordersResponse.originStatus);
                if(IuleConstant.HAVE_FAIL_ORDER_TYPE == type || IuleConstant.HAVE_REFUSE_ORDER_TYPE == type){
                    NewOrderDetailLogisticsAdapter newOrderDetailLogisticsAdapter = new NewOrderDetailLogisticsAdapter(new LinearLayoutHelper());
                    newOrderDetailLogisticsAdapter.setData(ordersResponse);
                    mDelegateAdapter.addAdapter(newOrderDetailLogisticsAdapter);
                }
            }

            LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
            // Left, top and right margins are 10dp; the bottom margin is 0.
            linearLayoutHelper.setMargin(DPUtil.dip2px(this, 10), DPUtil.dip2px(this, 10), DPUtil.dip2px(this, 10), 0);
            OrderDetailMsgAdapter orderDetailMsgAdapter = new OrderDetailMsgAdapter(linearLayoutHelper);
            orderDetailMsgAdapter.setData(ordersResponse);
            orderDetailMsgAdapter.setOrderType(true);
            // Sections show in the order they are added: header, logistics if any, then messages.
            mDelegateAdapter.addAdapter(orderDetailMsgAdapter);

        }
    }

    private void initTitle(){
        // Four status types each get their own title; any other type, including an unrecognised
        // one, falls through to the expired-order title.
        int type = OrderTypeUtil.getOrderType(ordersResponse.originStatus);
        if(IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == type){
            title_Tv.setText("商品待发货");
        }else if(IuleConstant.REBATE_SHIPPED_ORDER_TYPE == type){
            title_Tv.setText("商品待收货");
        }else if(IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE == type){
            title_Tv.setText("商品已收货");
        }else if(IuleConstant.HAVE_REBATE_ORDER_TYPE == type){
            title_Tv.setText("商品已完成体验");
        }else {
            title_Tv.setText("订单已失效");
        }
    }

    /**
     * 订单详情
     */
    private void getOrderDetail(String orderId) {
        // Runs the detail request on the shared default schedulers. A response with a non-null
        // payload is stored and the sections are built; a null body or payload is ignored and the
        // screen stays empty. This is called only once, from initData, so the sections are added
        // only once.
        Api.getInstance()
                .getApiService()
                .orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        if (data != null && data.getData() != null) {
                            ordersResponse = data.getData();
                            initOrderDetail();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable errorType) {
                        return false;
                    }

                });


    }

}
