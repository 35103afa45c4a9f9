/*
 * Shows the result of an order application, chosen by the order's current status. On creation it
 * reads a goods id and an order id from the launching Intent. It then fetches the order details
 * and, after that, the goods details. Only when the goods details arrive does it build a sectioned
 * list on a VirtualLayoutManager and DelegateAdapter. Orders still under review get an apply
 * section plus a recommendation feed; orders waiting for the user's own order number get an entry
 * section and a confirm button that submits it. The static callback0 runs and is cleared whenever
 * the screen finishes.
 */
package com.dalvanix.lhm.ui.free;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.adapter.FreeResultApplyAdapter;
import com.dalvanix.lhm.ui.free.adapter.NewFreeResultSuccessAdapter;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.SPUtil;

import java.util.List;

public class FreeResultActivity extends BaseActivity {
    private View mLl_toolbar;
    private RecyclerView mRecyclerView;
    private TextView mTv_title;
    private DelegateAdapter mDelegateAdapter;
    /**
     * Static, so it is not tied to one instance; finish runs it and then sets it to null, so a
     * hook set before launch fires at most once.
     */
    public static Callback0 callback0;
    private MoreRecommendAdapter mMoreRecommendAdapter;
    private NewFreeResultSuccessAdapter newFreeResultSuccessAdapter;
    private FreeResultApplyAdapter freeResultApplyAdapter;
    /**
     * Stays null until the order request returns a non-null wrapper; applyResult then adds no
     * sections, and the customer-service button falls back to its generic entry.
     */
    private OrdersResponse mData;
    private String mGoodsId;
    /**
     * Set by the success adapter's callback with the number the user typed; reset to "" after a
     * failed submit, so the confirm button shows the hint toast until a new number arrives.
     */
    private String orderNum;
    private String mOrderId;
    private GoodsDetailsResponse goodsDetailsResponse;
    /**
     * Never reassigned in this class, so the completion screen always receives 0 from here.
     */
    private int comeType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rebate_result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView() {
        mRecyclerView = findViewById(R.id.rv_rebate_result);
        mTv_title = findViewById(R.id.tv_title);
        mLl_toolbar = findViewById(R.id.ll_toolbar);
        mGoodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        mOrderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        // Starts the request chain: order details first, then goods details, then building the
        // list.
        getOrderDetail();
        // Listeners are attached before any data loads, so each handler must cope with mData or
        // orderNum not being set yet.
        initClickListener();
    }


    private void getOrderDetail() {
        Api.getInstance().getApiService()
                .orderDetailRequest(mOrderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        if (data != null) {
                            // A null wrapper leaves mData null, but goods details are still
                            // requested, so the list is set up either way.
                            mData = data.getData();
                        }
                        getGoodsDetail();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void getGoodsDetail() {
        Api.getInstance().getApiService()
                .goodDetail(mGoodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> data) {
                        // initData runs only with non-null goods details, so the apply adapter
                        // never receives a null goodsDetailsResponse from this path.
                        goodsDetailsResponse = data.getData();
                        if (goodsDetailsResponse != null) {
                            initData();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * The layout manager and DelegateAdapter must be attached before applyResult adds sections,
     * because every later addAdapter call goes into mDelegateAdapter.
     */
    private void initData() {
        //设置主列表，可以容纳各种各样不同的Adapter
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mDelegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);
        applyResult();
    }


    private void applyResult() {
        if (mData == null) {
            return;
        }
        // The type comes from originStatus. Audit and operate-task types show the submitted
        // layout, operate-write shows the success layout, and any other type adds no section,
        // leaving the list empty.
        int type = OrderTypeUtil.getOrderType(mData.originStatus);
        if (IuleConstant.AUDIT_ORDER_TYPE == type
                || IuleConstant.OPERATE_TASK_ORDER_TYPE == type) {
            //申请已提交
            findViewById(R.id.iv_customer_service).setVisibility(View.GONE);
            mLl_toolbar.setBackgroundResource(R.mipmap.bg_done);
            mTv_title.setText("申请已提交，请耐心等待");
            freeResultApplyAdapter = new FreeResultApplyAdapter(new LinearLayoutHelper(),this ,goodsDetailsResponse);
            freeResultApplyAdapter.setData(mData);
            // The callback gets true when a task is available: it refreshes all orders, reopens
            // this screen with the same goods and order ids plus the order as "orderBean", and
            // finishes this one. On false it only shows a sold-out toast.
            freeResultApplyAdapter.setCallback1(new Callback1<Boolean>() {
                @Override
                public void execute(Boolean haveTask) {
                    if (haveTask) {
                        OrderUpdateManage.getInstance().updateAllOrder();
                        Intent intent = new Intent(FreeResultActivity.this, FreeResultActivity.class);
                        intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                        intent.putExtra(IuleConstant.GOODS_ID, mGoodsId);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderBean", mData);
                        intent.putExtras(bundle);
                        intent.putExtra(IuleConstant.ORDER_ID, mOrderId);
                        // The new instance's initView reads only GOODS_ID and ORDER_ID and fetches
                        // the order again, so it picks up the refreshed status.
                        startActivity(intent);
                        // Goes through the overridden finish, so the adapters are released and
                        // callback0 fires before the new screen takes over.
                        finish();
                    } else {
                        ToastUtil.makeText(FreeResultActivity.this, "很抱歉，商品已抢完，请选择其它商品").show();
                    }
                }
            });
            // Sections appear in the order they are added: apply section, then the title row, then
            // recommendations or a notice row.
            mDelegateAdapter.addAdapter(freeResultApplyAdapter);
            FreeTitleAdapter adapter = new FreeTitleAdapter(new LinearLayoutHelper());
            adapter.setDefaultBackground(0);
            adapter.addData("精选推荐");
            mDelegateAdapter.addAdapter(adapter);
            // Recommendations are requested only when a login token is stored; otherwise a notice
            // row is added instead.
            if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                loadMoreGoods();
            }else{
                loadNoMoreSuggest();
            }

        } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == type) {
            //申请成功，填写订单号
            findViewById(R.id.iv_customer_service).setVisibility(View.VISIBLE);
            findViewById(R.id.frame_sure).setVisibility(View.VISIBLE);
            // The cast assumes the list sits in a RelativeLayout. The 60dp bottom margin keeps the
            // last rows above frame_sure, which is now visible.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            layoutParams.bottomMargin = DPUtil.dip2px(this, 60);
            mRecyclerView.setLayoutParams(layoutParams);

            mLl_toolbar.setBackgroundResource(R.mipmap.bg_done);
            mTv_title.setText("申请成功");
            newFreeResultSuccessAdapter = new NewFreeResultSuccessAdapter(new LinearLayoutHelper());
            newFreeResultSuccessAdapter.setData(mData);
            newFreeResultSuccessAdapter.setCallback1(new Callback1<String>() {
                @Override
                public void execute(String s) {
                    // Keeps only the latest value the adapter reports; the confirm click reads it.
                    orderNum = s;
                }
            });
            mDelegateAdapter.addAdapter(newFreeResultSuccessAdapter);
            // A statistics event is sent each time the success layout is built.
            dataStatisticsRequest();
        }
    }

    private void dataStatisticsRequest() {
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(this);
        dataStatisticsRequest.eventId = "trial_order_apply_success";
        // content1 is filled only for a non-empty goods id; otherwise the event goes out without
        // it.
        if(!TextUtils.isEmpty((mGoodsId))){
            dataStatisticsRequest.content1=mGoodsId;
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }

    /**
     * Reached from several paths (no token, an empty or null list, a failed request, or an error
     * response), each adding one notice row at the current end of the list.
     */
    private void loadNoMoreSuggest() {
        NotSuggestAdapter adapter = new NotSuggestAdapter(new LinearLayoutHelper());
        adapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(adapter);
    }

    private void loadMoreGoods() {
        // Two staggered columns with a 4dp vertical gap and 8dp side margins.
        StaggeredGridLayoutHelper moreGoodsLayoutHelper = new StaggeredGridLayoutHelper(2);
        moreGoodsLayoutHelper.setVGap(DPUtil.dip2px(this, 4));
        moreGoodsLayoutHelper.setMarginLeft(DPUtil.dip2px(this, 8));
        moreGoodsLayoutHelper.setMarginRight(DPUtil.dip2px(this, 8));
        mMoreRecommendAdapter = new MoreRecommendAdapter(moreGoodsLayoutHelper);
        // The grid adapter is added empty before the request, so its position is fixed ahead of
        // the footer or notice added when the response comes back.
        mDelegateAdapter.addAdapter(mMoreRecommendAdapter);
        Api.getInstance().getApiService().recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {
                        // A null or empty list gets the notice row. Otherwise the grid is filled
                        // and a footer row is appended after it.
                        if (data.getData() == null || data.getData().size() == 0) {
                            loadNoMoreSuggest();
                        } else {
                            mMoreRecommendAdapter.setData(data.getData());
                            mMoreRecommendAdapter.notifyDataSetChanged();
                            NoMoreAdapter adapter = new NoMoreAdapter(new LinearLayoutHelper());
                            mDelegateAdapter.addAdapter(adapter);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        loadNoMoreSuggest();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {
                        loadNoMoreSuggest();
                    }
                });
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
                // With no order data, only an empty string is passed; otherwise each field is
                // joined with "", so a null field is sent as the text "null".
                if(mData == null){
                    CustomerServiceUtil.toCustomerServiceActivity(FreeResultActivity.this, "");

                }else {
                    CustomerServiceUtil.toCustomerServiceActivity(FreeResultActivity.this, "" + mData.goodName, "0",
                            "" + mData.unitPrice, "" + mData.picUrl, "" + mData.platformLink, "" + mGoodsId);
                }
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Covers both null and "", so the hint toast appears until the user has entered a
                // number.
                if (TextUtils.isEmpty(orderNum)) {
                    showToast();
                } else {
                    // mData is not null here, because orderNum only becomes non-empty through the
                    // success adapter, which is created only when mData is non-null.
                    Api.getInstance().getApiService()
                            .freeOrderSn( orderNum, mData.goodId)
                            .compose(SchedulerApplier.DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>(true) {
                                @Override
                                public void onSuccess(BaseHttpRespData<Boolean> data) {
                                    // On success it refreshes all orders, opens the completion
                                    // screen with the ids, comeType and the returned Boolean as
                                    // "evaluaTask", and then finishes this screen.
                                    OrderUpdateManage.getInstance().updateAllOrder();
                                    Intent intent = new Intent(FreeResultActivity.this, FreeOrderCompletionActivity.class);
                                    intent.putExtra(IuleConstant.GOODS_ID, mGoodsId);
                                    intent.putExtra(IuleConstant.ORDER_ID, mOrderId);
                                    intent.putExtra("comeType", comeType);
                                    intent.putExtra("evaluaTask", data.getData());
                                    startActivity(intent);
                                    FreeResultActivity.this.finish();
                                }

                                @Override
                                public boolean onFailed(Throwable throwable) {
                                    if (newFreeResultSuccessAdapter != null) {
                                        // The adapter is told the number was rejected, and
                                        // orderNum is cleared, so another tap shows the hint
                                        // instead of resubmitting the same number.
                                        newFreeResultSuccessAdapter.doErrorOrderNumber();
                                    }
                                    orderNum = "";
                                    return false;
                                }

                                @Override
                                public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                                    if (newFreeResultSuccessAdapter != null) {
                                        newFreeResultSuccessAdapter.doErrorOrderNumber();
                                    }
                                    orderNum = "";
                                    // After the local reset, the base error handling still runs.
                                    super.onError(data);
                                }
                            });

                }
            }
        });
    }


    private void showToast() {
        // A custom toast built from toast_no_order, shown at the bottom centre and raised 126dp
        // from the bottom edge.
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_no_order,null);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, DPUtil.dip2px(this, 126));
        toast.show();
    }

    @Override
    public void finish() {
        // Releases whichever result adapter was created, then runs callback0 and clears it before
        // the normal finish.
        if (newFreeResultSuccessAdapter != null) {
            newFreeResultSuccessAdapter.finishAdapter();
        }
        if (freeResultApplyAdapter != null) {
            freeResultApplyAdapter.finishAdapter();
        }
        if (callback0 != null) {
            callback0.execute();
        }
        callback0 = null;
        super.finish();
    }
}
