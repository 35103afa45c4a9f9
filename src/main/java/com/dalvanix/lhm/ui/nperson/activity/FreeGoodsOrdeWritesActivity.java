/*
 * A screen where the user pastes an order number from the clipboard and sends it to the server
 * with a goods id. onCreate reads the goods id from the intent, sets up the click handlers and
 * then loads the goods details. The loaded details in mData are shared by the customer-service,
 * submit and place-order handlers, and each of them returns early or falls back while mData is
 * still null. Once the details arrive, a "goods_order_show" statistics event is sent. A successful
 * submit refreshes the orders, opens the completion screen with the details and closes this one.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.order.OrderCheckUtil;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.dalvanix.lhm.view.ToastView;

public class FreeGoodsOrdeWritesActivity extends BaseActivity {
    private TextView mTv_stickup;
    /**
     * Goods details from the goodDetail request. This stays null until that request succeeds, and
     * it is null again if the response carries no data.
     */
    private GoodsDetailsResponse mData;
    private String goodsId;
    public static Callback0 callback0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null if the extra is missing. It is passed unchanged to the detail, submit
        // and statistics calls.
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        initView();
    }

    private void initView() {
        mTv_stickup = findViewById(R.id.tv_stickup);
        initViewClick();
        loadData();
    }

    private void initViewClick() {
        findViewById(R.id.iv_customer_service).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Before the details load, only an empty string is passed. Afterwards, name, "0",
                // price, picture, link and goods id are passed. The "" + concatenation turns each
                // value into text, and a null field becomes "null".
                if (null == mData) {
                    CustomerServiceUtil.toCustomerServiceActivity(FreeGoodsOrdeWritesActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(FreeGoodsOrdeWritesActivity.this, "" + mData.name, "0", "" + mData.unitPrice, "" + mData.picUrl, "" + mData.platformLink, "" + goodsId);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_copyorder).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The built-in URL is used unless the remote config exists and its copyOrder value
                // is non-empty.
                String copyOrderUrl = "http://h5.shop.example/h5/detail/list05.html";
                if (ApiRequestUtil.getInstance().getmConfig() != null) {
                    if (!TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyOrder))
                        copyOrderUrl = ApiRequestUtil.getInstance().getmConfig().copyOrder;
                }
                Intent intent = new Intent(FreeGoodsOrdeWritesActivity.this, CommonWebActivity.class);
                intent.putExtra("url", copyOrderUrl);
                startActivity(intent);
            }
        });
        //粘贴
        mTv_stickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty clipboard text only shows a toast, and the field keeps whatever it
                // held before.
                String text = Clipboard.getInstance().getClipboardContent(getApplicationContext());
                if (TextUtils.isEmpty(text))
                    ToastUtil.makeText(getApplicationContext(), "剪切板内容为空").show();
                else
                    mTv_stickup.setText(text);
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // An empty field shows a warning toast. With text present but no details loaded,
                // the click does nothing, because validation needs mData.platform.
                if (!TextUtils.isEmpty(mTv_stickup.getText().toString())) {
                    if (mData == null)
                        return;
                    // The pasted text is checked against the goods platform. On a mismatch the
                    // field is cleared, so the user has to paste again before the next submit.
                    boolean checkOrder = new OrderCheckUtil().checkOrder(mData.platform, mTv_stickup.getText().toString());
                    if (!checkOrder) {
                        ToastUtil.makeText(view.getContext(), "订单号错误，请重新粘贴").show();
                        mTv_stickup.setText("");
                        return;
                    }
                    Api.getInstance().getApiService().userOrderSn(mTv_stickup.getText().toString(), goodsId)
                            .compose(SchedulerApplier.DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                                // On a network failure the pasted number is cleared.
                                @Override
                                public boolean onFailed(Throwable e) {
                                    mTv_stickup.setText("");
                                    return false;
                                }

                                @Override
                                public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                                    // The base error handling runs first, and then the pasted
                                    // number is cleared.
                                    super.onError(data);
                                    mTv_stickup.setText("");
                                }

                                @Override
                                public void onSuccess(BaseHttpRespData<Boolean> data) {
                                    // Orders are refreshed before leaving. The details go to the
                                    // completion screen as a Serializable under "goodsDetail".
                                    // Calling finish means back does not return to this form.
                                    OrderUpdateManage.getInstance().updateAllOrder();
                                    Intent intent = new Intent(getApplicationContext(), NewOrderCompletionActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("goodsDetail", mData);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                } else {
                    ToastView.showToast(FreeGoodsOrdeWritesActivity.this, "请填写订单号", R.mipmap.exclamation_mark_pic, true);
                }
            }
        });
        //下单
        findViewById(R.id.tv_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showJumpPopup(FreeGoodsOrdeWritesActivity.this);
            }
        });
    }

    private void loadData() {
        ViewConfigResponse viewConfigResponse = ApiRequestUtil.getInstance().getViewConfigResponse();
        // A view-config reload is requested when the cached config, its value or its orderRegexp
        // is missing. The goods-detail request below starts without waiting for that reload.
        if (viewConfigResponse == null || viewConfigResponse.value == null || viewConfigResponse.value.orderRegexp == null) {
            ApiRequestUtil.getInstance().loadViewConfig();
        }
        Api.getInstance().getApiService().goodDetail(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>(true) {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> data) {
                        // If the response carries no data, mData becomes null and the statistics
                        // event is still sent.
                        mData = data.getData();
                        dataStatisticsRequest();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }


    /**
     * The event id is fixed. content1 gets the goods id and content2 gets the goods type, each
     * only when non-empty, so the others keep the request's defaults.
     */
    private void dataStatisticsRequest() {
        DataStatisticsRequest dataRequest = new DataStatisticsRequest(this);
        dataRequest.eventId = "goods_order_show";
        if (!TextUtils.isEmpty(goodsId)) {
            dataRequest.content1 = goodsId;
        }
        if (mData != null && !TextUtils.isEmpty(mData.type)) {
            dataRequest.content2 = mData.type;
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataRequest);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_free_goods_orde_writes;
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    /**
     * This does nothing until the details have loaded. Otherwise the goods fields are handed to
     * TbJumpUtil to show its jump popup.
     */
    private void showJumpPopup(Context context) {
        if (mData == null)
            return;
        TbJumpUtil tbJumpUtil = new TbJumpUtil();
        tbJumpUtil.showJumpPopup(context, mData.platform, mData.unitPrice, mData.name, mData.picUrl, mData.id, mData.fuzzyStoreName, mData.platformLink, true);
    }

}
