/*
 * Shows the task detail for one order and enables the submit button once the task adapter reports
 * success. onCreate reads the goods id, order id and order type from the intent and fetches the
 * order detail. initData then picks one adapter by the order's task type ("0" common, "1" link,
 * "2" shibboleth code) and adds it to a DelegateAdapter. Each adapter reports a count through a
 * callback that toggles the submit button. Submitting opens RebateResultActivity with the order id
 * and closes this screen. The static callback0 is run and cleared in finish.
 */
package com.dalvanix.lhm.ui.rebate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.rebate.adapter.RebateTaskCommonAdapter;
import com.dalvanix.lhm.ui.rebate.adapter.RebateTaskLinkAdapter;
import com.dalvanix.lhm.ui.rebate.adapter.RebateTaskShibbilethAdapter;
import com.dalvanix.lhm.util.CustomerServiceUtil;

/**
 * 任务详情
 */
public class RebateTaskActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TextView sureTextView;
    private String orderId;
    private String goodsId;
    private OrdersResponse mData;
    /**
     * Order state taken from the intent; "2" makes each task adapter receive setSteps(2).
     */
    private String orderType;
    /**
     * Created in initData only after the detail arrives. The load*Task methods add to it, so they
     * must run after it is set.
     */
    private DelegateAdapter mDelegateAdapter;
    /**
     * Static, so it belongs to the class rather than this instance. finish runs it once and clears
     * it, so it must be set before this screen finishes for it to run.
     */
    public static Callback0 callback0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_rebate_task);
        sureTextView = findViewById(R.id.tv_sure);
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        orderType = getIntent().getStringExtra(IuleConstant.ORDER_TYPE);
        // The request is asynchronous: click listeners are attached before mData is set, so
        // onClick may run while mData is still null.
        getOrderDetail();
        initClickListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rebate_task;
    }

    private void getOrderDetail() {
        Api.getInstance().getApiService().orderDetailRequest(orderId).compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
            @Override
            public void onSuccess(BaseHttpRespData<OrdersResponse> ordersResponseBaseHttpRespData) {
                if (ordersResponseBaseHttpRespData != null) {
                    mData = ordersResponseBaseHttpRespData.getData();
                }
                // initData is called even without data and returns at once when mData is null,
                // leaving the list with no adapter.
                initData();
            }

            @Override
            public boolean onFailed(Throwable e) {
                return false;
            }
        });
    }

    private void initData() {
        if (mData == null) {
            return;
        }
        // 创建VirtualLayoutManager对象
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);

        // A null taskType, or a type other than "0", "1" or "2", leaves the list with no adapter
        // attached.
        if (mData.taskType != null) {
            switch (mData.taskType.type) {
                case "0":
                    loadCommonTask();
                    break;
                case "1":
                    loadLinkTask();
                    break;
                case "2":
                    loadShibbolethTask();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交图片拆分成单任务
     */
    private void loadCommonTask() {
        RebateTaskCommonAdapter rebateTaskCommonAdapter = new RebateTaskCommonAdapter(this, new LinearLayoutHelper());
        rebateTaskCommonAdapter.setData(mData);
        if ("2".equals(orderType)) {
            //1表示进行中，2表示已结束
            rebateTaskCommonAdapter.setSteps(2);
        }
        // Only a count of 2 enables submitting; 1 and every other value disable it. For example, a
        // count of 3 takes the else branch and disables the button.
        rebateTaskCommonAdapter.setCallback(new Callback1<Integer>() {
            @Override
            public void execute(Integer count) {
                if (count == 1) {
                    //count为1代表提交失败
                    initSureTextView(false);
                } else if (count == 2) {
                    //count为2代表提交成功
                    initSureTextView(true);
                } else {
                    initSureTextView(false);
                }
            }
        });
        mDelegateAdapter.addAdapter(rebateTaskCommonAdapter);
    }

    /**
     * 访问链接，并且跳转
     */
    private void loadLinkTask() {
        RebateTaskLinkAdapter rebateTaskLinkAdapter = new RebateTaskLinkAdapter(this, new LinearLayoutHelper());
        rebateTaskLinkAdapter.setData(mData);
        if ("2".equals(orderType)) {
            //1表示进行中，2表示已结束
            rebateTaskLinkAdapter.setSteps(2);
        }
        rebateTaskLinkAdapter.setTitle("下单后回填订单号领取返款");
        // Same rule as the common task: only a count of 2 turns the submit button on.
        rebateTaskLinkAdapter.setCallback1(new Callback1<Integer>() {
            @Override
            public void execute(Integer count) {
                if (count == 1) {
                    //count为1代表提交失败
                    initSureTextView(false);
                } else if (count == 2) {
                    //count为2代表提交成功
                    initSureTextView(true);
                } else {
                    initSureTextView(false);
                }
            }
        });
        mDelegateAdapter.addAdapter(rebateTaskLinkAdapter);
    }

    /**
     * 打开淘口令，并且跳转
     */
    private void loadShibbolethTask() {
        RebateTaskShibbilethAdapter rebateTaskShibbilethAdapter = new RebateTaskShibbilethAdapter(this, new LinearLayoutHelper());
        rebateTaskShibbilethAdapter.setData(mData);
        if ("2".equals(orderType)) {
            rebateTaskShibbilethAdapter.setSteps(2);
        }
        rebateTaskShibbilethAdapter.setTitle("下单后回填订单号领取返款");
        // Same rule again: a count of 2 enables submitting, and any other count disables it.
        rebateTaskShibbilethAdapter.setCallback1(new Callback1<Integer>() {
            @Override
            public void execute(Integer count) {
                if (count == 1) {
                    //count为1代表提交失败
                    initSureTextView(false);
                } else if (count == 2) {
                    //count为2代表提交成功
                    initSureTextView(true);
                } else {
                    initSureTextView(false);
                }
            }
        });
        if ("2".equals(orderType)) {
            //1表示进行中，2表示已结束
            rebateTaskShibbilethAdapter.setSteps(2);
        }
        rebateTaskShibbilethAdapter.setTitle("打开淘口令并完成下单");
        mDelegateAdapter.addAdapter(rebateTaskShibbilethAdapter);
    }

    /**
     * 点击提交是按钮状态的改版
     *
     * @param isNext 是否可提交
     */
    private void initSureTextView(boolean isNext) {
        // The enabled flag gates tv_sure, because a disabled view does not deliver clicks to
        // onClick. So the result screen can be opened only while the last reported count was 2.
        if (isNext) {
            sureTextView.setBackgroundResource(R.drawable.shape_next_bg);
            sureTextView.setTextColor(Color.parseColor("#FFFFFF"));
            sureTextView.setEnabled(true);
        } else {
            sureTextView.setBackgroundResource(R.mipmap.iule_order_rebate_sure_button_pic);
            sureTextView.setTextColor(Color.parseColor("#999FAA"));
            sureTextView.setEnabled(false);
        }
    }

    private void initClickListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_customer_service).setOnClickListener(this);
        sureTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener, so one fast-click check covers them together.
        if (ClickUtil.notFastClick()) {
            switch (v.getId()) {
                case R.id.iv_customer_service:
                    if (mData == null) {
                        CustomerServiceUtil.toCustomerServiceActivity(this, "");
                        return;
                    }
                    CustomerServiceUtil.toCustomerServiceActivity(this, mData.goodName + "", mData.floatPrice + "", mData.unitPrice + "", mData.picUrl + "", mData.platformLink + "", goodsId + "");
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_sure:
                    // Passes the order id from the fetched detail rather than the one from the
                    // intent. The finish that follows also runs callback0.
                    Intent intent = new Intent(this, RebateResultActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID,goodsId);
                    intent.putExtra(IuleConstant.ORDER_ID,mData.orderId);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, from both the back icon and the submit path, before the activity
        // closes.
        if (callback0 != null) {
            callback0.execute();
        }
        // Cleared after running, so the same callback cannot fire again from a later finish.
        callback0 = null;
        super.finish();
    }
}
