/*
 * Shows the completion screen for a free order. It loads the order detail by the id in the Intent
 * and shows it in a single list section. initView builds the list with a placeholder section and
 * then sends the detail request; on success the response is kept in ordersResponse and pushed into
 * that section. The customer-service button uses ordersResponse, or sends only an empty string
 * until the response arrives. Back handling depends on comeType: it either just closes the screen
 * or also sends the user to HomeActivity's order view.
 */
package com.dalvanix.lhm.ui.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.adapter.FreeOrderCompletionAdapter;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.util.CustomerServiceUtil;

/**
 * 免费订单界面(0元)
 */
public class FreeOrderCompletionActivity extends BaseBackActivity {

    private FreeOrderCompletionAdapter freeOrderCompletionAdapter;
    private OrdersResponse ordersResponse;
    /**
     * A value of 1 means back only closes this screen; any other value, including the default 0,
     * also routes to HomeActivity.
     */
    private int comeType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_free_order_completion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    /**
     * 初始化view
     */
    private void initView() {
        comeType = getIntent().getIntExtra("comeType", 0);

        initToolBar("", true);
        RecyclerView rvFreeOrderCompletion = findViewById(R.id.rv_free_order_completion);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        rvFreeOrderCompletion.setLayoutManager(virtualLayoutManager);
        // The list has one section: a FreeOrderCompletionAdapter inside a ParentDelegateAdapter.
        DelegateAdapter delegateAdapter = new ParentDelegateAdapter(virtualLayoutManager);
        rvFreeOrderCompletion.setAdapter(delegateAdapter);
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        //content部分
        freeOrderCompletionAdapter = new FreeOrderCompletionAdapter(linearLayoutHelper);
        // The section starts with an empty placeholder; setContent fills in the order once the
        // detail request returns.
        freeOrderCompletionAdapter.setData("");
        // An action from inside the list goes down the same path as the system back key, including
        // the HomeActivity routing.
        freeOrderCompletionAdapter.setCallback0(new Callback0() {
            @Override
            public void execute() {
                onBackPressed();
            }
        });

        delegateAdapter.addAdapter(freeOrderCompletionAdapter);

        String orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        //获取订单详情
        getOrderDetail(orderId);

        setClickListener();
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetail(String orderId) {
        Api.getInstance().getApiService().orderDetailRequest(orderId).compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> ordersResponseBaseHttpRespData) {
                        if (ordersResponseBaseHttpRespData != null && ordersResponseBaseHttpRespData.getData() != null) {
                            // ordersResponse is stored even if the adapter is missing, so the
                            // customer-service button still gets the order.
                            ordersResponse = ordersResponseBaseHttpRespData.getData();
                            if (freeOrderCompletionAdapter != null) {
                                freeOrderCompletionAdapter.setContent(ordersResponse);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }


    /**
     * 点击事件
     */
    private void setClickListener() {
        //客服中心
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the detail request succeeds, only an empty string is sent.
                if (ordersResponse == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(FreeOrderCompletionActivity.this, "");
                } else {
                    // The goods id comes from the order response itself, not from the Intent.
                    CustomerServiceUtil.toCustomerServiceActivity(FreeOrderCompletionActivity.this, ordersResponse.goodName,
                            ordersResponse.floatPrice, ordersResponse.unitPrice + "", ordersResponse.picUrl,
                            ordersResponse.platformLink, ordersResponse.goodId);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For example, with comeType 1, back only finishes this screen. With the default 0,
        // HomeActivity is started before this screen finishes.
        if (comeType != 1) {
            Intent intent = new Intent(FreeOrderCompletionActivity.this, HomeActivity.class);
            // If a HomeActivity is already running, it is switched to its order view directly.
            // Otherwise the freeOrderComplete flag is sent with the Intent instead.
            if (ActivityCollector.findActivity(HomeActivity.class) != null) {
                ((HomeActivity) ActivityCollector.findActivity(HomeActivity.class)).toOrderFragment();
            } else {
                intent.putExtra("freeOrderComplete", true);
            }
            startActivity(intent);
        }
        // This screen always closes, whichever branch ran.
        finish();
    }

}
