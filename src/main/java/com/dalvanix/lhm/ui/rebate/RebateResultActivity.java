/*
 * Shows the result page after a rebate task is submitted. onCreate reads the goods id and order id
 * from the intent and fetches the order detail. Once the detail arrives, initData builds a single
 * RebateResultAdapter for the list. The fetched order, held in mData, is also read by the customer
 * service button, which falls back to an empty argument while no detail is held. The adapter's
 * confirm action returns the user to HomeActivity on its order tab.
 */
package com.dalvanix.lhm.ui.rebate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.rebate.adapter.RebateResultAdapter;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 提交成功，跳转
 */
public class RebateResultActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    /**
     * Null until getOrderDetail succeeds with data; read by initData and by the customer service
     * click.
     */
    private OrdersResponse mData;
    private String goodsId;
    private String mOrderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView() {
        mRecyclerView = findViewById(R.id.rv_rebate_result);
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        mOrderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        ((TextView) findViewById(R.id.tv_title)).setText("提交成功");
        findViewById(R.id.iv_customer_service).setVisibility(View.VISIBLE);
        // The fetch is asynchronous, so click listeners are attached before any data exists and
        // the customer service click must cope with a null mData.
        getOrderDetail();
        initClickListener();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_rebate_result;
    }
    private void getOrderDetail() {
        Api.getInstance().getApiService().orderDetailRequest(mOrderId).compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
            @Override
            public void onSuccess(BaseHttpRespData<OrdersResponse> ordersResponseBaseHttpRespData) {
                if (ordersResponseBaseHttpRespData != null) {
                    mData = ordersResponseBaseHttpRespData.getData();
                }
                // initData runs even when the response or its data is null, in which case the
                // adapter is given null.
                initData();
            }

            @Override
            public boolean onFailed(Throwable e) {
                return false;
            }
        });
    }
    private void initData() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        RebateResultAdapter rebateResultAdapter = new RebateResultAdapter(new LinearLayoutHelper());
        rebateResultAdapter.setData(mData);
        rebateResultAdapter.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // A null result skips the tab switch, but toTopActivity below still runs.
                HomeActivity activity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);

                if (activity != null) {
                    //HomeActivity 仍存在时直接切到订单页
                    activity.toOrderFragment(0);
                }
                //回到首页
                ActivityCollector.toTopActivity(HomeActivity.class);
            }
        });
        // The layout manager and adapter are attached only after the fetch returns successfully,
        // so the list shows nothing until then.
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        mRecyclerView.setAdapter(rebateResultAdapter);
    }
    private void initClickListener() {
        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_customer_service).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Before the detail loads, or when it came back without data, the customer service
                // page opens with just an empty string.
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(RebateResultActivity.this, "");
                    return;
                }
                // Each field is turned into a String with + "", so a null field is passed as the
                // text "null". goodsId comes from the intent, not from the order.
                CustomerServiceUtil.toCustomerServiceActivity(RebateResultActivity.this, mData.goodName + "", mData.floatPrice + "", mData.unitPrice + "", mData.picUrl + "", mData.platformLink + "", goodsId + "");
            }
        });
    }
}
