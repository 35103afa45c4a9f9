/*
 * A screen for confirming the delivery address of a received gift order. onCreate binds the views
 * and then starts two independent requests: the user's address list, of which only the first entry
 * is shown, and the order details, which fill the gift info and a countdown to the order's fail
 * time. The shared addressResponse is set either from that list or by InputAddressActivity through
 * its static callback. Both paths go through initAddressMsg, which also enables the confirm
 * button. Confirm sends the address tagged with the order id, either at once when the config's
 * videoSwitch is 0 or after the video popup is confirmed. It then opens the result screen and
 * closes this one.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.AddressResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.popup.VideoCalibrationPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.List;

public class GetSuccessActivity extends BaseActivity {

    private TextView sureTextView;
    private CountDownView mCountDownView;
    private RelativeLayout noAddressRl;
    private RelativeLayout addressRl;
    private TextView updateAddressTextView;
    private TextView userNameTextView;
    private TextView phoneTextView;
    private TextView areaTextView;
    private TextView detailAddressTextView;
    /**
     * The address sent on confirm and handed to the input screen for editing. It is null until the
     * list request or the input screen supplies one.
     */
    private AddressResponse addressResponse;
    private TextView priceTextView;
    private ImageView goodsImageView;
    private TextView goodsNameTextView;
    private TextView specTextView;
    private String orderId;
    /**
     * Order details. These are null until orderDetailRequest succeeds, and beginSure checks for
     * them before attaching the order id.
     */
    private OrdersResponse ordersResponse;
    private VideoCalibrationPopup videoCalibrationPopup;
    public static Callback1<Boolean> callback1;
    /**
     * This stays 0 until an address is shown. It is forwarded to InputAddressActivity as
     * "addressId".
     */
    private long addressId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        noAddressRl = findViewById(R.id.rl_no_address);
        addressRl = findViewById(R.id.rl_address);
        priceTextView = findViewById(R.id.tv_goods_price);
        goodsImageView = findViewById(R.id.iv_goods);
        goodsNameTextView = findViewById(R.id.tv_goods_name);
        specTextView = findViewById(R.id.tv_goods_spec);

        updateAddressTextView = findViewById(R.id.tv_update_msg);
        userNameTextView = findViewById(R.id.tv_user_name);
        phoneTextView = findViewById(R.id.tv_phone);
        areaTextView = findViewById(R.id.tv_area);
        mCountDownView = findViewById(R.id.tv_time);
        detailAddressTextView = findViewById(R.id.tv_address);
        sureTextView = findViewById(R.id.tv_sure_commit);
        initData();
        initClickListener();
    }

    private void initData() {
        orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        // Both requests run concurrently and may finish in either order. Each one touches only its
        // own views and fields.
        getAddressDetail();
        getOrderDetail();
    }

    private void getOrderDetail() {
        Api.getInstance().getApiService().orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        if (data != null && data.getData() != null) {
                            ordersResponse = data.getData();
                            initGoodsDetail();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void getAddressDetail() {
        Api.getInstance().getApiService().getAddressRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<AddressResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<AddressResponse>> data) {
                        // With a null or empty list nothing changes, so the no-address panel stays
                        // as the layout set it.
                        if (data != null && data.getData() != null && data.getData().size() > 0) {
                            initAddressMsg(data.getData().get(0));
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void initGoodsDetail() {
        // %s formats unitPrice through its string form, whatever its type.
        priceTextView.setText(String.format("礼品价值：￥%s", ordersResponse.unitPrice));
        if (!TextUtils.isEmpty(ordersResponse.picUrl)) {
            Glide.with(this).load(ordersResponse.picUrl).into(goodsImageView);
        }
        if (!TextUtils.isEmpty(ordersResponse.goodName)) {
            goodsNameTextView.setText(ordersResponse.goodName);
        }
        specTextView.setText(String.format("商品规格：%s", ordersResponse.specification));
        // failTime is treated as seconds and converted to milliseconds before subtracting the
        // current time. For example, a failTime 600 seconds ahead of now gives 600,000 ms, which
        // is a ten-minute countdown.
        mCountDownView.setRemainingTime(ordersResponse.failTime * 1000L - System.currentTimeMillis());
        mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {

            @Override
            public void onDate(long l, long hour, long minute, long second) {
                // Each part is zero-padded to two digits. For example, 1 hour, 5 minutes and 9
                // seconds shows as "01:05:09".
                mCountDownView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
            }
        });
        mCountDownView.start();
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
                // Before the order loads, only an empty string is passed. Afterwards the order's
                // fields are passed directly, without "" + conversion, except the price.
                if (null == ordersResponse) {
                    CustomerServiceUtil.toCustomerServiceActivity(GetSuccessActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(GetSuccessActivity.this, ordersResponse.goodName, "0", "" + ordersResponse.unitPrice, ordersResponse.picUrl, ordersResponse.platformLink, ordersResponse.goodId);
                }
            }
        });
        // The empty-address panel opens the input screen in add mode, and the update text opens it
        // in update mode.
        noAddressRl.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toInputAddressActivity(false);
            }
        });

        updateAddressTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toInputAddressActivity(true);
            }
        });
        sureTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                ViewConfigResponse viewConfigResponse = ApiRequestUtil.getInstance().getViewConfigResponse();
                // Confirm goes straight through only when the config is loaded and videoSwitch is
                // exactly 0. A missing config or any other value shows the video popup first.
                if (viewConfigResponse != null && viewConfigResponse.value != null && viewConfigResponse.value.videoSwitch == 0) {
                    beginSure();
                } else
                    showVideoPopup();
            }
        });
    }

    private void showVideoPopup() {
        // A second popup is not stacked while one is showing. Otherwise a fresh popup instance is
        // built on each click.
        if (videoCalibrationPopup != null && videoCalibrationPopup.isShow()) {
            return;
        }
        videoCalibrationPopup = new VideoCalibrationPopup(GetSuccessActivity.this);
        videoCalibrationPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                beginSure();
            }
        });
        // Outside touches and the back key cannot dismiss the popup, so the user leaves it only
        // through its own controls. Its confirm path calls beginSure.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(videoCalibrationPopup)
                .show();
    }

    private void beginSure() {
        // The order id is attached only once the order details have loaded. Otherwise the address
        // is sent without it.
        if (!TextUtils.isEmpty(orderId) && ordersResponse != null) {
            addressResponse.orderId = orderId;
        }
        Api.getInstance().getApiService().orderAddressRequest(addressResponse)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        // On success, the result screen receives the goods id from the order
                        // details, and this screen finishes so back skips it.
                        Intent intent = new Intent(GetSuccessActivity.this, NewPersonApplyResultActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, ordersResponse.goodId);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void toInputAddressActivity(boolean isUpdate) {
        // The static callback is installed before the input screen starts, so that screen can hand
        // back the saved address. A non-null result replaces the shown address and re-enables
        // confirm.
        InputAddressActivity.callback1 = new Callback1<AddressResponse>() {
            @Override
            public void execute(AddressResponse addressResponse) {
                if (null != addressResponse)
                    initAddressMsg(addressResponse);
            }
        };
        Intent intent = new Intent(this, InputAddressActivity.class);
        // The current address is passed as a Serializable under "addressDetail" only when one
        // exists, along with the mode flag and addressId.
        if (addressResponse != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("addressDetail", addressResponse);
            intent.putExtras(bundle);
        }
        intent.putExtra("updateAddress", isUpdate);
        intent.putExtra("addressId", addressId);
        startActivity(intent);
    }

    private void initAddressMsg(AddressResponse addressResponse) {
        // This stores the address for confirm, hides the no-address panel, shows the address panel
        // and records the id for the next edit.
        this.addressResponse = addressResponse;
        noAddressRl.setVisibility(View.GONE);
        addressRl.setVisibility(View.VISIBLE);
        addressId = addressResponse.addressId;
        // Each field is written only when non-empty. An address missing a field therefore keeps
        // the text shown from an earlier address.
        if (!TextUtils.isEmpty(addressResponse.realName)) {
            userNameTextView.setText(addressResponse.realName);
        }
        if (!TextUtils.isEmpty(addressResponse.phone)) {
            phoneTextView.setText(addressResponse.phone);
        }
        // Province, city and county are joined with no separator, and empty parts are skipped. For
        // example, "A", "" and "C" give "AC". If all three are empty, the area view is left
        // unchanged.
        StringBuilder area = new StringBuilder();
        if (!TextUtils.isEmpty(addressResponse.province)) {
            area.append(addressResponse.province);
        }
        if (!TextUtils.isEmpty(addressResponse.city)) {
            area.append(addressResponse.city);
        }
        if (!TextUtils.isEmpty(addressResponse.county)) {
            area.append(addressResponse.county);
        }
        if (!TextUtils.isEmpty(area.toString())) {
            areaTextView.setText(area.toString());
        }
        if (!TextUtils.isEmpty(addressResponse.detail)) {
            detailAddressTextView.setText(addressResponse.detail);
        }
        // Setting an address restyles the confirm button with white text and enables it.
        sureTextView.setBackgroundResource(R.drawable.shape_next_bg);
        sureTextView.setTextColor(Color.parseColor("#FFFFFF"));
        sureTextView.setEnabled(true);
    }

    @Override
    public void finish() {
        // The countdown is stopped before the screen closes. The null check covers a finish that
        // happens before the views were bound.
        if (mCountDownView != null)
            mCountDownView.cancel();
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_success;
    }
}
