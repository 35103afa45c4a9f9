/*
 * Order-number entry screen for a goods item. It loads the goods details for the id passed in the
 * intent and shows them in one list made of three sections: goods info, order requirements and
 * refund claim. The user pastes an order number from the clipboard and submits it. onCreate reads
 * the goods id, finds the views, binds the clicks and then starts loading; the list is built only
 * after the details arrive, and the submit and customer-service buttons do nothing until mData is
 * set. A successful submit refreshes all orders and replaces this screen with the completion
 * screen.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.config.RuleConfig;
import com.dalvanix.lhm.ui.nperson.adapter.OrdeQeuireTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.OrdeRequireAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.OrdeWriteGoodsInfoAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.PlaceAnOrderAdapter;
import com.dalvanix.lhm.ui.order.OrderCheckUtil;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.util.CustomerServiceUtil;

public class FreeGoodsOrdeWriteActivity extends BaseBackActivity {
    private RecyclerView mRecyclerView;
    private TextView mTv_confirm, mTv_stickup;
    private String goodsId;
    private GoodsDetailsResponse mData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_free_goods_orde_write;
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        setDefaultViewTop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window pans rather than resizes when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        initToolBar("填写订单号", true);
        // Null when the intent has no such extra; the value is passed to the requests unchanged.
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        initView();
        bindClick();
        loadData();

    }

    private void loadData() {

        ViewConfigResponse viewConfigResponse = ApiRequestUtil.getInstance().getViewConfigResponse();
        // Asks for the view config again when the config, its value or its orderRegexp is missing.
        if (viewConfigResponse == null || viewConfigResponse.value == null || viewConfigResponse.value.orderRegexp == null) {
            ApiRequestUtil.getInstance().loadViewConfig();
        }

        Api.getInstance().getApiService()
                .goodDetail(goodsId)
                .compose(SchedulerApplier.<BaseHttpRespData<GoodsDetailsResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>(true) {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> data) {
                        // Every section depends on the details, so the list is built only once
                        // they arrive, followed by the page-view statistics event.
                        mData = data.getData();
                        initData();

                        dataStatisticsRequest();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void dataStatisticsRequest() {
        // Reports the goods_order_show event; content1 and content2 are filled only when the goods
        // id and the goods type are non-empty.
        DataStatisticsRequest orderShow = new DataStatisticsRequest(this);
        orderShow.eventId = "goods_order_show";
        if (!TextUtils.isEmpty(goodsId)) {
            orderShow.content1 = goodsId;
        }
        if (mData != null) {
            if (!TextUtils.isEmpty(mData.type)) {
                orderShow.content2 = mData.type;
            }
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(orderShow);
    }

    private void initData() {
        // Builds a sectioned list in which each section has its own adapter with a layout helper,
        // added to the DelegateAdapter in display order.
        VirtualLayoutManager mVirtualLayoutManager = new VirtualLayoutManager(this);
        DelegateAdapter mDelegateAdapter = new DelegateAdapter(mVirtualLayoutManager);
        mRecyclerView.setLayoutManager(mVirtualLayoutManager);
        /*
        1.填写订单
         */
        LinearLayoutHelper goodsinfohelper = new LinearLayoutHelper();

        OrdeWriteGoodsInfoAdapter goodsadapter = new OrdeWriteGoodsInfoAdapter(goodsinfohelper);
        goodsadapter.setData(mData);
        mDelegateAdapter.addAdapter(goodsadapter);

        // 下单要求
        RuleConfig mRuleConfig = ApiRequestUtil.getInstance().mRuleConfig;
        // The requirements title and list appear only when the rule config and its value are
        // loaded; otherwise the goods info is followed directly by the refund section.
        if (mRuleConfig != null && mRuleConfig.value != null) {
            // 下单要求
            LinearLayoutHelper freePartLayoutHelper = new LinearLayoutHelper();
            OrdeQeuireTitleAdapter titleAdapter = new OrdeQeuireTitleAdapter(freePartLayoutHelper, true);
            titleAdapter.addData("下单要求");
            mDelegateAdapter.addAdapter(titleAdapter);

            //下单要求
            LinearLayoutHelper requirehelper = new LinearLayoutHelper();
            // The requirement rows get 12 dp gaps between them and 12 dp of bottom padding on a
            // white background.
            requirehelper.setDividerHeight(DPUtil.dip2px(FreeGoodsOrdeWriteActivity.this, 12));
            requirehelper.setBgColor(Color.parseColor("#ffffff"));
            requirehelper.setPaddingBottom(DPUtil.dip2px(FreeGoodsOrdeWriteActivity.this, 12));
            OrdeRequireAdapter requireAdapter = new OrdeRequireAdapter(requirehelper);
            requireAdapter.setData(mRuleConfig.value.orderAsk);
            mDelegateAdapter.addAdapter(requireAdapter);
        }

        /*
        3.下单后回填订单
         */
        LinearLayoutHelper backFinishhelper = new LinearLayoutHelper();
        PlaceAnOrderAdapter backFinish = new PlaceAnOrderAdapter(backFinishhelper);
        backFinish.setTitle("下单后回填订单号领取返款");
        backFinish.setData(mData);
        mDelegateAdapter.addAdapter(backFinish);

        mRecyclerView.setAdapter(mDelegateAdapter);

    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mTv_confirm = findViewById(R.id.tv_confirm);
        mTv_stickup = findViewById(R.id.tv_stickup);
    }

    private void bindClick() {
        mTv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a pasted order number; an empty field only shows a prompt to
                // copy one first.
                if (!TextUtils.isEmpty(mTv_stickup.getText().toString())) {

                    // Nothing is sent until the goods details have loaded, because the check uses
                    // the goods platform.
                    if (mData == null) {
                        return;
                    }

                    // A number that fails the platform check is cleared and rejected locally,
                    // without any request.
                    if (!new OrderCheckUtil().checkOrder(mData.platform, mTv_stickup.getText().toString())) {
                        ToastUtil.makeText(v.getContext(), "请复制粘贴正确的订单号").show();
                        mTv_stickup.setText("");
                        return;
                    }

                    Api.getInstance().getApiService()
                            .userOrderSn(mTv_stickup.getText().toString(), goodsId)
                            .compose(SchedulerApplier.<BaseHttpRespData<Boolean>>DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                                @Override
                                public boolean onFailed(Throwable e) {
                                    // A request failure clears the field so the user has to paste
                                    // again.
                                    mTv_stickup.setText("");
                                    return false;
                                }

                                @Override
                                public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                                    super.onError(data);
                                    // An error response also clears the field, after the base
                                    // handling has run.
                                    mTv_stickup.setText("");
                                }

                                @Override
                                public void onSuccess(BaseHttpRespData<Boolean> data) {
                                    // Refreshes all orders before leaving, so the order lists
                                    // reflect the new number.
                                    OrderUpdateManage.getInstance().updateAllOrder();
                                    Intent applyinfo = new Intent(getApplicationContext(), OrderCompletionActivity.class);
                                    applyinfo.putExtra(IuleConstant.RETURN_PRICE, mData.returnPrice);
                                    applyinfo.putExtra(IuleConstant.GOODS_ID, goodsId);
                                    // The order type is sent as an empty string when the details
                                    // have none.
                                    if (mData != null && !TextUtils.isEmpty(mData.type)) {
                                        applyinfo.putExtra(IuleConstant.ORDER_TYPE, mData.type);

                                    } else {
                                        applyinfo.putExtra(IuleConstant.ORDER_TYPE, "");
                                    }
                                    startActivity(applyinfo);
                                    // Closing this screen means going back from the completion
                                    // screen does not reopen the form.
                                    finish();

                                }
                            });
                } else {
                    ToastUtil.makeText(getApplicationContext(), "请复制订单号后再次点击粘贴").show();
                }
            }
        });

        mTv_stickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paste button fills the field from the clipboard; empty clipboard content
                // shows a toast and leaves the field unchanged.
                String clipboardContent = Clipboard
                        .getInstance()
                        .getClipboardContent(getApplicationContext());
                if (TextUtils.isEmpty(clipboardContent)) {
                    ToastUtil.makeText(getApplicationContext(), "剪切板内容为空").show();
                } else {
                    mTv_stickup.setText(clipboardContent);
                }
            }
        });
        getCustomerServiceImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens customer service only once the details have loaded; each value is joined
                // to an empty string, so a null field arrives as the text "null".
                if (null != mData) {
                    CustomerServiceUtil.toCustomerServiceActivity(v.getContext(),
                            "" + mData.name,
                            "" + mData.floatPrice,
                            "" + mData.unitPrice,
                            "" + mData.picUrl,
                            mData.platformLink + "",
                            "" + goodsId);
                }
            }
        });
    }
}
