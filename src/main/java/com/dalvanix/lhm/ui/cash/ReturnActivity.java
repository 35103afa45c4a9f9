/*
 * Shows a cash-back detail list with pull-to-refresh and load-more. The list holds a single
 * default-constructed CashBalanceResponse added four times. The adapter's convert binds nothing,
 * so each of the four rows shows item_cash_detail exactly as inflated. Refresh and load-more send
 * no request. Each one posts a delayed task that reports success two seconds later, which ends the
 * spinner.
 */
package com.dalvanix.lhm.ui.cash;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.response.CashBalanceResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * description : 返现明细
 */
public class ReturnActivity extends BaseBackActivity {


    private ArrayList<CashBalanceResponse> mList = new ArrayList<CashBalanceResponse>();
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private BaseQuickAdapter<CashBalanceResponse, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_return;
    }

    private void initView() {
        // The title extra is optional. When it is missing or empty, initToolBar is not called
        // here.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            initToolBar(title);
        }
        mRecyclerView = findViewById(R.id.rv_return);
        mSmartRefreshLayout = findViewById(R.id.refresh_return);
        // The layout manager is set before initData attaches the adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initData();
        initListener();
    }

    private void initData() {
        CashBalanceResponse cashBalanceResponse = new CashBalanceResponse();
        // The same object is added four times, so the list has four entries that are all one
        // instance.
        mList.add(cashBalanceResponse);
        mList.add(cashBalanceResponse);
        mList.add(cashBalanceResponse);
        mList.add(cashBalanceResponse);

        mAdapter = new BaseQuickAdapter<CashBalanceResponse, BaseViewHolder>(R.layout.item_cash_detail, mList) {
            @Override
            protected void convert(BaseViewHolder helper, CashBalanceResponse item) {

            }
        };

        mRecyclerView.setAdapter(mAdapter);
    }


    private void initListener() {
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {

                // new Handler() binds to the looper of the thread that calls onLoadMore. After
                // 2000 ms it marks the load as finished and successful without adding any rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.finishLoadMore(true);
                    }
                }, 2000);


            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This ends the refresh after 2000 ms and reports success. mList and the
                        // adapter stay untouched.
                        mSmartRefreshLayout.finishRefresh(true);
                    }
                }, 2000);

            }
        });
    }
}
