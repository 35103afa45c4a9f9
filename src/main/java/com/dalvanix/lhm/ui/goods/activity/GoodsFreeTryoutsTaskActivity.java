/*
 * Shows the free-tryout task for one product and submits the application once the user has worked
 * through it. onCreate reads the goods id from the launching intent, binds the views, requests the
 * product detail and logs a show event. Only after the detail arrives does initData build the
 * list: a header section plus one body section that loadFlow picks from the task type. The body
 * adapter's confirm callback unlocks the bottom button, whose taskClick handler may first show a
 * video popup and then calls task(); on success, task() opens the apply result screen and closes
 * this one. mData is shared by all these steps and stays null until the detail request succeeds.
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
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.activity.TryOutApplyResultActivity;
import com.dalvanix.lhm.ui.popup.WatchVideoPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.jaeger.library.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * description 0元购
 */
public class GoodsFreeTryoutsTaskActivity extends BaseBackActivity {

    /**
     * Read once from the launching intent, then sent to the detail, task and statistics requests
     * and forwarded to the result screen.
     */
    private String mGoodId;
    /**
     * Created in initData only after the detail loads; each flow method appends its body section
     * to it, so it cannot be used before then.
     */
    private DelegateAdapter mDelegateAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Product detail from the server; null until loadData succeeds, which is why both click
     * handlers check it first.
     */
    private GoodsDetailsResponse mData;

    /**
     * Bottom submit button; the chosen flow keeps it unclickable until its body adapter reports
     * completion.
     */
    private TextView mTv_confirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar("申请试用", true);

        mGoodId = getIntent().getStringExtra(IuleConstant.GOODS_ID);

        // initView must run before the detail request so that mTv_confirm exists when a flow
        // method later disables and restyles it.
        initView();

        findView();

        loadData();

        dataStatisticsRequest();
    }

    /**
     * The list is built only when the response carries data, so a response with null data leaves
     * the screen without list sections and the submit button without a listener.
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
     * Both task screens log the same eventId; content2 is "1" here and "2" on the rebate screen,
     * which is what tells them apart. content1 is left unset when the goods id is null or empty.
     */
    private void dataStatisticsRequest() {
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(this);
        dataStatisticsRequest.eventId = "goods_task_show";
        if (!TextUtils.isEmpty(mGoodId)) dataStatisticsRequest.content1 = mGoodId;
        dataStatisticsRequest.content2 = "1";
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }


    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mTv_confirm = findViewById(R.id.tv_confirm);
        mTv_confirm.setText("宝贝已添加购物车，提交申请");

        // The customer service icon may be absent, hence the null check; a click does nothing
        // until the detail has loaded.
        ImageView customerServiceImageView = getCustomerServiceImageView();
        if (customerServiceImageView != null) {
            customerServiceImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mData) {
                        // Each value is concatenated with an empty string, so a null field is
                        // passed as the text "null" instead of null. This screen always passes "0"
                        // as the second argument.
                        CustomerServiceUtil.toCustomerServiceActivity(v.getContext(),
                                "" + mData.name, "0", "" + mData.unitPrice,
                                "" + mData.picUrl, "" + mData.platformLink, "" + mGoodId);
                    }

                }

            });
        }
    }

    /**
     * One VirtualLayoutManager drives a DelegateAdapter whose sections stack in the order they are
     * added, so the header added here sits above the body section that loadFlow appends next.
     */
    private void initData() {
        final VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mRecyclerView.setLayoutManager(virtualLayoutManager);

        GoodsTaskHeadAdapter headAdapter = new GoodsTaskHeadAdapter(new LinearLayoutHelper());
        headAdapter.setData(mData);
        mDelegateAdapter.addAdapter(headAdapter);

        mRecyclerView.setAdapter(mDelegateAdapter);

        loadFlow();
    }

    /**
     * Any string other than the three listed leaves type at -1, so no body section is added and
     * this class attaches no click listener to the submit button.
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
     * Shared by all three flows once their body reports completion. When showVideo is 1, the
     * application is sent only after the user confirms the WatchVideoPopup; any other value sends
     * it at once. Nothing happens while mData is null.
     */
    private View.OnClickListener taskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mData) {
                if (mData.showVideo == 1) {

                    WatchVideoPopup watchVideoPopup = new WatchVideoPopup(GoodsFreeTryoutsTaskActivity.this);
                    watchVideoPopup.setConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            task();
                        }
                    });
                    new XPopup.Builder(GoodsFreeTryoutsTaskActivity.this)
                            .asCustom(watchVideoPopup).show();
                } else {
                    task();
                }
            }

        }
    };

    /**
     * Each flow method follows the same pattern: make the submit button unclickable, add a body
     * section with a 10dp top margin below the header, and wait for the adapter's confirm callback
     * to restyle the button and attach taskClick.
     */
    private void loadFlowShibboleth() {

        mTv_confirm.setClickable(false);
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setMarginTop(DPUtil.dip2px(this, 10));
        GoodsTaskBodyShibbolethAdapter adapter = new GoodsTaskBodyShibbolethAdapter(layoutHelper);
        adapter.setTitle("打开淘口令并添加购物车可参与活动");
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
     * Step flow; unlike the shibboleth flow, no title is set on this adapter.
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
     * Link flow, with the same unlock pattern driven by GoodsTaskBodyLinkAdapter's confirm
     * callback.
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
                mTv_confirm.setBackgroundResource(R.drawable.shape_next_bg);
                mTv_confirm.setTextColor(Color.parseColor("#ffffff"));

                mTv_confirm.setOnClickListener(taskClick);
            }
        });
        adapter.setData(mData);
        mDelegateAdapter.addAdapter(adapter);

    }

    /**
     * On success, all order data is refreshed, the result screen opens with order type "0", and
     * this activity finishes so that back does not return to a submitted task.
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
                                TryOutApplyResultActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, mGoodId);
                        intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                        // The order id is passed through from the intent that opened this screen;
                        // if that intent carried none, getStringExtra yields null and null is
                        // forwarded.
                        intent.putExtra(IuleConstant.ORDER_ID, getIntent().getStringExtra(IuleConstant.ORDER_ID));
                        startActivity(intent);
                        finish();
                    }

                });


    }


    /**
     * Assigns mRecyclerView to the same view that initView already looked up.
     */
    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
    }


    /**
     * White status bar with alpha 0, switched to light mode so its icons stay visible on white.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"), 0);
        StatusBarUtil.setLightMode(this);
        setDefaultViewTop();
    }

    /**
     * Shares its layout with GoodsRebateTaskActivity; both look up recyclerView and tv_confirm in
     * it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_rebate_task;
    }
}
