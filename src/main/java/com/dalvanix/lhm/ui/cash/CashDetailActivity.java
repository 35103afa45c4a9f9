/*
 * Shows the user's cash balance screen, with two balance amounts from user info and a paged list
 * of balance records that supports pull-to-refresh and load-more on scroll. Startup runs onCreate,
 * then initView, then initData, which starts the user-info, bank-info and first-page requests.
 * Refresh and the withdraw callback both reset the offset to 0 and refetch, which rebuilds the
 * adapter; load-more sets the offset to the current item count and appends. The withdraw button
 * opens the withdraw screen only when a bank card is known; otherwise it opens card binding first.
 * A row's order button loads the order behind a loading popup, then routes to a screen chosen by
 * order type and status.
 */
package com.dalvanix.lhm.ui.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.BankInfoResponse;
import com.dalvanix.lhm.bean.response.CashBalanceResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.commoninterface.BankInfoInterface;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.evalua.EvaluaSubmitActivity;
import com.dalvanix.lhm.ui.evalua.EvaluaTaskActivity;
import com.dalvanix.lhm.ui.free.ApplyFailActivity;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.free.FreeTaskActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsOrdeWritesActivity;
import com.dalvanix.lhm.ui.order.activity.NewOrderDetailActivity;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;
import com.lxj.xpopup.XPopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashDetailActivity extends BaseBackActivity implements View.OnClickListener, UserInfoInterface, BankInfoInterface {

    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the paging window: limit is the page size and offset is the index of the first record
     * requested. Refresh, load-more and the withdraw callback all change offset before calling
     * getBalancesList.
     */
    private PageRequest pageRequest;

    private TextView returnMoneyTextView,withdrawMoneyTextView, withdrawTextView;

    private BankInfoResponse bankInfoResponse;

    /**
     * Holds only the most recent page returned, not the whole list, because each successful
     * response replaces it.
     */
    private List<CashBalanceResponse> mList = new ArrayList<>();

    private BaseQuickAdapter<CashBalanceResponse, BaseViewHolder> mAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Recomputed on every accepted page response: true when that page was full.
     */
    private boolean canLoadMore = true;

    /**
     * Adapter position of the last visible row, updated while scrolling and read when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;

    private ImageView emptyImageView;

    /**
     * Kept as a field so the order-button handler can see whether a popup is already open, and so
     * the order-detail callbacks can dismiss it.
     */
    private LoadingPopupView loadingPopupView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_cash_detail;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView(){
        initToolBar("现金余额");
        mRecyclerView = findViewById(R.id.rv_cash_detail);
        mSwipeRefreshLayout = findViewById(R.id.srl_cash_detail);
        returnMoneyTextView = findViewById(R.id.tv_return_money_cashDetail);
        withdrawMoneyTextView = findViewById(R.id.tv_withdraw_money_cashDetail);
        withdrawTextView = findViewById(R.id.tv_withdraw_cash_detail);
        emptyImageView = findViewById(R.id.iv_empty_cashDetail);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The field is replaced by the instance returned from the config helper, so later calls
        // use that returned layout.
        mSwipeRefreshLayout = new SwipeRefresLayoutConfig(mSwipeRefreshLayout).get();
        initData();
    }

    private void initData(){
        // Must exist before the requests below, since getBalancesList reads its limit and offset.
        pageRequest = new PageRequest();
        getUserInfo();
        getBankInfo();
        getBalancesList();
        initClickListener();
    }

    private void initClickListener(){
        withdrawTextView.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offset of 0 makes the response rebuild the adapter instead of appending to
                // it.
                pageRequest.offset = 0;
                getUserInfo();
                getBankInfo();
                getBalancesList();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is skipped during a refresh, because changing the offset here would
                // make onSuccess discard the refresh response.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (mAdapter == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fires only when the last adapter row is visible. Example: limit 10 with 10
                    // rows loaded; the last visible index is 9, and 9 + 1 == 10, so the offset
                    // becomes 10 and the second page is requested.
                    if (lastVisibleItem + 1 == mAdapter.getItemCount()) {
                        if (canLoadMore) {
                            pageRequest.offset = mAdapter.getItemCount();
                            getBalancesList();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getUserInfo(){
        ApiRequestUtil.getInstance().getUserInfo(this);
    }

    private void getBankInfo(){
        // Uses the cached bank info when present. Otherwise it requests it with this activity as
        // the listener, and onBankInfoSuccess stores the result.
        if (ApiRequestUtil.getInstance().getBankInfo() != null){
            bankInfoResponse = ApiRequestUtil.getInstance().getBankInfo();
        } else {
            ApiRequestUtil.getInstance().getBankInfoRequest(this);
        }
    }

    private void getBalancesList(){

        // Captures the offset this request was made for. If the offset has changed by the time the
        // response arrives, the response is dropped. Example: a load-more at offset 10 is in
        // flight, then the user refreshes and the offset becomes 0; the late page-10 result fails
        // 10 != 0 and is ignored.
        final int requestOffset = pageRequest.offset;
        Api.getInstance()
                .getApiService()
                .balancesRequest(
                        pageRequest.limit,
                        pageRequest.offset
                )
                .compose(SchedulerApplier.<BaseHttpRespData<List<CashBalanceResponse>>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<CashBalanceResponse>>>(mSwipeRefreshLayout) {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<CashBalanceResponse>> data) {
                        if (requestOffset != pageRequest.offset) {
                            return;
                        }
                        if (pageRequest.offset == 0) {
                            // Only first-page loads come from a refresh, so only they stop the
                            // spinner here.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (data.getData() != null) {
                            mList = data.getData();
                            // The empty image replaces the list only when the first page is empty.
                            // An empty later page leaves the existing rows visible.
                            if (pageRequest.offset == 0 && mList.size() == 0) {
                                mRecyclerView.setVisibility(View.GONE);
                                emptyImageView.setVisibility(View.VISIBLE);
                            } else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                emptyImageView.setVisibility(View.GONE);
                                initBalanceList();
                            }
                        }
                        // A page with at least limit items means more may follow. Example: limit
                        // 10 and 7 items returned makes this false, so scrolling stops requesting
                        // until a full page arrives again. When data is null, mList still holds
                        // the previous page and that page's size is used.
                        canLoadMore = mList.size() >= pageRequest.limit;
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * At offset 0 a new adapter is built over the fresh page, which drops the old rows. At any
     * other offset the page's items are appended to the existing adapter.
     */
    private void initBalanceList(){
        if (pageRequest.offset == 0){
            mAdapter = new BaseQuickAdapter<CashBalanceResponse, BaseViewHolder>(R.layout.item_cash_detail, mList) {
                @Override
                protected void convert(BaseViewHolder helper, CashBalanceResponse item) {
                    helper.setText(R.id.tv_title_item_cashDetail, TextUtils.isEmpty(item.title) ? "" : item.title);
                    // createTime is treated as seconds. Multiplying by 1000L converts it to
                    // milliseconds and makes the product a long.
                    helper.setText(R.id.tv_time_item_cashDetail, DateUtil.getDataFromSecond(item.createTime*1000L));
                    helper.setText(R.id.tv_content_item_cashDetail, TextUtils.isEmpty(item.detail) ? "" : item.detail);
                    if (item.amount != null){
                        // A negative amount is stored back into the item as its absolute value, so
                        // the sign shown comes only from type. Example: amount -5.00 with type 1
                        // becomes 5.00 and is shown as "-¥5.00" in dark grey; any other type shows
                        // "+¥5.00" in orange.
                        if (item.amount.compareTo(BigDecimal.ZERO) == -1){
                            item.amount = new BigDecimal(item.amount.toString()).negate();
                        }
                        helper.setText(R.id.tv_money_item_cashDetail, item.type == 1 ? String.format("-¥%s", item.amount) : String.format("+¥%s", item.amount));
                        helper.setTextColor(R.id.tv_money_item_cashDetail, Color.parseColor(item.type == 1 ? "#333333" : "#F75305"));
                    } else {
                        helper.setText(R.id.tv_money_item_cashDetail, "");
                    }
                    // The order button and its divider appear only for records that carry an
                    // orderId.
                    helper.getView(R.id.btn_order_detail).setVisibility(TextUtils.isEmpty(item.orderId) ? View.GONE : View.VISIBLE);
                    helper.getView(R.id.view_line).setVisibility(TextUtils.isEmpty(item.orderId) ? View.GONE : View.VISIBLE);
                    helper.getView(R.id.btn_order_detail).setOnClickListener(new OnVibrateSafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // Ignores the tap while a loading popup is still showing, so repeated
                            // taps start only one order request.
                            if (loadingPopupView != null && loadingPopupView.isShow()) return;
                            loadingPopupView = new LoadingPopupView(v.getContext());
                            new XPopup.Builder(v.getContext())
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .hasShadowBg(false)
                                    .asCustom(loadingPopupView)
                                    .show();

                            getOrderDetail(item.orderId);
                        }
                    });
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            for (CashBalanceResponse item : mList){
                mAdapter.addData(item);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取订单详情
     * */
    private void getOrderDetail(String orderId){
        // Every outcome (success, server error or failure) dismisses the loading popup. Only a
        // non-null order leads to navigation.
        Api.getInstance()
                .getApiService()
                .orderDetailRequest(orderId)
                .compose(SchedulerApplier.<BaseHttpRespData<OrdersResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) loadingPopupView.dismiss();
                        if (data != null && data.getData() != null) {
                            final OrdersResponse order = data.getData();
                           toOrderDetailActivity(order);
                        }
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<OrdersResponse>> responseData) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) loadingPopupView.dismiss();
                        // The popup is dismissed first, then the subscriber's default error
                        // handling runs.
                        super.onError(responseData);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) loadingPopupView.dismiss();
                        return false;
                    }
                });
    }

    /**
     * Picks the target screen from two values: the order's orderType string and a status code that
     * OrderTypeUtil derives from originStatus. An orderType of "3" or "2" always opens
     * OrderDetailActivity. Otherwise a refused status opens ApplyFailActivity. An orderType of "1"
     * picks a result, task or evaluation screen by status. Any other orderType opens
     * FreeGoodsOrdeWritesActivity for the task or write statuses. Unmatched statuses fall back to
     * NewOrderDetailActivity.
     */
    private void toOrderDetailActivity(OrdersResponse order){
        int orderType = OrderTypeUtil.getOrderType(order.originStatus);
        Intent intent = null;
        if ("3".equals(order.orderType) || "2".equals(order.orderType)) {
            intent = new Intent(CashDetailActivity.this, OrderDetailActivity.class);
        }else {
            if (IuleConstant.HAVE_REFUSE_ORDER_TYPE == orderType){
                intent = new Intent(this, ApplyFailActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
            }else if ("1".equals(order.orderType)){
                if (IuleConstant.AUDIT_ORDER_TYPE == orderType){
                    intent = new Intent(this, FreeResultActivity.class);
                    intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                } else if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType){
                    intent = new Intent(this, FreeTaskActivity.class);
                    intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType){
                    // Example: an orderType of "1" whose status maps to OPERATE_WRITE_ORDER_TYPE
                    // opens FreeResultActivity with ORDER_TYPE "2", while the audit status opens
                    // the same screen with "0".
                    intent = new Intent(this, FreeResultActivity.class);
                    intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                } else if (IuleConstant.EVALUA_ORDER_TYPE == orderType){
                    intent = new Intent(this, EvaluaTaskActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                    intent.putExtra(IuleConstant.ORDER_ID, order.orderId);
                } else if(IuleConstant.HAVE_EVALUA_ORDER_TYPE == orderType){
                    intent = new Intent(this, EvaluaSubmitActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                    intent.putExtra(IuleConstant.ORDER_ID, order.orderId);
                } else {
                    intent = new Intent(CashDetailActivity.this, NewOrderDetailActivity.class);
                }
            } else {
                if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType){
                    intent = new Intent(this, FreeGoodsOrdeWritesActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType){
                    intent = new Intent(this, FreeGoodsOrdeWritesActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, order.goodId);
                } else {
                    intent = new Intent(CashDetailActivity.this, NewOrderDetailActivity.class);
                }
            }
        }
        // Every branch above assigns an intent, so each target receives the whole order as
        // "orderBean" plus its ORDER_ID.
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("orderBean", order);
        intent.putExtras(bundle2);
        intent.putExtra(IuleConstant.ORDER_ID, order.orderId);
        startActivity(intent);
    }

    private void toWithdrawActivity() {
        // The callback is set in a static field before the screen opens. When it runs, it reloads
        // the balance amounts and rebuilds the list from the first page.
        CashWithdrawActivity.callback0 = new Callback0() {
            @Override
            public void execute() {
                getUserInfo();
                pageRequest.offset = 0;
                getBalancesList();
            }
        };
        toNextActivity(CashWithdrawActivity.class);
    }

    private void toBindBankActivity() {
        // After binding, the cached bank info is read again so that later withdraw taps go
        // straight to withdrawal. The flow then continues to the withdraw screen.
        NewBindBankCardActivity.callback = new Callback0() {
            @Override
            public void execute() {
                bankInfoResponse = ApiRequestUtil.getInstance().getBankInfo();
                toWithdrawActivity();
            }
        };
        toNextActivity(NewBindBankCardActivity.class);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too close together are ignored.
        if (!ClickUtil.notFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.tv_withdraw_cash_detail){
            // Withdrawal needs a non-empty bank card number. A null response or a blank card sends
            // the user to binding first.
            if (bankInfoResponse != null && !TextUtils.isEmpty(bankInfoResponse.bankCard)) {
                toWithdrawActivity();
            } else {
                toBindBankActivity();
            }
        }
    }

    @Override
    public void userInfoSuccess(UserInfoBean userInfoBean) {
        // A null bean leaves the amounts unchanged. waitBalance goes to the return amount and
        // balance goes to the withdrawable amount, and either one shows "￥0.00" when missing.
        if (userInfoBean == null) return;
        SpannableString amountSpan;
        if (userInfoBean.getWaitBalance() != null){
            amountSpan = new SpannableString("￥" + userInfoBean.getWaitBalance());
        } else {
            amountSpan = new SpannableString("￥0.00");
        }
        // The span covers only index 0 to 1, the yen sign, and sets it to 14 dip (the true flag),
        // so the digits keep the TextView's own size.
        amountSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        returnMoneyTextView.setText(amountSpan);

        if (userInfoBean.getBalance() != null){
            amountSpan = new SpannableString("￥" + userInfoBean.getBalance());
        } else {
            amountSpan = new SpannableString("￥0.00");
        }
        amountSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        withdrawMoneyTextView.setText(amountSpan);
    }

    /**
     * A failed user-info request leaves the previously shown amounts in place.
     */
    @Override
    public void userInfoFail() {

    }

    @Override
    public void onBankInfoSuccess(BankInfoResponse bankInfoResponse) {
        // A null result is ignored so that bank info already loaded is not cleared.
        if (bankInfoResponse != null){
            this.bankInfoResponse = bankInfoResponse;
        }
    }

}
