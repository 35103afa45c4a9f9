/*
 * Shows the detail page of one free-trial goods item and runs its application flow from a single
 * bottom button. onCreate reads the goods id, binds views and clicks, and requests the detail. The
 * first successful response builds a sectioned RecyclerView through a vlayout DelegateAdapter,
 * then picks the button's text, colour and click target from the start time, stock, status and any
 * existing order. A tap runs startApply, which passes login, phone and Taobao checks, a
 * pending-order lookup, a level gate and a quota popup before one of three order requests. mData,
 * couponsId and showReward are shared by these steps, and screens opened from here get static
 * callbacks that call loadData(true), which refreshes only the button.
 */
package com.dalvanix.lhm.ui.goods.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.GoodViewMap;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.request.OrderRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.evalua.EvaluaSubmitActivity;
import com.dalvanix.lhm.ui.evalua.EvaluaTaskActivity;
import com.dalvanix.lhm.ui.free.ApplyFailActivity;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.free.FreeTaskActivity;
import com.dalvanix.lhm.ui.goods.adapter.GoodsFreeTryoutFlowPathRuleAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsFreeTryoutsDetailsInfoAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsFreeTryoutsFlowPathAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsFreetryoutsImageAdapter;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.GoodsDetailsImageAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.activity.NewOrderDetailActivity;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.ui.popup.ApplyNumPopup;
import com.dalvanix.lhm.ui.popup.ExpandApplyPopup;
import com.dalvanix.lhm.ui.popup.FreeOrderPopup;
import com.dalvanix.lhm.ui.popup.MemberExclusivePopup;
import com.dalvanix.lhm.ui.popup.NpersonPopup;
import com.dalvanix.lhm.ui.popup.TicketPopup;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BindTaobaoUtil;
import com.dalvanix.lhm.util.CheckLoginUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.ShareUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.List;

/**
 * 试用详情
 */
public class GoodsFreeTryoutsDetailsActivity extends BaseActivity {

    private static final String TAG = "GoodsFreeTryoutsDetails";
    
    /**
     * Latest detail response, null until the first loadData success. Later successes replace it,
     * but the list sections keep the object they were given in initData, so only the button logic
     * and the apply flow see the replacement.
     */
    private GoodsDetailsResponse mData;
    /**
     * Goods id from the launching Intent, sent with the detail, view, order and statistics
     * requests and forwarded to result screens. It is null if the extra is missing, and only
     * dataStatisticsRequest checks for that.
     */
    private String goodsId;
    /**
     * Set true when the server reports the new-user reward status as 0. getUserInfo may clear it
     * again, and onBackPressed re-checks the one-day window before using it.
     */
    private boolean showReward = false;
    /**
     * Coupon id chosen in the info section; empty means applying without a coupon. Once set it is
     * never cleared on this screen, so every later order goes through createOrdeUseCoupon and
     * forwards the same id to FreeTaskActivity.
     */
    private String couponsId = "";
    /**
     * mTv_order is the label and mLl_order the clickable container. setButtonView swaps the
     * container's listener and background for each state.
     */
    private TextView mTv_order;
    private LinearLayout mLl_order;
    /**
     * Shared timer for the pre-start countdown and the task and write-order deadlines.
     * setButtonView resets it on every pass.
     */
    private CountDownView mCountDownView;
    /**
     * Popup references are kept so each show method can return early while the same kind of popup
     * is still visible, which keeps duplicates from stacking. ticketPopup also makes back presses
     * do nothing while it is shown.
     */
    private NpersonPopup npersonPopup;
    private ApplyNumPopup applyNumPopup;
    private MemberExclusivePopup memberExclusivePopup;
    private TicketPopup ticketPopup;
    private FreeOrderPopup freeOrderPopup;
    private ExpandApplyPopup expandApplyPopup;
    private RecyclerView mRecyclerView;
    /**
     * Top image section. loadNotices writes into it, and finish calls finishAdapter on it.
     */
    private GoodsFreetryoutsImageAdapter mAdapter;
    /**
     * Root vlayout adapter created in initData. loadMoreAdapter appends to it, so it must exist
     * first.
     */
    private DelegateAdapter mDelegateAdapter;
    /**
     * Info section that reports the chosen coupon. toFreeTaskActivity hides its ticket area once
     * an order is started.
     */
    private GoodsFreeTryoutsDetailsInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        //找到界面View
        findView();
        bindClick();
        // loadData(false) builds the full list. Every later call passes true and only refreshes
        // the button.
        loadData(false);
        // The view event is sent right away and does not wait for the detail response.
        dataStatisticsRequest();
        //是否有新人弹窗
        if (!ApiRequestUtil.getInstance().getShowReward()) {
            // With cached user info, the reward status is requested only when the local flag is 0
            // and the account is less than a day old. With none cached, the server is asked anyway
            // and getUserInfo then applies the age check.
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
                UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
                if (userInfoBean.getNewRewardStatus() == 0) {
                    // createTime is in seconds, so it is scaled to milliseconds and one day
                    // (86,400,000 ms) is added. For example, createTime 1,000,000 gives a deadline
                    // of 1,000,000,000 + 86,400,000 = 1,086,400,000 ms.
                    long currentTime = userInfoBean.getCreateTime() * 1000L + (long) 1000 * 24 * 60 * 60;
                    if (currentTime > System.currentTimeMillis()) {
                        getNewRewardsStatus();
                    }
                }
            } else {
                getNewRewardsStatus();
            }
        }
    }

    /**
     * Asks the server for the new-user reward status. Failures leave showReward unchanged.
     */
    private void getNewRewardsStatus() {
        // 新人返利状态通知
        Api.getInstance().getApiService().newRewardStatusRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Integer>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<Integer> data) {
                        // Only a non-null 0 counts; null data or any other value leaves showReward
                        // as it was.
                        if (data != null && data.getData() != null && data.getData() == 0) {
                            showReward = true;
                            // Without cached user info the account age is unknown, so the profile
                            // is fetched to confirm or clear the flag.
                            if (ApiRequestUtil.getInstance().getUserInfoBean() == null) {
                                getUserInfo();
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
     * Fetches and caches the user profile. It returns at once when no token is stored, which
     * leaves showReward true if getNewRewardsStatus had set it.
     */
    private void getUserInfo() {
        if (TextUtils.isEmpty(SPUtil.get().getToken())) return;
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                        if (data != null && data.getData() != null) {
                            UserInfoBean userInfoBean = data.getData();
                            ApiRequestUtil.getInstance().setUserInfoBean(userInfoBean);
                            long currentTime = userInfoBean.getCreateTime() * 1000L + (long) 1000 * 24 * 60 * 60;
                            // Same one-day window as onCreate. Outside it the flag is cleared and
                            // setShowReward is called on the shared ApiRequestUtil.
                            if (currentTime > System.currentTimeMillis()) {
                                showReward = true;
                            }else {
                                showReward = false;
                                ApiRequestUtil.getInstance().setShowReward();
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
     * Records a view of this goods item. It is called only for token-logged-in users after the
     * first detail load.
     */
    private void goodView() {
        Api.getInstance().getApiService().goodView(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        // Only a successful response puts the id into GoodViewMap.
                        GoodViewMap.getInstance().put(goodsId);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Click target for the plain apply state set by doDefaultInit. Taps go through all of
     * startApply's checks.
     */
    private View.OnClickListener orderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startApply();
        }
    };

    /**
     * Sends a goods_detail_show event with the goods id in content1 when present and a fixed
     * content2. It is independent of the detail response.
     */
    private void dataStatisticsRequest(){
        DataStatisticsRequest request = new DataStatisticsRequest(this);
        request.eventId = "goods_detail_show";
        if(!TextUtils.isEmpty(goodsId)){
            request.content1 = goodsId;
        }
        request.content2 ="2";
        ApiRequestUtil.getInstance().dataStatisticsRequest(request);
    }

    private void loadNotices() {
        //免费试用公告
        Api.getInstance().getApiService().notices("3")
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<NoticesResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<NoticesResponse>> data) {
                        // mAdapter is created only in initData. loadNotices is called after
                        // initData, and the check also covers a response arriving without it.
                        if (mAdapter != null) {
                            mAdapter.setNotices(data.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * With isUpdate false it builds the list, then loads notices, the view record and
     * recommendations. With isUpdate true it only replaces mData and refreshes the bottom button,
     * so sections are neither rebuilt nor added twice.
     */
    private void loadData(boolean isUpdate) {
        //试用详情
        Api.getInstance().getApiService().goodDetail(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>(false) {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> data) {
                        mData = data.getData();
                        // Update calls return before initData, because initData would replace the
                        // whole list with a new DelegateAdapter.
                        if (isUpdate) {
                            setButtonView();
                            return;
                        }
                        initData();
                        // Notices load only once the trial has started. startTime is in seconds,
                        // hence the factor of 1000.
                        if (mData.startTime * 1000L < System.currentTimeMillis()) {
                            loadNotices();
                        }
                        // goodView needs a token login. Recommendations need only a stored token,
                        // and they must run after initData because they append to
                        // mDelegateAdapter.
                        if (CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.token)) {
                            goodView();
                        }
                        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                            loadMoreGoods();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Fetches recommended goods and appends them below the detail sections. A null body or list
     * adds nothing.
     */
    private void loadMoreGoods() {
        //好物推荐
        Api.getInstance().getApiService().recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {
                        if (data != null && data.getData() != null) {
                            loadMoreAdapter(data.getData());
                        }
                    }

                    // Server error responses are handled by doing nothing, so the page ends after
                    // the detail sections.
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {

                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Appends one linear section holding the no_more_suggest text.
     */
    private void loadNoMoreSuggest() {
        NotSuggestAdapter adapter = new NotSuggestAdapter(new LinearLayoutHelper());
        adapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(adapter);
    }

    /**
     * Adds three sections, in the order DelegateAdapter shows them: a title, the goods grid and a
     * footer. An empty or null list adds none of them, so no lone title or footer appears.
     */
    private void loadMoreAdapter(List<GoodsResponse> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        FreeTitleAdapter titleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
        // A transparent title background, unlike the detail-image title added in initData, which
        // keeps its default.
        titleAdapter.setDefaultBackground(Color.TRANSPARENT);
        titleAdapter.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(titleAdapter);

        // Two-column staggered grid. dip2px converts the 4dp vertical gap and 8dp side margins to
        // pixels for the current screen.
        StaggeredGridLayoutHelper layoutHelper = new StaggeredGridLayoutHelper(2);
        layoutHelper.setVGap(DPUtil.dip2px(this, 4));
        layoutHelper.setMarginLeft(DPUtil.dip2px(this, 8));
        layoutHelper.setMarginRight(DPUtil.dip2px(this, 8));
        MoreRecommendAdapter moreRecommendAdapter = new MoreRecommendAdapter(layoutHelper);
        moreRecommendAdapter.setData(data);
        mDelegateAdapter.addAdapter(moreRecommendAdapter);

        // The footer goes last so it sits under the grid.
        NoMoreAdapter noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(noMoreAdapter);

    }


    /**
     * Builds the list once. Sections are added top to bottom in display order, the adapter is
     * attached, then the button is set. Calling it again would replace the whole list, which is
     * why updates use setButtonView alone.
     */
    private void initData() {
        final VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new ParentDelegateAdapter(virtualLayoutManager);
        mRecyclerView.setLayoutManager(virtualLayoutManager);


        // Image section first, so it is the top of the page; notices from loadNotices are later
        // shown through it.
        mAdapter = new GoodsFreetryoutsImageAdapter(new LinearLayoutHelper());
        mAdapter.setData(mData);
        mDelegateAdapter.addAdapter(mAdapter);

        adapter = new GoodsFreeTryoutsDetailsInfoAdapter(new LinearLayoutHelper());
        adapter.setData(mData);
        // A non-empty id from the info section is stored as couponsId and starts the same apply
        // flow as the button. An empty id is ignored and leaves any earlier coupon in place.
        adapter.setCallback1(new Callback1<String>() {
            @Override
            public void execute(String data) {
                if (!TextUtils.isEmpty(data)) {
                    couponsId = data;
                    startApply();
                }
            }
        });
        mDelegateAdapter.addAdapter(adapter);

        // The flow-path section is given no detail data.
        GoodsFreeTryoutsFlowPathAdapter pathAdapter = new GoodsFreeTryoutsFlowPathAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(pathAdapter);

        GoodsFreeTryoutFlowPathRuleAdapter ruleAdapter = new GoodsFreeTryoutFlowPathRuleAdapter(new LinearLayoutHelper());
        ruleAdapter.setData(mData);
        mDelegateAdapter.addAdapter(ruleAdapter);

        // Detail images are optional. The title and image sections are added only when
        // detailPicUrl has at least one entry.
        if (mData != null && mData.detailPicUrl != null && mData.detailPicUrl.length > 0) {
            FreeTitleAdapter titleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
            titleAdapter.addData(getString(R.string.goods_detail));
            mDelegateAdapter.addAdapter(titleAdapter);

            LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
            GoodsDetailsImageAdapter detailsImageAdapter = new GoodsDetailsImageAdapter(linearLayoutHelper);
            // The divider height is set on the same helper object the adapter was built with,
            // before the adapter is attached, so the 2dp gap still applies.
            linearLayoutHelper.setDividerHeight(DPUtil.dip2px(this, 2));
            for (int i = 0; i < mData.detailPicUrl.length; i++) {
                detailsImageAdapter.addData(mData.detailPicUrl[i]);
            }
            mDelegateAdapter.addAdapter(detailsImageAdapter);
        }

        // Attached only after every detail section exists, so the first layout includes them all.
        mRecyclerView.setAdapter(mDelegateAdapter);
        setButtonView();
    }

    /**
     * Recomputes the bottom button from mData. Checks run in this order: not started yet, then an
     * existing order by status, then stock, then activity status, with the plain apply state last.
     */
    private void setButtonView() {
        if (mData == null) return;
        // Every pass starts from a stopped, hidden timer at 10sp, so a timer left from an earlier
        // state never keeps ticking or showing. Only the pre-start, task and write-order branches
        // show it again.
        if (mCountDownView != null) {
            mCountDownView.cancel();
            mCountDownView.setVisibility(View.GONE);
            mCountDownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        // startTime is in seconds and is compared in milliseconds. A start time in the future
        // hides the label and shows only the timer view.
        if (mData.startTime * 1000L > System.currentTimeMillis()) {
            mTv_order.setVisibility(View.GONE);
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // When the start is more than a day away, whole days are shown, rounded down by long
            // division. For example, 2.5 days ahead is 216,000,000 / 86,400,000 = 2. The strict
            // comparison keeps the value at 1 or more, and a tap only shows a toast.
            if (mData.startTime * 1000L > System.currentTimeMillis() + 24 * 60 * 60 * 1000) {
                mCountDownView.setText(String.format("%s天后开始", (mData.startTime * 1000L - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)));
                mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        ToastUtil.makeText(v.getContext(), "活动暂未开始，敬请期待！").show();
                    }
                });
                return;
            }
            // Within a day, a live countdown runs to the start time. Its finish handler reloads
            // with isUpdate true, so the button moves to its started state without rebuilding the
            // list.
            mCountDownView.setRemainingTime(mData.startTime * 1000L - System.currentTimeMillis());
            mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long hint, long hour, long minute, long second) {
                    // The first value, hint, is not used in the text; hours, minutes and seconds
                    // are zero-padded to two digits.
                    String tempTime = String.format("%02d:%02d:%02d", hour, minute, second);
                    mCountDownView.setText(String.format("距开始 %s", tempTime));
                }
            });
            mCountDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    loadData(true);
                }
            });
            mCountDownView.start();
            mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    ToastUtil.makeText(v.getContext(), "活动暂未开始，敬请期待！").show();
                }
            });
            return;
        }


        // With haveOrder "1", OrderTypeUtil maps originStatus to an order type, and each type gets
        // its own label and target. Any type not listed falls back to the plain apply state.
        if ("1".equals(mData.haveOrder)) {
            int orderType = OrderTypeUtil.getOrderType(mData.originStatus);
            if (IuleConstant.AUDIT_ORDER_TYPE == orderType) {
                doAuditInit();
            } else if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType) {
                doOrderTaskInit();
            } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType) {
                doWriteOrderInit();
            } else if (IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == orderType
                    || IuleConstant.REBATE_SHIPPED_ORDER_TYPE == orderType
                    || IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE == orderType) {
                doRebateInit();
            } else if (IuleConstant.HAVE_REBATE_ORDER_TYPE == orderType) {
                doHaveRebateInit();
            } else if (IuleConstant.HAVE_FAIL_ORDER_TYPE == orderType) {
                doFailInit();
            } else if (IuleConstant.HAVE_REFUSE_ORDER_TYPE == orderType) {
                doRefuseInit();
            } else if (IuleConstant.EVALUA_ORDER_TYPE == orderType) {
                doEvaluaInit();
            } else if (IuleConstant.HAVE_EVALUA_ORDER_TYPE == orderType) {
                doHaveEvaluaInit();
            }else {
                doDefaultInit();
            }
        } else {
            // Without an order the listener is cleared first, so the sold-out and ended states do
            // nothing on tap. Only doDefaultInit attaches a listener again.
            mTv_order.setVisibility(View.VISIBLE);
            mLl_order.setOnClickListener(null);
            // Stock is checked before status, so a sold-out item shows the sold-out text even when
            // its status is one of the ended values.
            if (mData.leftAmount <= 0) {
                mTv_order.setText("商品已被抢光");
                mLl_order.setBackgroundResource(R.drawable.shape_gray9_corners24);
            } else {
                // Statuses 3, 4, 5 and 6 all give the same ended label and grey background; any
                // other status reaches the apply state.
                if ("3".equals(mData.status) || "4".equals(mData.status) || "5".equals(mData.status)) {
                    mTv_order.setText("活动已结束");
                    mLl_order.setBackgroundResource(R.drawable.shape_gray9_corners24);
                } else if ("6".equals(mData.status)) {
                    mTv_order.setText("活动已结束");
                    mLl_order.setBackgroundResource(R.drawable.shape_gray9_corners24);
                } else {
                    doDefaultInit();
                }
            }
        }

    }

    /**
     * Plain apply state, also the fallback for unrecognised order types. It hides the timer and
     * restores the apply background.
     */
    private void doDefaultInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mCountDownView.setVisibility(View.GONE);
        mLl_order.setOnClickListener(orderClick);
        mTv_order.setText("申请体验");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
    }

    /**
     * 审核
     */
    private void doAuditInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("已申请，等待商家审核");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Opens the result screen with order type "0" and the existing order id. The
                // write-order state and the pending-order popup use the same extras with type "2".
                Intent result = new Intent(getApplicationContext(), FreeResultActivity.class);
                result.putExtra(IuleConstant.GOODS_ID, goodsId);
                result.putExtra(IuleConstant.ORDER_TYPE, "0");
                result.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                result.putExtra("comeType", 1);
                startActivity(result);
            }
        });
    }


    /**
     * The order is still in its task step. A timer counts down to failTime while that is ahead,
     * and a tap goes through toFreeTaskActivity, which also registers the refresh callback.
     */
    private void doOrderTaskInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("继续申请");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        // failTime is in seconds. Once it has passed, the timer stays hidden from the reset in
        // setButtonView and only the label shows.
        if (mData.failTime * 1000L > System.currentTimeMillis()) {
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setRemainingTime(mData.failTime * 1000L - System.currentTimeMillis());
            mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long hint, long hour, long minute, long second) {
                    String tempTime = String.format("%02d:%02d:%02d", hour, minute, second);
                    mCountDownView.setText(String.format("请在%s内完成申请", tempTime));
                }
            });
            mCountDownView.start();
        }
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                toFreeTaskActivity(mData.orderId);
            }
        });
    }

    /**
     * 待领取
     */
    private void doWriteOrderInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("立即领取");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        // Same failTime countdown as doOrderTaskInit, with different text. A tap opens the result
        // screen with type "2".
        if (mData.failTime * 1000L > System.currentTimeMillis()) {
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setRemainingTime(mData.failTime * 1000L - System.currentTimeMillis());
            mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long hint, long hour, long minute, long second) {
                    String tempTime = String.format("%02d:%02d:%02d", hour, minute, second);
                    mCountDownView.setText(String.format("%s后将无法领取", tempTime));
                }
            });
            mCountDownView.start();
        }
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent live = new Intent(getApplicationContext(), FreeResultActivity.class);
                live.putExtra(IuleConstant.GOODS_ID, goodsId);
                live.putExtra(IuleConstant.ORDER_TYPE, "2");
                live.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                live.putExtra("comeType", 1);
                startActivity(live);
            }
        });

    }

    /**
     * All three rebate order types share this state and open the order detail. The intent is
     * started from the clicked view's context.
     */
    private void doRebateInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("已申请体验");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), NewOrderDetailActivity.class);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Finished experience: the tap opens the order detail for mData.orderId.
     */
    private void doHaveRebateInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("已完成体验");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(GoodsFreeTryoutsDetailsActivity.this, NewOrderDetailActivity.class);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                startActivity(intent);
            }
        });
    }

    /**
     * Expired application: same order-detail target as the rebate states, with a different label.
     */
    private void doFailInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("您的申请已失效");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(GoodsFreeTryoutsDetailsActivity.this, NewOrderDetailActivity.class);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                startActivity(intent);
            }
        });
    }

    /**
     * Refused application: opens ApplyFailActivity and passes mData.id, not goodsId, as the goods
     * extra.
     */
    private void doRefuseInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("查看结果");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(GoodsFreeTryoutsDetailsActivity.this, ApplyFailActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                startActivity(intent);
            }
        });
    }

    private void doEvaluaInit() {
        mTv_order.setVisibility(View.VISIBLE);
        // The label depends only on whether evaluationType equals EVALUA_TYPE; the target is the
        // same either way.
        mTv_order.setText(mData.evaluationType == IuleConstant.EVALUA_TYPE ? "上传截图后可提现" : "评价后可提现");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // EvaluaTaskActivity's static callback0 is replaced on every tap with one that
                // refreshes this button, so the screen tapped last is the one refreshed.
                EvaluaTaskActivity.callback0 = new Callback0() {
                    @Override
                    public void execute() {
                        loadData(true);
                    }
                };
                Intent intent = new Intent(GoodsFreeTryoutsDetailsActivity.this, EvaluaTaskActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                startActivity(intent);
            }
        });
    }

    /**
     * Evaluation submitted: opens EvaluaSubmitActivity with the goods and order ids. No refresh
     * callback is set for this state.
     */
    private void doHaveEvaluaInit() {
        mTv_order.setVisibility(View.VISIBLE);
        mTv_order.setText("审核通过后可提现");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(GoodsFreeTryoutsDetailsActivity.this, EvaluaSubmitActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        //优化沉浸式
        setDefaultViewTop();
    }

    /**
     * Must run before any setButtonView call. The button methods use these fields without null
     * checks, apart from the timer reset.
     */
    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mTv_order = findViewById(R.id.tv_order);
        mLl_order = findViewById(R.id.ll_order);
        mCountDownView = findViewById(R.id.cdv_time);
    }

    /**
     * Entry of the apply flow from the button and the coupon callback. Nothing happens before the
     * detail has loaded. Each failed check opens a screen and stops: no token goes to
     * GuideActivity, and no bound phone goes to BindPhoneActivity.
     */
    private void startApply() {
        if (mData == null) {
            return;
        }
        if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.token)) {
            startActivity(new Intent(getApplicationContext(), GuideActivity.class));
            return;
        }
        if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.phone)) {
            startActivity(new Intent(getApplicationContext(), BindPhoneActivity.class));
            return;
        }
        createOrder();
    }

    private void createOrder() {
        // Platform "2" skips the Taobao check and goes straight to the pending-order lookup.
        if ("2".equals(mData.platform)) {
            searchOrderRequest();
            return;
        }
        // Other platforms need a Taobao login; without one, bindTaobao tries the cached Taobao id
        // or the binding flow.
        if (CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.taobao)) {
            searchOrderRequest();
        } else {
            bindTaobao();
        }
    }

    /**
     * Share passes mData as it is at tap time, which is null before the first load. Back goes
     * through onBackPressed so the reward popup logic applies.
     */
    private void bindClick() {
        findViewById(R.id.iv_share).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                ShareUtil shareUtil = new ShareUtil();
                shareUtil.showSharePopup(GoodsFreeTryoutsDetailsActivity.this, mData);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * A cached user with a Taobao id counts as bound. Otherwise the binding flow runs, and its
     * callback continues with the order lookup.
     */
    private void bindTaobao() {
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null
                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getTaobaoId())) {
            searchOrderRequest();
        } else {
            new BindTaobaoUtil().startBindTaobao(new Callback0() {
                @Override
                public void execute() {
                    searchOrderRequest();
                }
            });
        }
    }

    /**
     * Asks whether a free order is already waiting. Every failure path (network failure, server
     * error, null body or empty id) continues to showApplyNumPopup, so the lookup never stops
     * applying. A returned id shows a popup that ignores back and outside taps.
     */
    private void searchOrderRequest() {
        Api.getInstance().getApiService().freeOrderRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<String>>() {

                    @Override
                    public boolean onFailed(Throwable e) {
                        showApplyNumPopup();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<String>> data) {
                        showApplyNumPopup();
                    }


                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        if (data == null || data.getData() == null) {
                            showApplyNumPopup();
                            return;
                        }
                        final String orderId = data.getData();
                        if (TextUtils.isEmpty(orderId)) {
                            showApplyNumPopup();
                            return;
                        }
                        // An already visible popup returns here without creating a second one or
                        // going on to the apply popups.
                        if (freeOrderPopup != null && freeOrderPopup.isShow()) {
                            return;
                        }
                        freeOrderPopup = new FreeOrderPopup(GoodsFreeTryoutsDetailsActivity.this);
                        freeOrderPopup.setmOnConfirmListener(new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirm opens the result screen with type "2" for the returned
                                // order id, not mData.orderId.
                                Intent result = new Intent(GoodsFreeTryoutsDetailsActivity.this, FreeResultActivity.class);
                                result.putExtra(IuleConstant.GOODS_ID, goodsId);
                                result.putExtra(IuleConstant.ORDER_TYPE, "2");
                                result.putExtra(IuleConstant.ORDER_ID, orderId);
                                result.putExtra("comeType", 1);
                                startActivity(result);
                            }
                        });
                        new XPopup.Builder(GoodsFreeTryoutsDetailsActivity.this)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(freeOrderPopup)
                                .show();
                    }
                });
    }

    /**
     * Level gate: when joinReq names a level and a cached user's level is lower, a
     * member-exclusive message replaces the apply flow. For example, umsLevel "3" with user level
     * 2 shows the Lv.3 message. umsLevel goes through Integer.parseInt, so it must be a decimal
     * integer; with no cached user the gate is skipped.
     */
    private void showApplyNumPopup() {
        if (mData.joinReq != null && !TextUtils.isEmpty(mData.joinReq.umsLevel) &&
                ApiRequestUtil.getInstance().getUserInfoBean()!=null &&
                ApiRequestUtil.getInstance().getUserInfoBean().getLevel()<Integer.parseInt(mData.joinReq.umsLevel)) {
            showMemberExclusivePop(String.format("该商品需体验官等级达到Lv.%s才可申请", mData.joinReq.umsLevel));
            return;
        }
        showApplyPopup();
    }

    private void showApplyPopup() {
        // Tag 4 orders directly without any quota popup.
        if (mData.tag == 4) {
            order();
            return;
        }
        // Without cached user info, neither popup is shown and nothing is ordered.
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            // applyRemain above 0 picks ExpandApplyPopup; otherwise ApplyNumPopup is used, and
            // both order through their callbacks. Both ignore back and outside taps.
            if (userInfoBean.getApplyRemain() > 0) {
                if (expandApplyPopup != null && expandApplyPopup.isShow()) {
                    return;
                }
                expandApplyPopup = new ExpandApplyPopup(this, new Callback0() {
                    @Override
                    public void execute() {
                        // Requests fresh user info with a null callback, then orders without
                        // waiting for it.
                        ApiRequestUtil.getInstance().getUserInfo(null);
                        order();
                    }
                });
                new XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asCustom(expandApplyPopup)
                        .show();
            } else {
                if(applyNumPopup!=null && applyNumPopup.isShow()){
                    return;
                }
                applyNumPopup = new ApplyNumPopup(this, this);
                applyNumPopup.setCallback0(new Callback0() {
                    @Override
                    public void execute() {
                        order();
                    }
                });
                new XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(applyNumPopup).show();
            }
        }
    }

    /**
     * Chooses the order endpoint. A coupon id takes createOrdeUseCoupon; otherwise app mode 0 uses
     * auditOrder and any other mode uses order. All three map server errors the same way and open
     * FreeTaskActivity with the returned id on success.
     */
    private void order() {
        if (!TextUtils.isEmpty(couponsId)) {
            createOrdeUseCoupon();
            return;
        }
        if (SPUtil.get().getAppMode() == 0) {
            Api.getInstance().getApiService().auditOrder(new OrderRequest(goodsId))
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new Subscriber<BaseHttpRespData<String>>() {
                        @Override
                        public void onError(BaseHttpRespData<BaseHttpRespData<String>> data) {
                            // Errors are mapped in this order. Null data is silent, code 10048
                            // opens the already-applied popup, 10079 opens the member-exclusive
                            // popup, and an empty code is silent. Any other code is looked up as a
                            // string resource named iule_ plus the code, so code 10050 looks up
                            // iule_10050.
                            if (data == null) {
                                return;
                            }
                            if ("10048".equals(data.getCode())) {
                                showAlreadyApplyPopup(data.getMsg());
                                return;
                            }
                            if ("10079".equals(data.getCode())) {
                                showMemberExclusivePop(data.getMsg());
                                return;
                            }
                            if (TextUtils.isEmpty(data.getCode())) {
                                return;
                            }
                            int id = getResources().getIdentifier("iule_" + data.getCode(), "string", getPackageName());
                            // getIdentifier returns 0 when no such resource exists, so the server
                            // message is shown instead. Appending "" turns a null message into
                            // text.
                            if (id <= 0) {
                                ToastUtil.makeText(GoodsFreeTryoutsDetailsActivity.this, data.getMsg() + "").show();
                                return;
                            }
                            String msg = getResources().getString(id);
                            ToastUtil.makeText(GoodsFreeTryoutsDetailsActivity.this, msg).show();
                        }

                        @Override
                        public void onSuccess(BaseHttpRespData<String> data) {
                            // The audit path does not call loadData(true) before leaving; its
                            // button refresh relies on the callback set in toFreeTaskActivity.
                            OrderUpdateManage.getInstance().updateAllOrder();
                            toFreeTaskActivity(data.getData());
                        }

                        @Override
                        public boolean onFailed(Throwable e) {
                            return false;
                        }
                    });
        } else {
            Api.getInstance().getApiService().order(new OrderRequest(goodsId))
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new Subscriber<BaseHttpRespData<String>>(true) {
                        @Override
                        public void onError(BaseHttpRespData<BaseHttpRespData<String>> data) {
                            if (data == null) {
                                return;
                            }
                            if ("10048".equals(data.getCode())) {
                                showAlreadyApplyPopup(data.getMsg());
                                return;
                            }
                            if ("10079".equals(data.getCode())) {
                                showMemberExclusivePop(data.getMsg());
                                return;
                            }
                            if (TextUtils.isEmpty(data.getCode())) {
                                return;
                            }
                            int id = getResources().getIdentifier("iule_" + data.getCode(), "string", getPackageName());
                            if (id <= 0) {
                                ToastUtil.makeText(GoodsFreeTryoutsDetailsActivity.this, data.getMsg() + "").show();
                                return;
                            }
                            String msg = getResources().getString(id);
                            ToastUtil.makeText(GoodsFreeTryoutsDetailsActivity.this, msg).show();
                        }

                        @Override
                        public void onSuccess(BaseHttpRespData<String> data) {
                            // Refreshes the button for the new order and calls
                            // OrderUpdateManage.updateAllOrder, then opens the task screen with
                            // the returned id.
                            loadData(true);
                            OrderUpdateManage.getInstance().updateAllOrder();
                            toFreeTaskActivity(data.getData());
                        }

                        @Override
                        public boolean onFailed(Throwable e) {
                            return false;
                        }
                    });
        }
    }

    /**
     * Same as the order path, but sends couponsId with goodsId to the coupon endpoint. The error
     * mapping and success steps match the order path.
     */
    private void createOrdeUseCoupon() {
        Api.getInstance().getApiService().couponOrderRequest(new OrderRequest(goodsId, couponsId))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<String>> data) {
                        if (data == null) {
                            return;
                        }
                        if ("10048".equals(data.getCode())) {
                            showAlreadyApplyPopup(data.getMsg());
                            return;
                        }
                        if ("10079".equals(data.getCode())) {
                            showMemberExclusivePop(data.getMsg());
                            return;
                        }
                        if (TextUtils.isEmpty(data.getCode())) {
                            return;
                        }
                        int id = getResources().getIdentifier("iule_" + data.getCode(), "string", getPackageName());
                        if (id <= 0) {
                            ToastUtil.makeText(GoodsFreeTryoutsDetailsActivity.this, data.getMsg() + "").show();
                            return;
                        }
                        String msg = getResources().getString(id);
                        ToastUtil.makeText(GoodsFreeTryoutsDetailsActivity.this, msg).show();
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        loadData(true);
                        OrderUpdateManage.getInstance().updateAllOrder();
                        toFreeTaskActivity(data.getData());
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Hides the info section's ticket area and stores a static callback on FreeTaskActivity that
     * refreshes this button. It then opens the task screen with type "0", the order id and
     * couponsId, which is empty when no coupon was chosen.
     */
    private void toFreeTaskActivity(String orderId) {
        if(adapter!=null){
            adapter.setTicketGone();
        }
        // The static field holds only the latest callback, so opening the task screen again
        // replaces the earlier one.
        FreeTaskActivity.callback0 = new Callback0() {
            @Override
            public void execute() {
                loadData(true);
            }
        };
        Intent intent = new Intent(getApplicationContext(), FreeTaskActivity.class);
        intent.putExtra(IuleConstant.GOODS_ID, goodsId);
        intent.putExtra(IuleConstant.ORDER_TYPE, "0");
        intent.putExtra(IuleConstant.ORDER_ID, orderId);
        intent.putExtra(IuleConstant.COUPON_ID, couponsId);
        startActivity(intent);
    }

    /**
     * Already-applied popup showing the server message; confirm opens the sign screen through
     * SignUtil. It is skipped while one is showing.
     */
    private void showAlreadyApplyPopup(String content) {
        if (npersonPopup != null && npersonPopup.isShow()) {
            return;
        }
        npersonPopup = new NpersonPopup(this);
        npersonPopup.setBooleanAlreadyApply(true, content);
        npersonPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                SignUtil signUtil = new SignUtil();
                signUtil.toSignActivity(GoodsFreeTryoutsDetailsActivity.this, null);
            }
        });
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(npersonPopup)
                .show();
    }

    /**
     * Shows member-exclusive text from either the level gate or a 10079 error. It is skipped while
     * one is showing.
     */
    private void showMemberExclusivePop(String content) {
        if (memberExclusivePopup != null && memberExclusivePopup.isShow()) {
            return;
        }
        memberExclusivePopup = new MemberExclusivePopup(this);
        memberExclusivePopup.setContent(content);
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(memberExclusivePopup)
                .show();
    }

    /**
     * Back does nothing while the ticket popup is up; that popup ignores back itself and leaves
     * through its cancel listener.
     */
    @Override
    public void onBackPressed() {
        if (ticketPopup != null && ticketPopup.isShow()) {
            return;
        }
        if (showReward) {
            // showReward is cleared before the age check, so the popup is offered at most once per
            // screen. A second back, a user outside the one-day window, or no cached info finishes
            // directly.
            showReward = false;
            UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            if (userInfoBean != null) {
                long time = userInfoBean.getCreateTime() * 1000L + (long) 1000 * 24 * 60 * 60;
                if (time > System.currentTimeMillis()) {
                    ticketPopup = new TicketPopup(this);
                    // The popup gets the deadline in milliseconds: the same createTime plus one
                    // day as in onCreate.
                    ticketPopup.setTime(time);
                    ticketPopup.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    new XPopup.Builder(this)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .asCustom(ticketPopup)
                            .show();
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void finish() {
        // Back presses and the ticket popup's cancel both end in finish, so the countdown is
        // stopped and the image section released before the activity closes.
        if (mCountDownView != null) {
            mCountDownView.cancel();
        }
        if (mAdapter != null) {
            mAdapter.finishAdapter();
        }
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_free_tryouts;
    }
}
