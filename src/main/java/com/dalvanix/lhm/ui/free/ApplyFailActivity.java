/*
 * Shows the result screen for a failed application: it loads the order detail and then a list of
 * users whose application succeeded for the same goods. onCreate reads the order and goods ids
 * from the Intent. It sends the detail request and sets up the click listeners. The list is built
 * only when the detail request succeeds: initData creates the layout and outer adapter,
 * applyResult adds one section holding the order, then getApplySuccessUser fills that section. The
 * back and customer-service buttons work at any time, so the customer-service handler checks
 * whether the order data has arrived yet.
 */
package com.dalvanix.lhm.ui.free;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.response.ApplySuccessUserResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.adapter.FreeResultApplyFailAdapter;
import com.dalvanix.lhm.util.CustomerServiceUtil;

import java.util.List;

/**
 * 申请失败页面
 */
public class ApplyFailActivity extends BaseActivity {

    private DelegateAdapter mDelegateAdapter;
    private RecyclerView mRecyclerView;
    private FreeResultApplyFailAdapter applyFailAdapter;
    /**
     * Order detail from the server; it stays null until the detail request succeeds, which is why
     * the customer-service click checks it.
     */
    private OrdersResponse mData;
    private String mGoodsId;
    private String mOrderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_fail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_rebate_result);
        // Both ids come from the launching Intent: the order id drives the detail request, and the
        // goods id drives the applicant list and the customer-service call.
        mGoodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        mOrderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        // The list is built only inside this request's success path, so mDelegateAdapter and
        // applyFailAdapter stay null until the detail returns.
        getOrderDetail();
        initClickListener();
    }

    private void getOrderDetail() {
        Api.getInstance().getApiService().orderDetailRequest(mOrderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> baseHttpRespData) {
                        // Only the response wrapper is checked before its data is stored and the
                        // list is built from it.
                        if (baseHttpRespData != null) {
                            mData = baseHttpRespData.getData();
                            initData();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Called only from applyResult, after applyFailAdapter has been created, so the success
     * callback can safely fill it.
     */
    private void getApplySuccessUser() {
        Api.getInstance().getApiService().applySuccessUserRequest(mGoodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<ApplySuccessUserResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<ApplySuccessUserResponse>> baseHttpRespData) {
                        if (baseHttpRespData != null
                                && baseHttpRespData.getData() != null) {
                            // Replaces the section's list with the returned users and redraws it;
                            // a null payload leaves the list unchanged.
                            applyFailAdapter.setmList(baseHttpRespData.getData());
                            applyFailAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Creates a new layout manager and outer adapter each time it runs, attaching them to the same
     * RecyclerView.
     */
    private void initData() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        mDelegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);
        applyResult();
    }

    private void applyResult() {
        LinearLayoutHelper applyFailLayoutHelper = new LinearLayoutHelper();
        // One linear section that shows the order data first; getApplySuccessUser adds the user
        // list to this same adapter afterwards.
        applyFailAdapter = new FreeResultApplyFailAdapter(applyFailLayoutHelper);
        applyFailAdapter.setData(mData);
        mDelegateAdapter.addAdapter(applyFailAdapter);
        getApplySuccessUser();
    }

    private void initClickListener() {
        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        //客服
        findViewById(R.id.iv_customer_service).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Before the order detail arrives, only an empty string is passed; afterwards the
                // goods fields and the goods id are sent, each turned into a String by
                // concatenation with an empty string.
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(ApplyFailActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(ApplyFailActivity.this,
                            mData.goodName + "",
                            mData.floatPrice + "",
                            mData.unitPrice + "",
                            mData.picUrl + "",
                            mData.platformLink + "",
                            mGoodsId + "");
                }
            }
        });

    }


}
