/*
 * Shows the user's notification messages as a paged list with pull-to-refresh, and marks messages
 * read one at a time or all at once. onCreate builds the views, then initData wires the scroll and
 * refresh listeners and loads the first page. getMessage fetches the page at pageRequest.offset,
 * and initMessageList either builds a fresh adapter for offset 0 or appends the page to the
 * existing adapter. The scroll listener, the refresh listener and the response handler share
 * pageRequest, canLoadMore and mAdapter, so the offset set before a request is also the value its
 * response is checked against. Read requests set the status of the affected beans in place and
 * redraw only those rows.
 */
package com.dalvanix.lhm.ui.message;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.subscriber.IuleNmsSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.MessageInfoResponse;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;
import com.dalvanix.lhm.util.action.ActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息通知
 */
public class MessageActivity extends BaseBackActivity {
    private RecyclerView mRecyclerView; //列表
    private SwipeRefreshLayout mSwipeRefreshLayout; //下拉刷新
    /**
     * Holds only the page from the latest response, because each success replaces it rather than
     * extending it; the rows already shown are kept in the adapter.
     */
    private List<MessageInfoResponse.MsgsBean> mList = new ArrayList<>();
    private ImageView noneImageView; //空数据布局
    private LinearLayoutManager mLinearLayoutManager;
    private PageRequest pageRequest;
    /**
     * Set to true while binding any row with status 2 and cleared after a successful batch read,
     * so only rows that have been bound count as unread here.
     */
    private boolean canAllRead = false; //是否能全部已读
    /**
     * Cleared when a fetch starts so that scrolling cannot start a second one, and set again from
     * the size of the returned page.
     */
    private boolean canLoadMore = true;
    /**
     * Index of the last visible row, updated on every scroll so the idle check can tell whether
     * the bottom has been reached.
     */
    private int lastVisibleItem = 0;
    private List<String> readList; //已读ID集合
    private BaseQuickAdapter<MessageInfoResponse.MsgsBean, BaseViewHolder> mAdapter;
    /**
     * The tapped unread bean and its adapter position; the read callbacks update exactly this bean
     * and redraw only this row.
     */
    private MessageInfoResponse.MsgsBean chooseMsgBean;
    private int choosePosition = 0;
    /**
     * Request body, rebuilt for each read request.
     */
    private Map<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("消息通知", "全部已读");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand toolbar button sends batch operation 3 only while some bound row
                // is unread.
                if (canAllRead) {
                    //如果有未读消息
                    doReadRequest(3, null);
                }
            }
        });

        mRecyclerView = findViewById(R.id.rv_message);
        mSwipeRefreshLayout = findViewById(R.id.srl_message);
        noneImageView = findViewById(R.id.iv_none_message);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout = new SwipeRefresLayoutConfig(mSwipeRefreshLayout).get();

        initData();
    }

    private void initData() {
        pageRequest = new PageRequest();
        initListener();
        getMessage();
    }

    private void initListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No page is requested during a pull-to-refresh, or before the first response has
                // created the adapter.
                if (mSwipeRefreshLayout.isRefreshing()) return;
                if (mAdapter == null) return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem == mAdapter.getItemCount() - 1
                        && canLoadMore) {
                    // The next page starts after the rows already shown: with a limit of 20 and 20
                    // rows, stopping with row index 19 visible requests offset 20.
                    pageRequest.offset = mAdapter.getItemCount();
                    getMessage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取可视界面最后一条数据的位置
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page, and the response for offset 0 replaces
                // the whole adapter.
                pageRequest.offset = 0;
                getMessage();
            }
        });

    }

    /**
     * 获取消息列表
     */
    private void getMessage() {
        canLoadMore = false;

        // Remembers the offset this request was made for, so the response can be matched to the
        // current offset.
        final int requestOffset = pageRequest.offset;
        Api.getInstance().getApiService().messageRequest(pageRequest.limit, pageRequest.offset)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData<MessageInfoResponse>>() {
                    @Override
                    public void onSuccess(NmsBaseHttpRespData<MessageInfoResponse> data) {
                        // Drops a response whose offset no longer matches, such as an offset-20
                        // load still in flight when a refresh resets the offset to 0, so old rows
                        // are not appended to the new list.
                        if (requestOffset != pageRequest.offset) {
                            return;
                        }
                        // Only the initial load and a refresh use offset 0, so only then is the
                        // spinner stopped.
                        if (pageRequest.offset == 0) mSwipeRefreshLayout.setRefreshing(false);
                        // Starts empty so that a missing body or message list counts as a page of
                        // zero rows below.
                        mList = new ArrayList<>(); // 初始化


                        if (null != data && null != data.getData()) {
                            MessageInfoResponse messageInfoResponse = data.getData();
                            if (null != messageInfoResponse.getMsgs()) {
                                mList = messageInfoResponse.getMsgs();
                                initMessageList();
                            }
                        }
                        // A short page means there is nothing more: with a limit of 20, receiving
                        // 12 rows stops paging, while exactly 20 allows another request.
                        canLoadMore = mList.size() >= pageRequest.limit;

                        // The placeholder replaces the list only when the first page is empty; an
                        // empty later page leaves the existing rows visible.
                        if (pageRequest.offset == 0 && mList.size() == 0) {
                            //noneImageView显示，mSwipeRefreshLayout隐藏
                            noneImageView.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                        } else {
                            //noneImageView隐藏，显示mSwipeRefreshLayout
                            noneImageView.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<NmsBaseHttpRespData<MessageInfoResponse>> data) {
                        if (pageRequest.offset == 0) mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 消息批量已读请求 全部已读、未读改已读
     */
    private void doReadRequest(int operate, List<String> list) {
        // Operation 3 marks every message read; ids are added only when a non-empty list is
        // passed.
        map = new HashMap<>();
        map.put("operate", operate);
        if (null != list && list.size() > 0) {
            map.put("ids", list);
        }
        Api.getInstance().getApiService().messagesBatchRequest(map)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData>() {
                    @Override
                    public void onSuccess(NmsBaseHttpRespData data) {
                        canAllRead = false;
                        // On success the local beans are set to status 1 instead of reloading:
                        // operation 3 updates every row in the adapter, and operation 1 updates
                        // only the tapped one.
                        if (operate == 3) {
                            for (MessageInfoResponse.MsgsBean bean : mAdapter.getData()) {
                                bean.setStatus(1);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else if (operate == 1) {
                            if (null != chooseMsgBean) {
                                chooseMsgBean.setStatus(1);
                                mAdapter.notifyItemChanged(choosePosition);
                            }
                        }
                        showToast("全部已读成功");
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 消息单条已读 将未读改已读
     */
    private void doReadMessage() {
        // Sends status 1 for the id of chooseMsgBean, which the row click sets before calling this
        // method.
        map = new HashMap<>();
        map.put("status", 1);
        Api.getInstance().getApiService()
                .messagesReadRequest(chooseMsgBean.getId(), map)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData>() {
                    @Override
                    public void onSuccess(NmsBaseHttpRespData data) {
                        if (null != chooseMsgBean) {
                            chooseMsgBean.setStatus(1);
                            mAdapter.notifyItemChanged(choosePosition);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void initMessageList() {
        // Offset 0 builds a new adapter over the first page and discards any earlier rows; later
        // pages are appended to the existing adapter.
        if (pageRequest.offset == 0) {
            mAdapter = new BaseQuickAdapter<MessageInfoResponse.MsgsBean, BaseViewHolder>
                    (R.layout.item_message, mList) {
                @Override
                protected void convert(BaseViewHolder helper, MessageInfoResponse.MsgsBean msgsBean) {
                    if (!TextUtils.isEmpty(msgsBean.getContent())) {
                        // The content is rendered as HTML markup.
                        helper.setText(R.id.tv_content_item_message, Html.fromHtml(msgsBean.getContent()));
                    }

                    // Status 1 shows the read icon and hides the unread marker; any other status
                    // shows the unread icon and the marker.
                    helper.setImageResource(R.id.iv_item_message, msgsBean.getStatus() == 1 ? R.mipmap.message_read_pic : R.mipmap.message_unread_pic);
                    helper.setVisible(R.id.view_item_message, msgsBean.getStatus() == 1 ? false : true);

                    if (msgsBean.getStatus() == 2)
                        canAllRead = true;

                    if (!TextUtils.isEmpty(msgsBean.getTitle())) {
                        helper.setText(R.id.tv_title_item_message, msgsBean.getTitle());
                    }

                    if (!TextUtils.isEmpty(DateUtil.getDataFromSecondToMm(msgsBean.getCreateTime()))) {
                        helper.setText(R.id.tv_time_item_message, DateUtil.getDataFromSecondToMm(msgsBean.getCreateTime() * 1000L));
                    }

                    helper.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // Only unread messages (status 2) send a read request, while the
                            // action in the message meta runs on every tap, whether the message is
                            // read or not.
                            if (msgsBean.getStatus() == 2) {
                                //2是待阅读，1是已读
                                readList = new ArrayList<>();
                                readList.add(msgsBean.getId());
                                chooseMsgBean = msgsBean;
                                // The position is stored so that the read callback can redraw just
                                // this row.
                                choosePosition = mAdapter.getItemPosition(msgsBean);
                                doReadMessage();//单条已读
                            }
                            if (null != msgsBean.getMeta() && !TextUtils.isEmpty(msgsBean.getMeta().getAction())) {
                                new ActionUtil().doAction(msgsBean.getMeta().getAction());
                            }
                        }
                    });
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            for (MessageInfoResponse.MsgsBean bean : mList) {
                // Each bean of the new page is appended to the rows already in the adapter.
                mAdapter.addData(bean);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }
}
