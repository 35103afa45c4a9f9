/*
 * Shows the outcome of a try-out application as one scrolling list. The goods id, order type and
 * order id come from the launching Intent, then the goods details are fetched. Only when that data
 * arrives is a vlayout DelegateAdapter built, and every later section is appended to it, so
 * sections appear in the order they are added. Order type "0" shows invite sections plus
 * recommendations; "2" shows the order flow, order requirements, a sticky submit section and
 * recommendations, and reports a statistics event. The flow section's click callback pushes its
 * status and order number into the submit adapter, which is kept in a field.
 */
package com.dalvanix.lhm.ui.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.config.RuleConfig;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultFlowAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultHeadAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultInviteAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultInvitesBodyAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultInvitesFootAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultInvitesHeadAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultOrderAskAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultSubmitOrderAdapter;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 申请结果页
 */
public class TryOutApplyResultActivity extends BaseActivity {
    private static final String TAG = "TryOutApplyResultActivi";
    private RecyclerView mRecyclerView;
    private DelegateAdapter mDelegateAdapter;
    private View mLl_toolbar;
    private ImageView mIv_back;
    private TextView mTv_title;
    //商品详情数据
    private GoodsDetailsResponse mData;
    /**
     * Goods id from the Intent; it is sent unchanged to the goods detail request and the submit
     * adapter, and is reported only when non-empty.
     */
    private String mGoodsId;
    /**
     * Holds the Intent's order type extra, not the goods' own type; applyResult compares it with
     * "0" and "2", and the header adapter also receives it.
     */
    private String mGoodsType;
    /**
     * Kept as a field so the later orderInvitePics callback can hand images to the grid; it stays
     * null when inviteFriends never ran.
     */
    private TryOutApplyResultInvitesBodyAdapter mTryOutApplyResultInvitesBodyAdapter;
    private String mOrderId;
    /**
     * Reassigned on every loadMoreGoods call, and the success callback reads the field, so the
     * callback fills whichever adapter was created last.
     */
    private MoreRecommendAdapter mMoreRecommendAdapter;
    //提交订单 配置留给全局
    private TryOutApplyResultSubmitOrderAdapter mTryOutApplyResultSubmitOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of these extras may be null; goodDetail receives mGoodsId as it stands.
        mGoodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        mGoodsType = getIntent().getStringExtra(IuleConstant.ORDER_TYPE);
        mOrderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);
        // findView must run first because bindClick and the later callbacks use the view fields it
        // fills.
        findView();
        bindClick();
        loadData();

    }

    private void loadData() {
        Api.getInstance()
                .getApiService()
                .goodDetail(mGoodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> baseHttpRespData) {
                        // With null data neither initData nor applyResult runs, so no adapter is
                        // ever set on the RecyclerView and only the layout's toolbar shows.
                        mData = baseHttpRespData.getData();
                        if (mData != null) {
                            // initData must come first: it creates mDelegateAdapter, which every
                            // section builder in applyResult appends to, and adds the header as
                            // the first section.
                            initData();
                            applyResult();
                        }

                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        return false;
                    }
                });
    }

    //上报下单页展示数据
    private void dataStatisticsRequest() {
        // content1 and content2 are filled only when their source is non-empty; otherwise they
        // keep whatever the request's constructor leaves.
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(this);
        dataStatisticsRequest.eventId = "goods_order_show";
        if (!TextUtils.isEmpty(mGoodsId)) {
            dataStatisticsRequest.content1 = mGoodsId;
        }
        if (mData != null && !TextUtils.isEmpty(mData.type)) {
            dataStatisticsRequest.content2 = mData.type;

        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }

    //根据申请状态展示页面
    private void applyResult() {
        // Any value other than "0" or "2", including null, leaves the toolbar as laid out and the
        // list holding only the header.
        if ("0".equals(mGoodsType)) {
            mLl_toolbar.setBackgroundResource(R.mipmap.bg_wait);
            mIv_back.setVisibility(View.VISIBLE);
            mTv_title.setText("正在申请，请耐心等待");
            showApplyingPage();

        } else if ("2".equals(mGoodsType)) {
            mLl_toolbar.setBackgroundResource(R.mipmap.bg_done);
            mIv_back.setVisibility(View.VISIBLE);
            mTv_title.setText("申请成功，请前往淘宝下单");
            applySuccess();
            dataStatisticsRequest();
            //申请成功
        }

    }

    //正在申请 页面展示
    private void showApplyingPage() {
        // A positive amount builds the invite grid sized to that amount; zero or a negative amount
        // shows the single direct-invite section instead.
        if (mData.needInviteAmount > 0) {
            inviteFriends();

        } else {
            //无需邀请吧友
            inviteFriend();
        }

        //更多推荐
        FreeTitleAdapter suggestTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
        suggestTitleAdapter.setDefaultBackground(0);
        suggestTitleAdapter.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(suggestTitleAdapter);
        // 推荐商品
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            loadMoreGoods();
        } else {
            loadNoMoreSuggest();
        }
    }

    //没有更多推荐了
    private void loadNoMoreSuggest() {
        // Each call appends a new row at the current end of the list, so when a request fails the
        // row lands after every section added before it.
        NotSuggestAdapter adapter = new NotSuggestAdapter(new LinearLayoutHelper());
        adapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(adapter);
    }


    private void loadMoreGoods() {
        // A two-column staggered grid is added before the request starts. That fixes its slot
        // under the title however late the response comes; on failure it stays empty and the
        // no-suggest row is appended after it.
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2);
        helper.setVGap(DPUtil.dip2px(this, 4));
        helper.setMarginLeft(DPUtil.dip2px(this, 8));
        helper.setMarginRight(DPUtil.dip2px(this, 8));
        mMoreRecommendAdapter = new MoreRecommendAdapter(helper);
        mDelegateAdapter.addAdapter(mMoreRecommendAdapter);
        Api.getInstance()
                .getApiService()
                .recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        loadNoMoreSuggest();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> baseHttpRespDataBaseHttpRespData) {
                        loadNoMoreSuggest();
                    }


                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> baseHttpRespData) {
                        // A null or empty list is treated like a failure: the grid stays empty and
                        // the no-suggest row is shown.
                        if (baseHttpRespData.getData() == null || baseHttpRespData.getData().size() == 0) {
                            loadNoMoreSuggest();
                            return;
                        }
                        mMoreRecommendAdapter.setData(baseHttpRespData.getData());
                        mMoreRecommendAdapter.notifyDataSetChanged();
                    }

                });
    }

    //邀请 XXX 吧友进入 申请
    private void inviteFriends() {
        LinearLayoutHelper linearLayoutHelper2 = new LinearLayoutHelper();
        TryOutApplyResultInvitesHeadAdapter tryOutApplyResultInvitesHeadAdapter
                = new TryOutApplyResultInvitesHeadAdapter(linearLayoutHelper2);
        tryOutApplyResultInvitesHeadAdapter.setData(mData.needInviteAmount);
        mDelegateAdapter.addAdapter(tryOutApplyResultInvitesHeadAdapter);
        // Four columns are the most the invite grid lays out in one row.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
        //宽度 由权重配置
        float[] weight = null;
        //将多出的空间 平均分给左右两边，让列表中的bar资源看上去是居中的
        int paddingLeft = 0;
        int paddingRight = 0;
        // Four or more invites use four equal 25% columns and no padding. Fewer invites get one
        // column per invite, and the unused columns' width is split as padding on both sides. For
        // 2 invites on a 1080 px measured width: the weights are {50, 50}, remain is 2, and the
        // padding is 1080/4*2/2 = 270 px on each side.
        if (mData.needInviteAmount >= 4) {
            weight = new float[]{25f, 25f, 25f, 25f};
        } else {
            // n is never 0 here: showApplyingPage calls this method only when needInviteAmount > 0, so
            // the division cannot be by zero.
            weight = new float[mData.needInviteAmount];
            // Integer division: for 3 invites each weight is 100/3 = 33, so the weights add up to
            // 99 rather than 100.
            Arrays.fill(weight, 100 / mData.needInviteAmount);
            int remain = 4 - mData.needInviteAmount;
            // This uses the RecyclerView's measured width at the moment the method runs; a width
            // of 0 gives no padding.
            paddingLeft = (mRecyclerView.getMeasuredWidth() / 4) * remain / 2;
            paddingRight = paddingLeft;
        }
        gridLayoutHelper.setBgColor(Color.parseColor("#ffffff"));
        gridLayoutHelper.setWeights(weight);
        gridLayoutHelper.setMarginLeft(DPUtil.dip2px(this, 10));
        gridLayoutHelper.setMarginRight(DPUtil.dip2px(this, 10));
        gridLayoutHelper.setPaddingLeft(paddingLeft);
        gridLayoutHelper.setPaddingRight(paddingRight);
        gridLayoutHelper.setVGap(DPUtil.dip2px(this, 10));
        mTryOutApplyResultInvitesBodyAdapter = new TryOutApplyResultInvitesBodyAdapter(gridLayoutHelper, this, mData);
        mTryOutApplyResultInvitesBodyAdapter.setData(mData.needInviteAmount);
        mDelegateAdapter.addAdapter(mTryOutApplyResultInvitesBodyAdapter);
        TryOutApplyResultInvitesFootAdapter tryOutApplyResultInvitesFootAdapter
                = new TryOutApplyResultInvitesFootAdapter(new LinearLayoutHelper(), this, mData);
        mDelegateAdapter.addAdapter(tryOutApplyResultInvitesFootAdapter);
        // Fetched after the grid is added, so the callback can fill the body adapter that now
        // exists.
        orderInvitePics();
    }

    //获取 订单 被邀请者 展示图片
    private void orderInvitePics() {
        // Without an order id no request is made and the grid never receives an image list.
        if (!TextUtils.isEmpty(mOrderId)) {
            Api.getInstance()
                    .getApiService()
                    .orderInvitePics(mOrderId)
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new IuleSubscriber<BaseHttpRespData<List<String>>>() {
                        @Override
                        public void onSuccess(BaseHttpRespData<List<String>> baseHttpRespData) {
                            // The response list is passed straight through; the full grid is then
                            // redrawn.
                            mTryOutApplyResultInvitesBodyAdapter.setImageList(baseHttpRespData.getData());
                            mTryOutApplyResultInvitesBodyAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public boolean onFailed(Throwable throwable) {
                            return false;
                        }
                    });
        }


    }

    //直接 邀请吧友
    private void inviteFriend() {
        // The top margin separates this single invite section from the header above it.
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        linearLayoutHelper.setMarginTop(DPUtil.dip2px(this, 20));
        TryOutApplyResultInviteAdapter tryOutApplyResultInviteAdapter
                = new TryOutApplyResultInviteAdapter(linearLayoutHelper, this, mData);
        mDelegateAdapter.addAdapter(tryOutApplyResultInviteAdapter);

    }

    //申请成功 页面展示
    private void applySuccess() {
        mLl_toolbar.setBackgroundResource(R.mipmap.bg_done);
        //申请流程
        ViewConfigResponse viewConfigResponse = ApiRequestUtil.getInstance().getViewConfigResponse();
        // 没有取到View_config则再请求一次接口
        if (viewConfigResponse == null || viewConfigResponse.value == null ||
                viewConfigResponse.value.orderRegexp == null) {
            ApiRequestUtil.getInstance().loadViewConfig();
        }
        // 下单后回填订单号领取返款
        TryOutApplyResultFlowAdapter adapter = new TryOutApplyResultFlowAdapter(new LinearLayoutHelper());
        adapter.setTitle("下单后回填订单号领取返款");
        adapter.setData(mData);
        // The flow adapter reports whether a valid order number was entered. True copies that
        // number into the submit section; false clears it, so the submit section always mirrors
        // the flow section's latest state.
        adapter.setOnItemClickListener(new OnItemClickListener<Boolean>() {
            @Override
            public Boolean onClick(int position, Boolean status) {
                Log.i(TAG, "onClick: " + status);
                if (status) {
                    // The submit adapter is assigned further down in this same method, before the
                    // list is shown, so it exists by the time the user can click.
                    if (mTryOutApplyResultSubmitOrderAdapter != null) {
                        //可以提交，填入订单号
                        mTryOutApplyResultSubmitOrderAdapter.setStatus(status);
                        mTryOutApplyResultSubmitOrderAdapter.setOrderNumber(adapter.getOrderNUmber());
                        mTryOutApplyResultSubmitOrderAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mTryOutApplyResultSubmitOrderAdapter != null) {
                        //不可提交，清空订单号
                        mTryOutApplyResultSubmitOrderAdapter.setStatus(status);
                        mTryOutApplyResultSubmitOrderAdapter.setOrderNumber("");
                        mTryOutApplyResultSubmitOrderAdapter.notifyDataSetChanged();
                    }
                }
                return null;
            }
        });
        // Added ahead of the requirements and submit sections so the flow appears directly under
        // the header.
        mDelegateAdapter.addAdapter(adapter);
        //下单要求
        FreeTitleAdapter titleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
        titleAdapter.addData("下单要求");
        titleAdapter.setTextStyle(true);
        mDelegateAdapter.addAdapter(titleAdapter);
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        linearLayoutHelper.setBgColor(Color.parseColor("#ffffff"));
        linearLayoutHelper.setDividerHeight(DPUtil.dip2px(this, 12));
        linearLayoutHelper.setPaddingBottom(DPUtil.dip2px(this, 26));
        TryOutApplyResultOrderAskAdapter tryOutApplyResultOrderAskAdapter
                = new TryOutApplyResultOrderAskAdapter(linearLayoutHelper);
        // Rules come from a config held by ApiRequestUtil; if any link in the chain is null, the
        // requirements adapter is still added but gets no data.
        RuleConfig mRuleConfig = ApiRequestUtil.getInstance().mRuleConfig;
        if (mRuleConfig != null && mRuleConfig.value != null && mRuleConfig.value.orderAsk != null) {
            tryOutApplyResultOrderAskAdapter.setData((mRuleConfig.value.orderAsk));
        }
        mDelegateAdapter.addAdapter(tryOutApplyResultOrderAskAdapter);

        //提交订单
        StickyLayoutHelper stickyLayoutHelperSubmit = new StickyLayoutHelper(false);
        stickyLayoutHelperSubmit.setMarginTop(DPUtil.dip2px(this, 20));
        mTryOutApplyResultSubmitOrderAdapter = new TryOutApplyResultSubmitOrderAdapter(stickyLayoutHelperSubmit);
        mTryOutApplyResultSubmitOrderAdapter.setData(mData);
        mTryOutApplyResultSubmitOrderAdapter.setGoodsId(mGoodsId);
        // mData is non-null here because applyResult only runs after loadData's null check.
        if (mData != null) {
            mTryOutApplyResultSubmitOrderAdapter.setGoodsType(mData.type);
        }
        mDelegateAdapter.addAdapter(mTryOutApplyResultSubmitOrderAdapter);
        //更多推荐
        FreeTitleAdapter suggestTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
        suggestTitleAdapter.setDefaultBackground(0);
        suggestTitleAdapter.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(suggestTitleAdapter);
        // Unlike the applying page, the success page requests recommendations whether or not a
        // token is stored.
        loadMoreGoods();


    }

    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mLl_toolbar = findViewById(R.id.ll_toolbar);
        mIv_back = findViewById(R.id.iv_back);
        mTv_title = findViewById(R.id.tv_title);
    }

    private void bindClick() {
        // The back icon only closes this screen; it does not return a result.
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Layout resource holding the recyclerView, ll_toolbar, iv_back and tv_title views that
        // findView looks up.
        return R.layout.activity_try_out_apply_result;
    }

    private void initData() {
        // A new layout manager and DelegateAdapter are created on each call, which drops any
        // sections added earlier.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        TryOutApplyResultHeadAdapter tryOutApplyResultHeadAdapter
                = new TryOutApplyResultHeadAdapter(new LinearLayoutHelper());
        tryOutApplyResultHeadAdapter.setData(mData);
        tryOutApplyResultHeadAdapter.setType(mGoodsType);
        mDelegateAdapter.addAdapter(tryOutApplyResultHeadAdapter);
        // The adapter is attached after the header is added; later sections are appended to the
        // same adapter.
        mRecyclerView.setAdapter(mDelegateAdapter);
    }
}
