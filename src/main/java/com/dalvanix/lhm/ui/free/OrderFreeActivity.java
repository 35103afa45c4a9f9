/*
 * Shows one free-trial order and lets the user complete its task and then move on to the result
 * screen. initView reads the goods and order ids from the launching intent, binds the views,
 * requests the order detail and wires the clicks. The response is kept in ordersResponse and drawn
 * by initData. The task row opens FreeTaskActivity for a result, and a RESULT_OK reply marks the
 * task done and enables the confirm button. The confirm button then opens FreeResultActivity and
 * closes this screen. The toolbar's right button opens customer service and passes the order
 * details once they have loaded.
 */
package com.dalvanix.lhm.ui.free;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

/**
 * 申请试用界面
 */
public class OrderFreeActivity extends BaseBackActivity implements View.OnClickListener {
    private TextView goodsNameTextView;
    private TextView specTextView;
    private TextView oldPriceTextView;
    private ImageView mImageView;
    private LinearLayout doTaskLinearLayout;
    private TextView doTaskTextView;
    private TextView sureTextView;

    /**
     * Null until the detail request succeeds with data; the toolbar button and the click handlers
     * either check it or pass it on while it may still be null.
     */
    private OrdersResponse ordersResponse;
    private String orderId;
    private String goodsId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("申请试用", true);
        goodsId =getIntent().getStringExtra(IuleConstant.GOODS_ID);
        orderId =getIntent().getStringExtra(IuleConstant.ORDER_ID);
        // Before the order loads, customer service opens with only an empty string. After loading,
        // it receives the goods name, price, picture, link and goods id.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ordersResponse == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(OrderFreeActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(OrderFreeActivity.this, ordersResponse.goodName, "0", ordersResponse.unitPrice + "",
                            ordersResponse.picUrl, ordersResponse.platformLink,goodsId);
                }
            }
        });


        goodsNameTextView = findViewById(R.id.tv_goods_name);
        specTextView = findViewById(R.id.tv_spec);
        oldPriceTextView = findViewById(R.id.tv_old_price);
        doTaskTextView = findViewById(R.id.tv_do_task);
        sureTextView = findViewById(R.id.tv_sure);
        mImageView = findViewById(R.id.iv_pic);
        doTaskLinearLayout = findViewById(R.id.ll_do_task);
        // The request is asynchronous, so the click listeners are in place before any data arrives
        // and have to cope with a null ordersResponse.
        getOrderDetail();
        initClickListener();
    }

    private void getOrderDetail() {
        Api.getInstance().getApiService()
                .orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> respData) {
                        // A null response leaves ordersResponse unchanged; initData then returns
                        // early if it is still null.
                        if (respData!=null){
                            ordersResponse=respData.getData();
                        }
                        initData();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Each field is written only when it is non-empty, so any missing value keeps whatever the
     * layout already shows.
     */
    private void initData() {
        if (ordersResponse==null){
           return;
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
        if (!TextUtils.isEmpty(ordersResponse.picUrl)) {
            // The same image serves as both placeholder and error image, so a failed load keeps
            // showing the placeholder.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.img_shopload)
                    .error(R.mipmap.img_shopload);
            Glide.with(this)
                    .load(ordersResponse.picUrl)
                    .apply(requestOptions)
                    .into(mImageView);
        }
    }


    private void initClickListener() {
        doTaskLinearLayout.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_free;
    }

    @Override
    public void onClick(View v) {
        // Clicks act only when ClickUtil.notFastClick() returns true.
        if (ClickUtil.notFastClick()) {
            switch (v.getId()) {
                case R.id.ll_do_task:
                    //去做任务
                    Intent intent = new Intent(this, FreeTaskActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, goodsId);
                    Bundle bundle1 = new Bundle();
                    // The order is passed as a Serializable extra under the key orderDetail, and
                    // it is null if the detail has not loaded.
                    bundle1.putSerializable("orderDetail", ordersResponse);
                    intent.putExtras(bundle1);
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.tv_sure:
                    //进行下一步
                    Intent intent1 = new Intent(this, FreeResultActivity.class);
                    intent1.putExtra(IuleConstant.GOODS_ID, goodsId);
                    // Uses the orderId from the loaded order, or the one from the intent if it has not loaded.
                    intent1.putExtra(IuleConstant.ORDER_ID, ordersResponse != null ? ordersResponse.orderId : orderId);
                    intent1.putExtra(IuleConstant.ORDER_TYPE, "0");
                    startActivity(intent1);
                    // Calling finish() after starting the result screen removes this screen, so
                    // going back from the result does not return here.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 1 changes the screen. The task row is disabled so
        // the task cannot be opened again, and the confirm button is restyled and enabled.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //回显任务完成
            doTaskLinearLayout.setEnabled(false);
            doTaskLinearLayout.setBackgroundResource(R.mipmap.order_task_success_back_pic);
            doTaskTextView.setText("任务已完成");
            findViewById(R.id.iv_finish).setVisibility(View.VISIBLE);
            doTaskTextView.setTextColor(Color.parseColor("#39B378"));
            sureTextView.setBackgroundResource(R.drawable.shape_next_bg);
            sureTextView.setTextColor(Color.parseColor("#FFFFFF"));
            sureTextView.setEnabled(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
