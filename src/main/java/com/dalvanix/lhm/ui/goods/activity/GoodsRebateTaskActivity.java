/*
 * Shows the rebate task for one product and, once the user has finished it, sends the task request
 * and moves on to the order write screen. As on the free tryout screen, onCreate requests the
 * product detail, and the header and flow body are built only when that data arrives. The body
 * adapter's confirm callback unlocks the bottom button, and taskClick, after an optional video
 * popup, calls task(). Here the submit button is looked up and labelled inside initData, so it
 * stays null until the detail loads, and a flow is chosen only when taskType is present.
 */
package com.dalvanix.lhm.ui.goods.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.adapter.GoodsTaskBodyAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsTaskBodyLinkAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsTaskBodyShibbolethAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsTaskHeadAdapter;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsOrdeWriteActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.popup.WatchVideoPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.jaeger.library.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 下单返利
 */
public class GoodsRebateTaskActivity extends BaseBackActivity {

    /**
     * Read once from the launching intent, then used for the detail, task and statistics requests
     * and forwarded to the order write screen.
     */
    private String mGoodId;
    /**
     * Created in initData after the detail loads; the flow methods append their body sections to
     * it.
     */
    private DelegateAdapter mDelegateAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Product detail; null until loadData succeeds, and both click handlers check it before use.
     */
    private GoodsDetailsResponse mData;

    /**
     * Found only in initData, so every method that touches it must run after the detail has
     * loaded.
     */
    private TextView mTv_confirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar("下单返利", true);

        mGoodId = getIntent().getStringExtra(IuleConstant.GOODS_ID);

        // findView also wires the customer service icon; its handler checks mData at click time,
        // so it can be attached before the data arrives.
        findView();

        loadData();
        dataStatisticsRequest();
    }

    /**
     * initData runs only when the response carries non-null data; otherwise the list and the
     * submit button stay unset.
     */
    private void loadData() {
        Api.getInstance().getApiService().goodDetail(mGoodId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<GoodsDetailsResponse>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> data) {
                        mData = data.getData();
                        if (mData != null) {
                            initData();
                        }

                    }

                });
    }

    /**
     * Same eventId as the tryout screen; content2 "2" marks this as the rebate screen, and
     * content1 is skipped for a null or empty goods id.
     */
    private void dataStatisticsRequest() {
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(this);
        dataStatisticsRequest.eventId = "goods_task_show";
        if (!TextUtils.isEmpty(mGoodId)) dataStatisticsRequest.content1 = mGoodId;
        dataStatisticsRequest.content2 = "2";
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }


    /**
     * Relies on mData being non-null, which loadData checks before calling here.
     */
    private void initData() {
        mTv_confirm = findViewById(R.id.tv_confirm);
        mTv_confirm.setText("已购买，前往填写订单号");


        // Sections stack in the order they are added, so the header added here sits above the body
        // section appended by loadFlow.
        final VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mRecyclerView.setLayoutManager(virtualLayoutManager);

        GoodsTaskHeadAdapter headAdapter = new GoodsTaskHeadAdapter(new LinearLayoutHelper());
        headAdapter.setData(mData);
        mDelegateAdapter.addAdapter(headAdapter);

        mRecyclerView.setAdapter(mDelegateAdapter);

        // Without a task type no body section is added, and this class attaches no listener to the
        // submit button.
        if (null != mData.taskType) loadFlow();
    }

    /**
     * Any string other than the three listed leaves type at -1, so no body section is added.
     */
    private void loadFlow() {//"0：步骤流程，1：链接流程，2：淘口令流程"

        int type = -1;
        switch (mData.taskType.type) {
            case "0":
                type = 0;
                break;
            case "1":
                type = 1;
                break;
            case "2":
                type = 2;
                break;
        }

        switch (type) {

            case 0:
                loadFlowPath();
                break;
            case 1:
                loadFlowLink();
                break;
            case 2:
                loadFlowShibboleth();
                break;
        }
    }

    /**
     * When showVideo is 1, task() runs only after the user confirms the WatchVideoPopup; otherwise
     * it runs at once. Nothing happens while mData is null.
     */
    private View.OnClickListener taskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mData) {
                if (mData.showVideo == 1) {

                    WatchVideoPopup watchVideoPopup = new WatchVideoPopup(GoodsRebateTaskActivity.this);
                    watchVideoPopup.setConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            task();
                        }
                    });
                    new XPopup.Builder(GoodsRebateTaskActivity.this)
                            .asCustom(watchVideoPopup).show();
                } else {
                    task();
                }
            }

        }
    };

    /**
     * Same unlock pattern as the other flows: make the button unclickable, add a body section with
     * a 10dp top margin, and on the adapter's confirm callback restyle the button and attach
     * taskClick.
     */
    private void loadFlowShibboleth() {
        mTv_confirm.setClickable(false);
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setMarginTop(DPUtil.dip2px(this, 10));
        GoodsTaskBodyShibbolethAdapter adapter = new GoodsTaskBodyShibbolethAdapter(layoutHelper);
        // The title differs from the one on the tryout screen; the rest of this flow is the same.
        adapter.setTitle("打开淘口令并完成下单");
        adapter.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                mTv_confirm.setClickable(true);
                mTv_confirm.setBackgroundResource(R.drawable.shape_next_bg);
                mTv_confirm.setTextColor(Color.parseColor("#ffffff"));
                mTv_confirm.setOnClickListener(taskClick);
            }
        });
        adapter.setData(mData);
        mDelegateAdapter.addAdapter(adapter);
    }


    /**
     * Step flow; no title is set on this adapter.
     */
    private void loadFlowPath() {
        mTv_confirm.setClickable(false);
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setMarginTop(DPUtil.dip2px(this, 10));
        GoodsTaskBodyAdapter adapter = new GoodsTaskBodyAdapter(layoutHelper);

        adapter.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                mTv_confirm.setBackgroundResource(R.drawable.shape_next_bg);
                mTv_confirm.setTextColor(Color.parseColor("#ffffff"));
                mTv_confirm.setClickable(true);
                mTv_confirm.setOnClickListener(taskClick);

            }
        });
        adapter.setData(mData);
        mDelegateAdapter.addAdapter(adapter);
    }

    /**
     * Link flow, unlocked by GoodsTaskBodyLinkAdapter's confirm callback.
     */
    private void loadFlowLink() {
        mTv_confirm.setClickable(false);
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setMarginTop(DPUtil.dip2px(this, 10));
        GoodsTaskBodyLinkAdapter adapter = new GoodsTaskBodyLinkAdapter(layoutHelper);
        adapter.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                mTv_confirm.setClickable(true);
                mTv_confirm.setTextColor(Color.parseColor("#ffffff"));
                mTv_confirm.setBackgroundResource(R.drawable.shape_next_bg);
                mTv_confirm.setOnClickListener(taskClick);
            }
        });
        adapter.setData(mData);
        mDelegateAdapter.addAdapter(adapter);

    }

    /**
     * On success, all order data is refreshed and this activity finishes after starting the order
     * write screen, so back does not return here.
     */
    private void task() {
        Api.getInstance().getApiService().task(mGoodId).compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {


                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        OrderUpdateManage.getInstance().updateAllOrder();
                        Intent intent = new Intent(getApplicationContext(),
                                FreeGoodsOrdeWriteActivity.class);
                        // Only the goods id is forwarded, unlike the tryout screen, which also
                        // passes an order type and order id.
                        intent.putExtra(IuleConstant.GOODS_ID, mGoodId);
                        startActivity(intent);
                        finish();
                    }

                });


    }


    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        ImageView customerServiceImageView = getCustomerServiceImageView();
        if (customerServiceImageView != null) {
            customerServiceImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mData) {
                        // Concatenation with an empty string turns null fields into the text
                        // "null"; this screen passes floatPrice where the tryout screen passes
                        // "0".
                        CustomerServiceUtil.toCustomerServiceActivity(v.getContext(),
                                "" + mData.name, "" + mData.floatPrice,
                                "" + mData.unitPrice,
                                "" + mData.picUrl, "" + mData.platformLink, "" + mGoodId);
                    }

                }

            });
        }
    }


    /**
     * White status bar with alpha 0, in light mode so its icons stay visible.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"), 0);
        StatusBarUtil.setLightMode(this);
        setDefaultViewTop();
    }

    /**
     * Same layout as GoodsFreeTryoutsTaskActivity, which must provide recyclerView and tv_confirm.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_rebate_task;
    }
}
