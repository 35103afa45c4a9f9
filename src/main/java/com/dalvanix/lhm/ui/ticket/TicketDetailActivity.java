/*
 * Shows one coupon's detail and lets the user buy it. The coupon is fetched by the cpId intent
 * extra. Its response sets the buy button's label and enabled state and replaces the detail
 * section in the list. Buying goes through a level check, a pay popup, an order request and a
 * payment started through PayUtil. The toPay flag links a purchase to onResume: when the activity
 * resumes with the flag set, the bought coupons are fetched by the stored orderNum and the detail
 * is reloaded.
 */
package com.dalvanix.lhm.ui.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.CouponResponse;
import com.dalvanix.lhm.bean.response.PayResponse;
import com.dalvanix.lhm.bean.response.PurchaseCouponResponse;
import com.dalvanix.lhm.ui.popup.GetCouponPopup;
import com.dalvanix.lhm.ui.popup.LevelLimitPopup;
import com.dalvanix.lhm.ui.popup.PayPopup;
import com.dalvanix.lhm.ui.ticket.adapter.TicketDetailAdapter;
import com.dalvanix.lhm.ui.web.LollipopFixedWebView;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.PayUtil;
import com.lxj.xpopup.XPopup;

import java.util.List;

public class TicketDetailActivity extends BaseActivity {

    private DelegateAdapter mDelegateAdapter;
    /**
     * The latest coupon detail. It is null until the first detail request succeeds, and the buy
     * click does nothing while it is null.
     */
    private PurchaseCouponResponse.PurchaseCouponsBean data;
    private TextView buyTextView;
    /**
     * Coupon id taken from the intent; it is 0 when the extra is missing.
     */
    private int cpId;
    private TicketDetailAdapter ticketDetailAdapter;
    private PayPopup payPopup;
    /**
     * Set when the pay popup opens. It is cleared by onResume or by a false payment result, and
     * while it is true the next onResume queries the bought coupons and refreshes the page.
     */
    private boolean toPay = false;
    /**
     * Order number from the latest successful order response, read by purchasedCouponsRequest.
     */
    private String orderNum;

    private LoadingPopupView loadingPopupView;
    private GetCouponPopup getCouponPopup;
    private LevelLimitPopup levelLimitPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        RecyclerView ticketDetailRecyclerView = findViewById(R.id.rv_ticket_detail);
        buyTextView = findViewById(R.id.tv_buy);
        VirtualLayoutManager manager = new VirtualLayoutManager(this);
        ticketDetailRecyclerView.setLayoutManager(manager);
        // The delegate adapter holds sub-adapters; the detail section is added to it only once
        // data arrives.
        mDelegateAdapter = new ParentDelegateAdapter(manager);
        ticketDetailRecyclerView.setAdapter(mDelegateAdapter);
        // Listeners are attached before cpId is read and before any data exists. The buy handler's
        // null check on data covers clicks made in that gap.
        initClickListener();
        cpId = getIntent().getIntExtra("cpId", 0);
        // 请求数据
        getTicketDetail();
    }

    /**
     * 获取详情数据并设置布局
     */
    private void getTicketDetail() {
        Api.getInstance().getApiService().couponDetailRequest(cpId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<PurchaseCouponResponse.PurchaseCouponsBean>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<PurchaseCouponResponse.PurchaseCouponsBean> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                // 基础数据
                                TicketDetailActivity.this.data = data.getData();
                                // 不符合规则的设置
                                if (TicketDetailActivity.this.data.getType() == 2) {
                                    buyTextView.setBackgroundResource(R.drawable.shape_next_bg);
                                    buyTextView.setText("立即购买");
                                    buyTextView.setEnabled(true);
                                } else if (TicketDetailActivity.this.data.isBuy()) {
                                    buyTextView.setBackgroundResource(R.drawable.shape_ticket_gray_corners24);
                                    buyTextView.setText("今日次数已用尽");
                                    buyTextView.setEnabled(false);
                                } else if (TicketDetailActivity.this.data.getRemain() <= 0 || TicketDetailActivity.this.data.getTotalNumber() <= 0) {
                                    buyTextView.setBackgroundResource(R.drawable.shape_ticket_gray_corners24);
                                    buyTextView.setText("已抢完");
                                    buyTextView.setEnabled(false);
                                } else {
                                    buyTextView.setBackgroundResource(R.drawable.shape_next_bg);
                                    buyTextView.setText("立即购买");
                                    buyTextView.setEnabled(true);
                                }
                                // 刷新时移除旧的详情布局，避免重复显示
                                if (ticketDetailAdapter != null) {
                                    mDelegateAdapter.removeAdapter(ticketDetailAdapter);
                                }
                                // A fresh adapter with its own layout helper is built on each
                                // load, so after a reload the newest data is the only detail
                                // section shown.
                                ticketDetailAdapter = new TicketDetailAdapter(new LinearLayoutHelper());
                                ticketDetailAdapter.setData(data.getData());
                                mDelegateAdapter.addAdapter(ticketDetailAdapter);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        // A failed request leaves the previous button state and detail section in
                        // place.
                        return false;
                    }
                });
    }

    /**
     * 设置点击事件
     */
    private void initClickListener() {
        findViewById(R.id.tv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_buy).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (data == null) return;
                // The level gate applies only when the coupon needs a level above 0 and user info
                // is loaded. With no user info the gate is skipped and payment goes ahead.
                // Example: required level 3 with user level 2 shows the limit popup, while user
                // level 3 goes on to payment.
                int level = data.getLevel();
                if (level > 0 && ApiRequestUtil.getInstance().getUserInfoBean() != null) {
                    if (ApiRequestUtil.getInstance().getUserInfoBean().getLevel() < data.getLevel()) {
                        showLevelLimitPopup(data.getLevel());
                        return;
                    }
                }

                showPayPopup();
            }
        });
    }

    /**
     * 显示支付弹框
     */
    private void showPayPopup() {
        if (payPopup != null && payPopup.isShow()) return;
        // toPay is set before the popup shows, so the next onResume treats this as a purchase
        // attempt whether or not a payment ever starts.
        toPay = true;
        // The order request runs only from this popup's callback.
        payPopup = new PayPopup(TicketDetailActivity.this, data, new Callback0() {
            @Override
            public void execute() {
                couponOrderRequest();
            }
        });
        new XPopup.Builder(TicketDetailActivity.this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(payPopup)
                .show();
    }

    /**
     * 优惠券订单接口
     */
    private void couponOrderRequest() {
        // A loading popup that is still showing means an order is in flight, so a second order is
        // not sent.
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            return;
        }
        loadingPopupView = new LoadingPopupView(TicketDetailActivity.this);
        new XPopup.Builder(TicketDetailActivity.this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(false)
                .asCustom(loadingPopupView)
                .show();
        Api.getInstance().getApiService().couponOrderRequest(data.getId(), 1)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<PayResponse>>() {
                    // Every path that does not start a payment dismisses the loading popup right
                    // away. On the payment path it stays up until PayUtil's callback runs.
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<PayResponse>> data) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<PayResponse> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                // Kept for purchasedCouponsRequest, which runs from onResume.
                                orderNum = data.getData().orderNum;
                                PayUtil payUtil = new PayUtil(new LollipopFixedWebView(TicketDetailActivity.this), TicketDetailActivity.this, new Callback1<Boolean>() {
                                    @Override
                                    public void execute(Boolean aBoolean) {
                                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                                            loadingPopupView.dismiss();
                                        }
                                        // A false result clears toPay, so the next onResume skips
                                        // the bought-coupon query and the refresh. A true result
                                        // leaves the flag set.
                                        if (!aBoolean) {
                                            toPay = false;
                                        }
                                    }
                                });
                                payUtil.startPay(data.getData().content);
                            } else {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                            }
                        } else {
                            if (loadingPopupView != null && loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 已购优惠券接口
     */
    private void purchasedCouponsRequest() {
        // orderNum is still null here if no order response has succeeded yet.
        Api.getInstance().getApiService().purchasedCouponsRequest(this.orderNum)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<CouponResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<CouponResponse>> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                // If a coupon popup is already showing, it is kept and the new
                                // list is dropped.
                                if (getCouponPopup != null && getCouponPopup.isShow()) {
                                    return;
                                }
                                getCouponPopup = new GetCouponPopup(TicketDetailActivity.this, true);
                                getCouponPopup.setTicketResponseList(data.getData());
                                new XPopup.Builder(TicketDetailActivity.this)
                                        .dismissOnTouchOutside(false)
                                        .dismissOnBackPressed(false)
                                        .asCustom(getCouponPopup)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 显示等级限制弹框
     *
     * @param level 等级
     */
    private void showLevelLimitPopup(int level) {
        // A limit popup that is already visible is left as it is, with no second one created.
        if (levelLimitPopup != null && levelLimitPopup.isShow()) {
            return;
        }
        levelLimitPopup = new LevelLimitPopup(TicketDetailActivity.this, level);
        new XPopup.Builder(TicketDetailActivity.this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(levelLimitPopup)
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ticket_detail;
    }

    @Override
    protected void onResume() {
        // toPay is cleared first so later resumes do not repeat the work. The bought coupons are
        // then fetched and the detail reloaded, and the new remain and isBuy values update the
        // button.
        if (toPay) {
            toPay = false;
            // 购买后再次获取已购优惠券信息
            purchasedCouponsRequest();
            // 刷新此页面
            getTicketDetail();
        }
        super.onResume();
    }
}
