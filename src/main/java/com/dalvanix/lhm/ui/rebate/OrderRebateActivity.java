/*
 * Shows an order's rebate screen: it reads the goods and order ids passed in the launching intent,
 * fetches that order's detail, and fills the price, name and spec views once the response arrives.
 * The loaded order is kept in ordersResponse, which stays null until a successful response carries
 * data. The toolbar action, the do-task click and initData each check it before use. Tapping the
 * task view opens RebateTaskActivity for a result, and a RESULT_OK reply switches the screen to
 * its finished state with the confirm view enabled.
 */
package com.dalvanix.lhm.ui.rebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.util.CustomerServiceUtil;

public class OrderRebateActivity extends BaseBackActivity implements View.OnClickListener {
    private TextView realPriceTextView;
    private TextView goodsNameTextView;
    private TextView specTextView;
    private TextView oldPriceTextView;
    private TextView doTaskTextView;//马上做任务
    private LinearLayout doTaskFinishLl;//已完成任务
    private TextView sureTextView;//确认领取，领取返利
    private String orderId;
    private String goodsId;
    /**
     * Written only by the detail request's success callback; it may stay null if the request fails
     * or returns no body.
     */
    private OrdersResponse ordersResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("下单返利", true);

        // getStringExtra gives null for a missing extra, so both ids can be null and orderId is
        // sent to the request as is.
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the order has loaded, customer service opens without product details;
                // afterwards it gets the name, price, picture, link and goodsId.
                if(ordersResponse == null){
                    CustomerServiceUtil.toCustomerServiceActivity(OrderRebateActivity.this, "");
                    return;
                }
                CustomerServiceUtil.toCustomerServiceActivity(OrderRebateActivity.this, ordersResponse.goodName, "", ordersResponse.unitPrice + "", ordersResponse.picUrl, ordersResponse.platformLink,goodsId);
            }
        });

        // Views are bound before the request starts, so initData can write to them whenever the
        // response arrives.
        realPriceTextView = findViewById(R.id.tv_real_price);
        goodsNameTextView = findViewById(R.id.tv_goods_name);
        specTextView = findViewById(R.id.tv_spec);
        oldPriceTextView = findViewById(R.id.tv_old_price);
        doTaskTextView = findViewById(R.id.tv_do_task);
        sureTextView = findViewById(R.id.tv_sure);
        doTaskFinishLl = findViewById(R.id.ll_do_task_finish);

        getOrderDetail();

        initClickListener();
    }

    private void getOrderDetail() {
        Api.getInstance()
                .getApiService()
                .orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> response) {
                        // A null response leaves ordersResponse null, and initData then returns
                        // without touching any view.
                        if (null != response) {
                            ordersResponse = response.getData();
                        }

                        initData();
                    }

                    @Override
                    public boolean onFailed(Throwable error) {
                        return false;
                    }
                });
    }

    /**
     * Each view is set only for a non-empty value, so missing fields keep the layout's own text;
     * for example a unitPrice of "59.9" shows as "¥59.9".
     */
    private void initData() {
        if (ordersResponse == null) {
            return;
        }
        if (!TextUtils.isEmpty(ordersResponse.floatPrice)) {
            realPriceTextView.setText(ordersResponse.floatPrice);
        }
        if (!TextUtils.isEmpty(ordersResponse.goodName)) {
            goodsNameTextView.setText(ordersResponse.goodName);
        }
        if (!TextUtils.isEmpty(ordersResponse.specification)) {
            specTextView.setText(ordersResponse.specification);
        }
        if (!TextUtils.isEmpty(ordersResponse.unitPrice)) {
            oldPriceTextView.setText(String.format("¥%s", ordersResponse.unitPrice));
        }
    }

    private void initClickListener() {
        doTaskTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        findViewById(R.id.tv_do_task).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when ClickUtil.notFastClick returns true.
        if (ClickUtil.notFastClick()) {
            switch (v.getId()) {
                // The confirm view is also routed here but falls to the default branch, so it does
                // nothing in this method.
                case R.id.tv_do_task:
                    // order details not loaded yet
                    if (ordersResponse == null) {
                        break;
                    }
                    Intent intent = new Intent(this, RebateTaskActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, goodsId);
                    // The order id comes from the loaded response, not from the intent extra,
                    // which is why the click waits for the detail to load.
                    intent.putExtra(IuleConstant.ORDER_ID, ordersResponse.orderId);
                    intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                    // Request code 1 is the value onActivityResult checks to recognise the task
                    // screen's reply.
                    startActivityForResult(intent, 1);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 1 hides the do-task view, shows the finished layout
        // and relabels and enables the confirm view as the rebate claim; any other reply leaves
        // the screen unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                doTaskTextView.setVisibility(View.GONE);
                doTaskFinishLl.setVisibility(View.VISIBLE);
                sureTextView.setText("领取返利");
                sureTextView.setBackgroundResource(R.drawable.shape_next_bg);
                sureTextView.setEnabled(true);
            }
        }
        // The superclass still receives every result, including those for other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_rebate;
    }
}
