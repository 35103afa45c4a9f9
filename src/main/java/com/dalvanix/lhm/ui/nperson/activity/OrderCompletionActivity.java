/*
 * Builds the order-completion screen as one RecyclerView whose sections are stacked by a single
 * DelegateAdapter. onCreate reads the return price, goods id and order type from the launching
 * Intent. findView must run before initData, because initData attaches the layout manager and
 * adapter to mRecyclerView. initData adds the result block, the optional rebate-explanation
 * section and the "more suggestions" title, and it sends a statistics event. loadMoreGoods then
 * fetches recommended goods asynchronously, and the grid and footer built from them are appended
 * to the same DelegateAdapter after the sections from initData.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.config.RuleConfig;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.OrdeQeuireTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.OrdeRequireAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.OrderCompletionResult;
import com.dalvanix.lhm.util.ApiRequestUtil;

import java.util.List;

/**
 * 订单填写完成页面
 */
public class OrderCompletionActivity extends BaseBackActivity {

    /**
     * Holds every section of the page; it is assigned in findView and must be non-null before
     * initData runs.
     */
    private RecyclerView mRecyclerView;
    /**
     * Shared section container created in initData and appended to later by loadMoreAdapter, so
     * initData has to run before the network result arrives.
     */
    private DelegateAdapter mDelegateAdapter;
    /**
     * Passed unchanged to the result section; it is null if the Intent lacks the extra.
     */
    private String mReturn_price;
    private String goodsId;
    private String goodsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar("订单填写完成");
        // These extras are read before initData because both the result section and the statistics
        // event use them.
        mReturn_price = getIntent().getStringExtra(IuleConstant.RETURN_PRICE);
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        goodsType = getIntent().getStringExtra(IuleConstant.ORDER_TYPE);
        findView();
        initData();
        bindClick();
        loadMoreGoods();
    }

    /**
     * 加载更多推荐商品
     */
    private void loadMoreGoods() {
        // On success the list goes to loadMoreAdapter; onFailed returns false and adds no
        // sections, leaving any other handling to IuleSubscriber.
        Api.getInstance().getApiService().recommendGoods().compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {
                        loadMoreAdapter(data.getData());
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 加载更多推荐的适配器
     */
    private void loadMoreAdapter(List<GoodsResponse> data) {
        // Two-column staggered grid with a 4dp vertical gap and 8dp side margins, converted to
        // pixels for the screen density (for example, 8dp becomes 16px at density 2).
        StaggeredGridLayoutHelper staggeredGridLayoutHelper=new StaggeredGridLayoutHelper(2);
        int mPadding = DPUtil.dip2px(this,4);
        int margpading = DPUtil.dip2px(this,8);
        staggeredGridLayoutHelper.setVGap(mPadding);
        staggeredGridLayoutHelper.setMarginLeft(margpading);
        staggeredGridLayoutHelper.setMarginRight(margpading);
         // 帮助类
        MoreRecommendAdapter adapter = new MoreRecommendAdapter(staggeredGridLayoutHelper);
        adapter.setData(data);
        //添加至适配器代理
        mDelegateAdapter.addAdapter(adapter);

        //没有更多
        LinearLayoutHelper noMoreLayoutHelper = new LinearLayoutHelper();
        // The footer is added after the grid so it sits at the very end, and it is added even when
        // the recommendation list is empty.
        NoMoreAdapter mNoMoreAdapter = new NoMoreAdapter(noMoreLayoutHelper);
        mDelegateAdapter.addAdapter(mNoMoreAdapter);
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        setDefaultViewTop();
    }

    private void initData() {
        // The same VirtualLayoutManager instance goes to both the DelegateAdapter and the
        // RecyclerView, so the helpers of every added section are laid out by it.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutHelper resultLayoutHelper = new LinearLayoutHelper();
        OrderCompletionResult mOrderCompletionResult = new OrderCompletionResult(resultLayoutHelper, this);
        mOrderCompletionResult.setData(mReturn_price);
        mDelegateAdapter.addAdapter(mOrderCompletionResult);
        // Fired once per onCreate, after the extras are read.
        dataStatisticsRequest();
        RuleConfig ruleConfig = ApiRequestUtil.getInstance().mRuleConfig;
        // The rebate section appears only when ApiRequestUtil already holds a rule config with a
        // value; otherwise the result block is followed directly by the suggestions title.
        if (ruleConfig!=null&&ruleConfig.value!=null) {
            //返利规则 title
            LinearLayoutHelper mFreeTitle = new LinearLayoutHelper();
            OrdeQeuireTitleAdapter freeTitleAdapter = new OrdeQeuireTitleAdapter(mFreeTitle, false);
            freeTitleAdapter.addData("返利说明");
            mDelegateAdapter.addAdapter(freeTitleAdapter);

            LinearLayoutHelper mOrdeRequirtHelper = new LinearLayoutHelper();
            // Uses 12dp dividers between rule items and 12dp bottom padding on a white background.
            mOrdeRequirtHelper.setDividerHeight(DPUtil.dip2px(this,12));
            mOrdeRequirtHelper.setBgColor(Color.parseColor("#ffffff"));
            int padding = DPUtil.dip2px(this, 12);
            mOrdeRequirtHelper.setPaddingBottom(padding);
            OrdeRequireAdapter ordeRequireAdapter = new OrdeRequireAdapter(mOrdeRequirtHelper);
            ordeRequireAdapter.setData(ruleConfig.value.rebateExplain);
            mDelegateAdapter.addAdapter(ordeRequireAdapter);
        }

        //添加为了更多体验adapter
        LinearLayoutHelper mFreeMoreName = new LinearLayoutHelper();
        FreeTitleAdapter freeMoreAdapter = new FreeTitleAdapter(mFreeMoreName);
        freeMoreAdapter.setDefaultBackground(0);
        freeMoreAdapter.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(freeMoreAdapter);


        //设置adapter
        this.mRecyclerView.setAdapter(mDelegateAdapter);
    }

    /**
     * 数据统计
     */
    private void dataStatisticsRequest() {
        // Sends the event "goods_result_show"; content1 and content2 are filled only when the
        // goods id and type are non-empty, and otherwise keep whatever DataStatisticsRequest sets.
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(this);
        dataStatisticsRequest.eventId="goods_result_show";
        if (!TextUtils.isEmpty(goodsId)) {
            dataStatisticsRequest.content1 = goodsId;
        }
        if (!TextUtils.isEmpty(goodsType)) {
            dataStatisticsRequest.content2 =goodsType;
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }

    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Empty; this screen binds no click handlers.
     */
    private void bindClick() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_completion;
    }
}
