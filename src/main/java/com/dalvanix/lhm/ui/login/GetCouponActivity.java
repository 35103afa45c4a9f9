/*
 * Shows the coupon screen as a vlayout list: an image header followed by a goods adapter when
 * comeType is 1 (after an order payment) or a coupon adapter otherwise. On the payment path it
 * loads the order detail by id and hands it to the goods adapter; on the login path it uploads
 * key-value data with hasShowTicket set. Every adapter's confirm action closes the screen, while
 * system back either closes it or, on the login path, needs a quick double press to send the task
 * to the background.
 */
package com.dalvanix.lhm.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.request.KeyValueRequest;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.login.adapter.GetCouponAdapter;
import com.dalvanix.lhm.ui.login.adapter.GetCouponGoodsAdapter;
import com.dalvanix.lhm.ui.login.adapter.GetCouponImageAdapter;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 领取优惠券的页面
 */
public class GetCouponActivity extends BaseActivity {
    /**
     * 1 means the screen opened after an order payment; any other value, including the default 0,
     * takes the login path.
     */
    private int               comeType = 0;
    private GetCouponGoodsAdapter getCouponGoodsAdapter;
    private OrdersResponse       ordersResponse;
    /**
     * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
     * never counts as a double press.
     */
    private long upClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 视图
     */
    private void initView() {
        comeType = getIntent().getIntExtra("comeType", 0);
        RecyclerView couponRV = findViewById(R.id.rv_get_coupon);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        // The delegate adapter stacks child adapters in the order they are added, so the image
        // header always comes first.
        DelegateAdapter delegateAdapter = new ParentDelegateAdapter(virtualLayoutManager);

        couponRV.setLayoutManager(virtualLayoutManager);
        couponRV.setAdapter(delegateAdapter);

        //hand
        GetCouponImageAdapter getCouponImageAdapter = new GetCouponImageAdapter(new LinearLayoutHelper());
        getCouponImageAdapter.setComeType(comeType);
        getCouponImageAdapter.setmOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        delegateAdapter.addAdapter(getCouponImageAdapter);

        if (comeType == 1) {
            //订单支付完后进来
            String orderId = getIntent().getStringExtra("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                // The order request is issued before the goods adapter below is created; onSuccess
                // checks that the adapter exists before pushing data into it.
                getOrderDetail(orderId);
            }

            //coupon/goods
            getCouponGoodsAdapter = new GetCouponGoodsAdapter(new LinearLayoutHelper());
            getCouponGoodsAdapter.setmOnConfirmListener(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            delegateAdapter.addAdapter(getCouponGoodsAdapter);
        } else {
            //登录的时候进来
            //coupon
            GetCouponAdapter getCouponAdapter = new GetCouponAdapter(new LinearLayoutHelper());
            getCouponAdapter.setmOnConfirmListener(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            delegateAdapter.addAdapter(getCouponAdapter);
            //第一次弹过优惠券
            updateKeyValue();
        }
    }

    /**
     * 优惠券商品信息
     */
    private void getOrderDetail(String orderId) {
        Api.getInstance().getApiService().orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        // A missing body or data leaves the goods adapter without order data.
                        if (data == null || data.getData() == null) {
                            return;
                        }
                        ordersResponse = data.getData();
                        if (getCouponGoodsAdapter != null) {
                            getCouponGoodsAdapter.setData(ordersResponse);
                            getCouponGoodsAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 第一次弹过优惠券
     */
    private void updateKeyValue() {
        // Merges into the cached key-value JSON instead of replacing it: a cached {"a":1} becomes
        // {"a":1,"hasShowTicket":true}, and a null parse result starts from an empty map.
        // InputCodeActivity.getKetValue treats the presence of hasShowTicket as meaning the coupon
        // screen was already shown.
        KeyValueRequest keyValueRequest = new KeyValueRequest();

        Map<String, Object> objectMap = TextUtil.jsonToMap(ApiRequestUtil.getInstance().getKeyValue());
        if (objectMap == null) {
            objectMap = new HashMap<>();
        }
        objectMap.put("hasShowTicket", true);

        JSONObject jsonObject = new JSONObject(objectMap);
        keyValueRequest.value = jsonObject.toString();

        // The upload result is ignored; neither success nor failure changes the screen.
        Api.getInstance().getApiService().updateKeyValueRequest(keyValueRequest)
                .compose(SchedulerApplier.DefaultSchedulers()).subscribe(
                new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {

                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 点击返回键
     */
    @Override
    public void onBackPressed() {
        // After a payment, back just closes the screen. On the login path, presses at t and t+800
        // ms send the task to the background, while a second press at t+1500 ms only resets
        // upClickTime and shows the prompt again.
        if (comeType == 1) {
            finish();
        } else {
            //两次点击间隔不超过1秒时将应用转到后台
            if (System.currentTimeMillis() - upClickTime <= 1000) {
                moveTaskToBack(true);
            } else {
                upClickTime = System.currentTimeMillis();
                ToastUtil.makeText(this, "再按一次退出领惠猫").show();
            }
        }
    }

    @Override
    public void finish() {
        // The goods adapter exists only on the payment path, hence the null check; it is released
        // before the activity finishes.
        if (getCouponGoodsAdapter != null) {
            getCouponGoodsAdapter.finishAdapter();
        }
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_coupon;
    }
}
