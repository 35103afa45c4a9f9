/*
 * Shows the rebate details of one product, picked by the GOODS_ID intent extra, as a vertical list
 * built from vlayout sub-adapters, and runs a bottom order button whose label, background and
 * click action follow the loaded details. onCreate reads the id, binds views and clicks, then
 * calls loadData(false), which builds the list once through initData and then starts the notice,
 * view-record and recommendation requests. Later calls with true only redraw the button through
 * setButtonView, for example when a countdown ends or an order changes. When an order can start, a
 * tap runs a chain of login, phone, agreement and CheckLoginUtil taobao checks before order()
 * creates it and opens RebateTaskActivity. A separate reward check sets showReward, which makes
 * onBackPressed show a TicketPopup once instead of closing the screen.
 */
package com.dalvanix.lhm.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.GoodViewMap;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.request.OrderRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.adapter.GoodsRebateDetailsInfoAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsRebateFlowPathAdapter;
import com.dalvanix.lhm.ui.goods.adapter.GoodsRebateFlowPathRuleAdapter;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.nperson.adapter.FreeGoodsDetailsBannerAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.GoodsDetailsImageAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.dalvanix.lhm.ui.popup.AgreementPopup;
import com.dalvanix.lhm.ui.popup.TicketPopup;
import com.dalvanix.lhm.ui.rebate.RebateTaskActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BindTaobaoUtil;
import com.dalvanix.lhm.util.CheckLoginUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.ShareUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.List;

/**
 * 商品返利详情
 */
public class GoodsRebateDetailsActivity extends BaseActivity {
    /**
     * Exactly 23 characters, the length limit that older Android versions place on log tags.
     */
    private static final String TAG = "GoodsRebateDetailsActiv";
    
    private RecyclerView mRecyclerView;
    /**
     * Banner section, kept as a field so loadNotices can push notices into it after the list is
     * built; null until initData runs.
     */
    private FreeGoodsDetailsBannerAdapter mAdapter;
    /**
     * Parent adapter holding every section in display order; loadMoreAdapter and loadNoMoreSuggest
     * append to it, so it must already exist from initData.
     */
    private DelegateAdapter mDelegateAdapter;
    /**
     * Latest detail response; every loadData success replaces it, and setButtonView, the share and
     * service clicks and the order click all read it.
     */
    private GoodsDetailsResponse mData;
    private TextView mTv_order,mTv_return_price;
    private LinearLayout mLl_serve;
    private View mIv_back;
    private View mIv_share;
    private LinearLayout mLl_order;
    /**
     * Countdown shown either until the activity starts or until an open order's failTime; it is
     * cancelled before each redraw and in finish so an old timer cannot keep running.
     */
    private CountDownView mCountDownView;
    /**
     * Id from the launching intent; sent with the detail, view, order and statistics requests and
     * passed on to RebateTaskActivity.
     */
    private String goodsId;
    /**
     * Popup shown on back press; while it is showing, onBackPressed returns without doing
     * anything.
     */
    private TicketPopup ticketPopup;
    /**
     * When true, the next back press shows the reward popup instead of finishing; set by the
     * reward checks and cleared on first use.
     */
    private boolean showReward = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before loadData and dataStatisticsRequest, which both send it.
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        //控件初始化
        findView();
        //点击
        bindClick();
        //数据加载
        loadData(false);
        dataStatisticsRequest();
        // The reward check runs only while ApiRequestUtil has not recorded that the reward should
        // no longer be shown.
        if (!ApiRequestUtil.getInstance().getShowReward()){
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null){
                UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
                // createTime is in seconds, so it is scaled to milliseconds and one day
                // (86,400,000 ms) is added; createTime 1,000 gives a deadline of 87,400,000 ms,
                // and the check runs only for an account younger than a day whose newRewardStatus
                // is 0. With no cached user the status is requested anyway.
                if (userInfoBean.getNewRewardStatus() == 0 && userInfoBean.getCreateTime()*1000L+1000*60*60*24>System.currentTimeMillis()){
                    getNewRewardsStatus();
                }
            }else {
                getNewRewardsStatus();
            }
        }
    }
    /**
     * Asks the server for the new-user reward status; a value of 0 turns on showReward, and
     * getUserInfo then fetches the account when none is cached so the one-day window can be
     * checked.
     */
    private void getNewRewardsStatus() {
        Api.getInstance().getApiService().newRewardStatusRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Integer>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<Integer> response) {
                        // A null response or null data leaves showReward unchanged.
                        if (response != null && response.getData() != null){
                            if (response.getData() == 0){
                                showReward = true;
                                // With a cached user the earlier age check in onCreate already
                                // held, so only a missing user needs to be fetched.
                                if (ApiRequestUtil.getInstance().getUserInfoBean() == null){
                                    getUserInfo();
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        return false;
                    }
                });
    }
    
    /**
     * Loads the account into ApiRequestUtil and recomputes showReward from its creation time; it
     * returns at once when no token is stored.
     */
    private void getUserInfo() {
        if (TextUtils.isEmpty(SPUtil.get().getToken())){
            return;
        }
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> response) {
                        if (response != null && response.getData() != null){
                            UserInfoBean userInfo = response.getData();
                            ApiRequestUtil.getInstance().setUserInfoBean(userInfo);
                            // Same one-day window as onCreate: seconds times 1000 plus 86,400,000
                            // ms must still be in the future.
                            if (userInfo.getCreateTime()*1000L+1000*60*60*24>System.currentTimeMillis()){
                                showReward = true;
                            }else {
                                // Once the window has passed, the flag is cleared here and
                                // recorded through setShowReward, so the check in onCreate is
                                // skipped on later visits.
                                showReward = false;
                                ApiRequestUtil.getInstance().setShowReward();
                            }
                        }
                    }
                    
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        return false;
                    }
                });
    }
    
    /**
     * Records that the user viewed this product, and on success notes the id in GoodViewMap.
     */
    private void goodView() {
        Api.getInstance().getApiService().goodView(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        GoodViewMap.getInstance().put(goodsId);
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }

                });
    }

    /**
     * Sends a "goods_detail_show" statistics event; content1 carries the id only when one was
     * passed, and content2 is the fixed value "2".
     */
    private void dataStatisticsRequest() {
        DataStatisticsRequest request = new DataStatisticsRequest(this);
        request.eventId = "goods_detail_show";
        if(!TextUtils.isEmpty(goodsId)){
            request.content1 = goodsId;
        }
        request.content2 = "2";
        ApiRequestUtil.getInstance().dataStatisticsRequest(request);
    }
    
    /**
     * Fetches notices for type "4" and hands them to the banner adapter; the null check covers a
     * reply that arrives when no banner has been built.
     */
    private void loadNotices() {
        Api.getInstance().getApiService().notices("4")
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<NoticesResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<NoticesResponse>> data) {
                        if (mAdapter != null){
                            mAdapter.setNotices(data.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }

                });
    }
    
    /**
     * Loads the product details; isRefresh false builds the whole list and starts the follow-up
     * requests, and true only redraws the button so sections already added are not added again.
     */
    private void loadData(boolean isRefresh) {
        Api.getInstance().getApiService().goodDetail(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>(true) {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> response) {
                        mData = response.getData();
                        // Refresh callers are the countdown finish listener, the
                        // RebateTaskActivity callback and a successful order.
                        if (isRefresh){
                            setButtonView();
                        }else {
                            //填充数据
                            initData();
                            // Notices load only when the activity had already started at this
                            // first load (startTime in seconds scaled to milliseconds); a later
                            // start reached through a refresh does not load them.
                            if (mData.startTime*1000L < System.currentTimeMillis()){
                                loadNotices();
                            }
                            // The view record needs a logged-in token.
                            if (CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.token)){
                                goodView();
                            }
                            // Recommendations are requested only when a token is stored; otherwise
                            // the list ends after the detail images.
                            if (!TextUtils.isEmpty(SPUtil.get().getToken())){
                                loadMoreGoods();
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }

                });
    }
    
    /**
     * Fetches recommended products and appends them below the detail sections via loadMoreAdapter.
     */
    private void loadMoreGoods() {
        Log.i(TAG, "loadMoreGoods: ");
        Api.getInstance().getApiService().recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {
                        Log.i(TAG, "onSuccess:loadMoreGoods ");
                        loadMoreAdapter(data.getData());
                    }
                    
                    // Left empty so an error reply adds no sections.
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> response) {

                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }

                });
    }
    
    /**
     * Appends a single "no more suggestions" row.
     */
    private void loadNoMoreSuggest() {
        NotSuggestAdapter adapter=new NotSuggestAdapter(new LinearLayoutHelper());
        adapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(adapter);
    }
    
    /**
     * Appends three sections after what initData built: a title, a two-column staggered grid of
     * products and a closing NoMoreAdapter row.
     */
    private void loadMoreAdapter(List<GoodsResponse> goodsList) {
        // A null or empty list adds nothing, so no title appears without products under it.
        if (goodsList == null || goodsList.size() == 0){
            return;
        }
        // Background set to 0 for this title, unlike the detail title in initData, which keeps its
        // default.
        FreeTitleAdapter suggestTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
        suggestTitleAdapter.setDefaultBackground(0);
        suggestTitleAdapter.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(suggestTitleAdapter);

        // Two staggered columns with a 4 dp vertical gap and 8 dp side margins, each converted to
        // pixels by DPUtil.dip2px.
        StaggeredGridLayoutHelper layoutHelper = new StaggeredGridLayoutHelper(2);
        layoutHelper.setVGap(DPUtil.dip2px(this,4));
        layoutHelper.setMarginLeft(DPUtil.dip2px(this,8));
        layoutHelper.setMarginRight(DPUtil.dip2px(this,8));
        MoreRecommendAdapter moreRecommendAdapter = new MoreRecommendAdapter(layoutHelper);
        moreRecommendAdapter.setData(goodsList);
        mDelegateAdapter.addAdapter(moreRecommendAdapter);

        NoMoreAdapter noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(noMoreAdapter);

    }

    /**
     * Builds the list once: banner, info, flow, flow rules, then the detail title and images only
     * when detailPicUrl has entries; it attaches the adapter and finally draws the button.
     */
    private void initData() {
        //填充View数据
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        // The parent adapter and the RecyclerView share the same VirtualLayoutManager, which lays
        // out each section with its own LayoutHelper.
        mDelegateAdapter = new ParentDelegateAdapter(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        //banner adapter
        mAdapter = new FreeGoodsDetailsBannerAdapter(new LinearLayoutHelper());
        mAdapter.setData(mData);
        mDelegateAdapter.addAdapter(mAdapter);
        //信息 adapter 名称、描述等
        GoodsRebateDetailsInfoAdapter infoAdapter = new GoodsRebateDetailsInfoAdapter(new LinearLayoutHelper());
        infoAdapter.setData(mData);
        mDelegateAdapter.addAdapter(infoAdapter);
        //流程
        GoodsRebateFlowPathAdapter flowPathAdapter = new GoodsRebateFlowPathAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(flowPathAdapter);
        //流程规则
        GoodsRebateFlowPathRuleAdapter flowPathRuleAdapter = new GoodsRebateFlowPathRuleAdapter(new LinearLayoutHelper());
        flowPathRuleAdapter.setData(mData);
        mDelegateAdapter.addAdapter(flowPathRuleAdapter);
        //图文详情
        if(mData != null && mData.detailPicUrl != null && mData.detailPicUrl.length>0){
            FreeTitleAdapter detailTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
            detailTitleAdapter.addData(getString(R.string.goods_detail));
            mDelegateAdapter.addAdapter(detailTitleAdapter);

            LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
            GoodsDetailsImageAdapter detailsImageAdapter = new GoodsDetailsImageAdapter(linearLayoutHelper);
            // 2 dp divider between consecutive detail images, one row per entry of detailPicUrl in
            // array order.
            linearLayoutHelper.setDividerHeight(DPUtil.dip2px(this,2));
            for (int i = 0; i < mData.detailPicUrl.length; i++) {
                detailsImageAdapter.addData(mData.detailPicUrl[i]);
            }
            mDelegateAdapter.addAdapter(detailsImageAdapter);
        }
        // Set after the fixed sections are added; recommendation sections come later from
        // loadMoreAdapter on the same parent adapter.
        mRecyclerView.setAdapter(mDelegateAdapter);

        // Drawn after the list so the button reflects the same mData.
        setButtonView();
    }

    /**
     * Chooses the button state from mData: before startTime a countdown and a toast-only click;
     * after it, either the user's existing order state or the activity's stock and status. Returns
     * when no details are loaded.
     */
    private void setButtonView() {
        if (this.mData == null) {
            return;
        }
        // Any running countdown is stopped and hidden first, so a refresh never leaves a timer
        // from the earlier state.
        if(mCountDownView != null) {
            mCountDownView.cancel();
            mCountDownView.setVisibility(View.GONE);
        }
        // startTime is in seconds; a value in the future means the activity has not begun.
        if(mData.startTime*1000L > System.currentTimeMillis()){//未开始
            mTv_order.setVisibility(View.GONE);
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            
            // More than one day away shows a whole-day count instead of a live timer.
            if (mData.startTime*1000L > System.currentTimeMillis()+1000*60*60*24){
                // Integer division rounds down: a start 3.5 days ahead (302,400,000 ms) shows 3.
                mCountDownView.setText(String.format("%s天后开始", (mData.startTime*1000L-System.currentTimeMillis())/(1000*60*60*24)));
                mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        ToastUtil.makeText(v.getContext(),"活动暂未开始，敬请期待！").show();
                    }
                });
            }else {
                // Within a day the timer counts down to the start, shows "距开始 HH:MM:SS" each tick
                // (two hours left gives 02:00:00), and on finish reloads with isRefresh true so
                // this method runs again in the started branch.
                mCountDownView.setRemainingTime(mData.startTime*1000L - System.currentTimeMillis());
                mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                    @Override
                    public void onDate(long day, long hour, long minute, long second) {
                        String hourString = String.format("%02d:%02d:%02d", hour, minute, second);
                        mCountDownView.setText(String.format("距开始 %s", hourString));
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
                        ToastUtil.makeText(v.getContext(),"活动暂未开始，敬请期待！").show();
                    }
                });
            }
        }else {
            // The return price is hidden by default and shown again only in the branches that
            // allow ordering.
            mTv_return_price.setVisibility(View.GONE);
            mTv_order.setVisibility(View.VISIBLE);
            // Clears any earlier click action; branches that set none leave the button inert.
            mLl_order.setOnClickListener(null);
            // haveOrder "1" makes the button follow orderStatus; any other value makes it follow
            // leftAmount and status.
            if ("1".equals(mData.haveOrder)){

                // An empty orderStatus gets the same gray label as status "5".
                if (TextUtils.isEmpty(mData.orderStatus)){
                    mTv_order.setText("已失效，无法参与");
                    mLl_order.setBackgroundResource(R.color.gray9);
                    
                }else if ("1".equals(mData.orderStatus)){
                    mTv_order.setText("继续操作");
                    mLl_order.setBackgroundResource(R.drawable.shape_next_0dp_bg);
                    // failTime is in seconds; the deadline timer starts only while it is still
                    // ahead, and its text is built from minutes and seconds only.
                    if (mData.failTime*1000L>System.currentTimeMillis()){
                        mCountDownView.setVisibility(View.VISIBLE);
                        mCountDownView.setRemainingTime(mData.failTime*1000L - System.currentTimeMillis());
                        mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                            @Override
                            public void onDate(long day, long hour, long minute, long second) {
                                String minuteString = String.format("%02d分%02d秒", minute, second);
                                mCountDownView.setText(String.format("%s后截止", minuteString));
                            }
                        });
                        mCountDownView.start();
                    }
                    mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // RebateTaskActivity holds this static callback so it can ask this
                            // screen to reload the button state.
                            RebateTaskActivity.callback0 = new Callback0() {
                                @Override
                                public void execute() {
                                    loadData(true);
                                }
                            };
                            Intent intent =new Intent(getApplicationContext(),RebateTaskActivity.class);
                            intent.putExtra(IuleConstant.GOODS_ID,goodsId);
                            intent.putExtra(IuleConstant.ORDER_ID,mData.orderId);
                            // Order type "0" is passed here, while status "2" below passes "2";
                            // the rest of this branch matches it.
                            intent.putExtra(IuleConstant.ORDER_TYPE,"0");
                            startActivity(intent);
                        }
                    });
                }else if ("2".equals(mData.orderStatus)){
                    mTv_order.setText("下单后领取返利");
                    mLl_order.setBackgroundResource(R.drawable.shape_next_0dp_bg);
                    if (mData.failTime*1000L>System.currentTimeMillis()){
                        mCountDownView.setVisibility(View.VISIBLE);
                        mCountDownView.setRemainingTime(mData.failTime*1000L - System.currentTimeMillis());
                        mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                            @Override
                            public void onDate(long day, long hour, long minute, long second) {
                                String minuteString = String.format("%02d分%02d秒", minute, second);
                                mCountDownView.setText(String.format("%s后截止", minuteString));
                            }
                        });
                        mCountDownView.start();
                    }
                    mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            RebateTaskActivity.callback0 = new Callback0() {
                                @Override
                                public void execute() {
                                    loadData(true);
                                }
                            };
                            Intent intent =new Intent(GoodsRebateDetailsActivity.this,RebateTaskActivity.class);
                            intent.putExtra(IuleConstant.GOODS_ID,goodsId);
                            intent.putExtra(IuleConstant.ORDER_ID,mData.orderId);
                            intent.putExtra(IuleConstant.ORDER_TYPE,"2");
                            startActivity(intent);
                        }
                    });
                }else if ("3".equals(mData.orderStatus)){
                    // Status "3" opens the order's detail screen instead of the task screen.
                    mTv_order.setText("待返利");
                    mLl_order.setBackgroundResource(R.drawable.shape_next_0dp_bg);
                    mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            Intent intent = new Intent(v.getContext(),OrderDetailActivity.class);
                            intent.putExtra(IuleConstant.ORDER_ID,mData.orderId);
                            v.getContext().startActivity(intent);
                        }
                    });
                }else if ("4".equals(mData.orderStatus)){
                    // Statuses "4" and "5" only set a gray label and keep the cleared click
                    // action.
                    mTv_order.setText("每人限购一次");
                    mLl_order.setBackgroundResource(R.color.gray9);
                }else if ("5".equals(mData.orderStatus)){
                    mTv_order.setText("已失效，无法参与");
                    mLl_order.setBackgroundResource(R.color.gray9);
                }else {
                    // Any other status value lets the user order again through the same login and
                    // agreement chain as a new order.
                    mLl_order.setOnClickListener(orderClick);
                    mTv_order.setText("立即抢购");
                    mTv_return_price.setVisibility(View.VISIBLE);
                    // Shows the return price formatted as "返¥" followed by returnPrice.
                    mTv_return_price.setText(String.format("返¥%s",mData.returnPrice));
                    mLl_order.setBackgroundResource(R.drawable.shape_next_0dp_bg);
                }
            }else {
                // Stock is checked first, so zero or negative leftAmount wins over any status.
                if (mData.leftAmount <= 0){
                    mTv_order.setText("奖品已抢完");
                    mLl_order.setBackgroundResource(R.color.gray9);
                }else if ("3".equals(mData.status)||"4".equals(mData.status)||"5".equals(mData.status)) {
                    mTv_order.setText("活动已结束");
                    mLl_order.setBackgroundResource(R.color.gray9);
                } else if ("6".equals(mData.status)) {
                    mTv_order.setText("活动已结束");
                    mLl_order.setBackgroundResource(R.color.gray9);
                } else {
                    mLl_order.setOnClickListener(orderClick);
                    mTv_order.setText("立即抢购");
                    mTv_return_price.setVisibility(View.VISIBLE);
                    mTv_return_price.setText(String.format("返¥%s",mData.returnPrice));
                    mLl_order.setBackgroundResource(R.drawable.shape_next_0dp_bg);
                }
            }
        }
    }

    /**
     * Calls setDefaultViewTop after the base status bar setup.
     */
    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        setDefaultViewTop();
    }

    /**
     * Must run before bindClick and loadData, which use these views.
     */
    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mTv_order = findViewById(R.id.tv_order);
        mLl_serve = findViewById(R.id.ll_serve);
        mIv_back = findViewById(R.id.iv_back);
        mIv_share = findViewById(R.id.iv_share);
        mLl_order = findViewById(R.id.ll_order);
        mTv_return_price = findViewById(R.id.tv_return_price);
        mCountDownView = findViewById(R.id.cdv_time);
    }

    
    /**
     * Starts the binding done by BindTaobaoUtil and places the order from its completion callback.
     */
    private void bindTaobao() {
        BindTaobaoUtil bindTaobaoUtil = new BindTaobaoUtil();
        bindTaobaoUtil.startBindTaobao(new Callback0() {
            @Override
            public void execute() {
                order();
            }
        });
    }

    /**
     * Creates an order for this product; on success it reloads the button, asks OrderUpdateManage
     * to refresh all orders and opens RebateTaskActivity with the id returned in the response
     * data.
     */
    private void order(){
        Api.getInstance().getApiService().order(new OrderRequest(goodsId))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        // Refreshing with true only redraws the button, so the sections already
                        // added stay once.
                        loadData(true);
                        OrderUpdateManage.getInstance().updateAllOrder();
                        Intent intent =new Intent(getApplicationContext(),RebateTaskActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID,goodsId);
                        // The order id comes from the create response, not from mData, which still
                        // holds the details from before the order.
                        intent.putExtra(IuleConstant.ORDER_ID,data.getData());
                        startActivity(intent);
                    }
        
                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
        
                });
    }
    
    /**
     * Order button action for the branches that allow ordering; does nothing until details are
     * loaded.
     */
    private View.OnClickListener orderClick = new View.OnClickListener(){
        public void onClick(View v) {
            if (mData != null){
                // Checks run in order, and each failing check opens one screen and stops: no token
                // opens GuideActivity, no phone opens BindPhoneActivity, no accepted agreement
                // shows the agreement popup.
                if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.token)){
                    startActivity(new Intent(getApplicationContext(), GuideActivity.class));
                }else if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.phone)){
                    startActivity(new Intent(getApplicationContext(), BindPhoneActivity.class));
                }else if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.rebateAgreement)){
                    showRebateAgreementPopup();
                }else {
                    createOrder();
                }
            }
        }
    };
   
    /**
     * The last step of the chain: places the order when the CheckLoginUtil taobao check passes,
     * otherwise binds first and then orders.
     */
    private void createOrder() {
        if (CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.taobao)){
            order();
        }else {
            bindTaobao();
        }
    }
    
    /**
     * Wires share, back and customer service; the order button is wired separately by
     * setButtonView because its action depends on the loaded state.
     */
    private void bindClick() {

        mIv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // ClickUtil.notFastClick drops repeated quick taps so only one share popup
                    // opens.
                    if (ClickUtil.notFastClick()){
                        new ShareUtil().showSharePopup(GoodsRebateDetailsActivity.this,mData);
                    }
            }
        });
        mIv_back.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackPressed();
            }
        });
        mLl_serve.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Without details only the empty string is sent to customer service.
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(GoodsRebateDetailsActivity.this, "");
                    return;
                }
                // Each value is joined to "" so the service screen receives strings, including
                // "null" for a missing field.
                CustomerServiceUtil.toCustomerServiceActivity(GoodsRebateDetailsActivity.this,
                        ""+mData.name,""+mData.floatPrice,""+mData.unitPrice,
                        ""+mData.picUrl,""+mData.platformLink,""+goodsId);
            }
        });
    }
    
    /**
     * Agreement popup that cannot be closed by back or by an outside touch; confirming stores the
     * agreement and continues to createOrder.
     */
    private void showRebateAgreementPopup() {
        AgreementPopup agreementPopup = new AgreementPopup(this,0);
        agreementPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Saved before createOrder so the agreement check passes on later taps.
                SPUtil.get().setRebateAgreement();
                createOrder();
                agreementPopup.dismiss();
            }
        });
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(agreementPopup)
                .show();
    }
    
    /**
     * Back closes the screen except in two cases: a showing ticket popup swallows the press, and a
     * pending reward shows that popup once.
     */
    @Override
    public void onBackPressed() {
        // The popup is set not to close on back, so the press is ignored here while it shows.
        if (ticketPopup != null && ticketPopup.isShow()){
            return;
        }
        // Cleared at once so the popup appears only on the first back press.
        if (showReward){
            showReward = false;
            UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            // The popup shows only while the account is within one day of creation; otherwise the
            // screen closes.
            if (userInfoBean != null && userInfoBean.getCreateTime()*1000L+1000*60*60*24>System.currentTimeMillis()){
                ticketPopup = new TicketPopup(this);
                // The popup receives the deadline as milliseconds: creation time in seconds times
                // 1000 plus 86,400,000.
                ticketPopup.setTime(userInfoBean.getCreateTime()*1000L+1000*60*60*24);
                // Cancelling the popup is the only path it offers to close the screen.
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
        finish();
    }

    /**
     * Stops the countdown when the screen closes, whether by back, the popup cancel or any other
     * finish call.
     */
    @Override
    public void finish() {
        super.finish();
        if(mCountDownView != null) {
            mCountDownView.cancel();
        }
    }

    /**
     * Layout this activity's base class inflates.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_rebate_details;
    }
}
