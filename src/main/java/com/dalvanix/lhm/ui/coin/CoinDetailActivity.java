/*
 * Shows the user's coin records as a paged list with pull-to-refresh and load-more. initView binds
 * the views and calls initData, which sends the first request; every later request comes from the
 * refresh or load-more listeners. getCoinRecordsList sends pageRequest's limit and offset. Its
 * success callback stores the page in mList and passes it to initCoinRecordsList, which builds a
 * new adapter when offset is 0 and appends to the existing adapter otherwise. pageRequest.offset
 * is shared state: the listeners set it before each request, and the callbacks read it to choose
 * between first-page and next-page handling.
 */
package com.dalvanix.lhm.ui.coin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.CoinDetailResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币明细
 */

public class CoinDetailActivity extends BaseBackActivity  {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Holds the limit and offset for the next request; offset 0 marks a first load or a refresh,
     * and any other value marks a load-more.
     */
    private PageRequest pageRequest;
    /**
     * Holds only the latest page from the server, not the whole list; on a first page it also
     * becomes the adapter's backing list.
     */
    private List<CoinDetailResponse> mList = new ArrayList<>();
    /**
     * Null until a first page succeeds with data; while it is null, load-more falls back to offset
     * 0.
     */
    private BaseQuickAdapter<CoinDetailResponse, BaseViewHolder> mAdapter;
    /**
     * Empty-state image that is shown in place of the refresh layout.
     */
    private ImageView coinRecordsImageView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_coin_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Views are bound and the layout manager is set before initData, because the request callbacks
     * use mSmartRefreshLayout and mRecyclerView.
     */
    private void initView() {
        initToolBar("金币记录");
        mRecyclerView = findViewById(R.id.rv_coin_detail);
        mSmartRefreshLayout = findViewById(R.id.refresh_coin_detail);
        coinRecordsImageView = findViewById(R.id.iv_not_coinrecords);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        initData();
        initListener();
    }

    private void initData() {
        pageRequest = new PageRequest();
        getCoinRecordsList();
    }

    /**
     * Fetches one page at pageRequest's current limit and offset. The callbacks read offset again
     * when the response arrives, so its value at that moment decides whether the refresh header or
     * the load-more footer is ended.
     */
    private void getCoinRecordsList() {
        Api.getInstance().getApiService()
                .coinRecordsRequest(1, pageRequest.limit, pageRequest.offset)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<CoinDetailResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<CoinDetailResponse>> respData) {
                        // Null data hides the list and shows the empty image at any offset. An
                        // empty first page does the same, but only after the adapter has been set
                        // up.
                        if (respData.getData() != null) {
                            mList = respData.getData();
                            // RecyclerView适配器
                            initCoinRecordsList();
                            // Offset 0 means this response answers the initial load or a
                            // pull-to-refresh.
                            if (pageRequest.offset == 0) {
                                mSmartRefreshLayout.finishRefresh();
                                // 当第一页加载没数据时，显示无数据的背景
                                if (mList.size() == 0) {
                                    mSmartRefreshLayout.setVisibility(View.GONE);
                                    coinRecordsImageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mSmartRefreshLayout.finishLoadMore();
                            }
                        } else {
                            mSmartRefreshLayout.setVisibility(View.GONE);
                            coinRecordsImageView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<CoinDetailResponse>>> data) {
                        // An error on the first page hides the whole list and shows the empty
                        // image. An error during load-more only ends the footer.
                        if (pageRequest.offset != 0) {
                            mSmartRefreshLayout.finishLoadMore(false);
                            return;
                        }
                        mSmartRefreshLayout.setVisibility(View.GONE);
                        coinRecordsImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        if (pageRequest.offset != 0) {
                            mSmartRefreshLayout.finishLoadMore(false);
                            return false;
                        }
                        mSmartRefreshLayout.setVisibility(View.GONE);
                        coinRecordsImageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
    }

    /**
     * Turns the page in mList into list rows. A short page, for example 7 rows with a limit of 10,
     * tells the refresh layout there is nothing more to load; a full page leaves load-more
     * available.
     */
    private void initCoinRecordsList() {
        if (mList.size() < pageRequest.limit) {
            mSmartRefreshLayout.setNoMoreData(true);
        }
        // A first page replaces the adapter, so a refresh drops rows from earlier pages instead of
        // appending to them.
        if (pageRequest.offset == 0) {
            mAdapter = new BaseQuickAdapter<CoinDetailResponse, BaseViewHolder>(R.layout.item_cash_detail, mList) {
                @Override
                protected void convert(BaseViewHolder helper, CoinDetailResponse item) {
                    helper.setBackgroundResource(R.id.frame_item_coinDetail,
                            item.getType() == 1 ? R.drawable.shape_blue_corners12 : R.drawable.iule_white12_bg);
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        helper.setText(R.id.tv_title_item_coinDetail, item.getTitle());
                        helper.setTextColor(R.id.tv_title_item_coinDetail,
                                item.getType() == 1 ? Color.parseColor("#FFFFFF") : Color.parseColor("#333333"));
                    } else {
                        helper.setText(R.id.tv_title_item_coinDetail, "");
                    }
                    if (!TextUtils.isEmpty(item.getCreateTime())) {
                        helper.setText(R.id.tv_time_coinDetail, item.getCreateTime());
                        helper.setTextColor(R.id.tv_time_coinDetail,
                                item.getType() == 1 ? Color.parseColor("#9AC5FF") : Color.parseColor("#AAAAAA"));
                    } else {
                        helper.setText(R.id.tv_time_coinDetail, "");
                    }
                    helper.setImageResource(R.id.iv_item_coinDetail,
                            item.getType() == 0 ? R.mipmap.me_coin_pic : R.mipmap.me_wallet_pic);
                    helper.setText(R.id.tv_type_item_coinDetail,
                            item.getType() == 0 ? "金币账户" : "金币账户  >  微信账户");
                    helper.setTextColor(R.id.tv_type_item_coinDetail,
                            item.getType() == 1 ? Color.parseColor("#9AC5FF") : Color.parseColor("#AAAAAA"));
                    // Hidden first so that a recycled row that last showed a type 2 record does
                    // not keep the account label visible.
                    helper.setVisible(R.id.tv_account_item_coinDetail, false);
                    if (item.getType() == 0) {
                        helper.setText(R.id.tv_coin_item_coinDetail, "+" + item.getuCoin());
                        helper.setTextColor(R.id.tv_coin_item_coinDetail, Color.parseColor("#FFA22E"));
                    } else if (item.getType() == 1) {
                        helper.setText(R.id.tv_coin_item_coinDetail, "-" + item.getuCoin());
                        helper.setTextColor(R.id.tv_coin_item_coinDetail, Color.parseColor("#FFFFFF"));
                    } else if (item.getType() == 2) {
                        helper.setText(R.id.tv_coin_item_coinDetail, "-" + item.getuCoin());
                        helper.setTextColor(R.id.tv_coin_item_coinDetail, Color.parseColor("#1AC876"));
                        helper.setVisible(R.id.tv_account_item_coinDetail, true);
                    }
                }

            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // 更新数据
            for (CoinDetailResponse response : mList) {
                mAdapter.addData(response);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initListener() {
        // Load-more requests rows starting right after those already shown; with 20 rows in the
        // adapter, the next offset is 20.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (mAdapter != null) {
                    pageRequest.offset = mAdapter.getItemCount();
                } else {
                    pageRequest.offset = 0;
                }
                getCoinRecordsList();
            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from the first page and turns load-more back on.
                pageRequest.offset = 0;
                mSmartRefreshLayout.setEnableLoadMore(true);
                getCoinRecordsList();
            }
        });
    }
}
