/*
 * Shows the confirmation screen after an evaluation task or order screenshot has been submitted.
 * onCreate binds the views, then requests the order detail for the ORDER_ID intent extra. The
 * response fills the title, the optional third line and the audit deadline, and is kept in
 * ordersResponse for the customer-service button. finish cancels the countdown view before
 * closing.
 */
package com.dalvanix.lhm.ui.evalua;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.view.CountDownView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EvaluaSubmitActivity extends BaseBackActivity {

    private CountDownView mCountDownView;
    private TextView titleTextView;
    /**
     * Null until the order-detail request succeeds; the toolbar's right button checks it and falls
     * back to opening customer service with only an empty string.
     */
    private OrdersResponse ordersResponse;
    private TextView tv_content_three;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("", true);

        mCountDownView = findViewById(R.id.cdv_evalua_submit);
        titleTextView = findViewById(R.id.tv_title);
        tv_content_three = findViewById(R.id.tv_content_three);

        getOrderDetail();
        initClickListener();
    }

    private void getOrderDetail() {
        Api.getInstance()
                .getApiService()
                .orderDetailRequest(getIntent().getStringExtra(IuleConstant.ORDER_ID))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        if (data != null && data.getData() != null) {
                            ordersResponse = data.getData();
                            // An evaluationType equal to EVALUA_TYPE gets the screenshot-submitted
                            // title and a replaced third-step line; any other type gets the
                            // evaluation-task title.
                            titleTextView.setText(ordersResponse.evaluationType == IuleConstant.EVALUA_TYPE ? "截图提交成功，请等待商家审核" : "评价任务已提交，请等待商家审核");
                            if(ordersResponse.evaluationType == IuleConstant.EVALUA_TYPE && tv_content_three!=null){
                                tv_content_three.setText("收货后，在领惠猫按要求上传截图");
                            }

                            // auditDeadline is in seconds and is multiplied by 1000L as a long, so
                            // the product cannot overflow int; e.g. 90 becomes 90000 ms. It is
                            // then formatted as year-month-day hour:minute in the default locale
                            // and time zone.
                            String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ordersResponse.auditDeadline * 1000L));
                            if (mCountDownView != null) {
                                mCountDownView.setText(deadline);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void initClickListener() {
        findViewById(R.id.tv_know).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ordersResponse == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(EvaluaSubmitActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(
                            EvaluaSubmitActivity.this,
                            ordersResponse.goodName,
                            ordersResponse.floatPrice,
                            ordersResponse.unitPrice+"",
                            ordersResponse.picUrl,
                            ordersResponse.platformLink,
                            ordersResponse.goodId
                    );
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evalua_submit;
    }

    @Override
    public void finish() {
        // Cancelled and nulled so the countdown stops as soon as the screen closes; a late order
        // response then skips setText through its null check.
        if (mCountDownView != null) {
            mCountDownView.cancel();
            mCountDownView = null;
        }
        super.finish();
    }
}
