/*
 * Lists the current user's invited friends in pages fetched through invitesRequest. A vlayout
 * DelegateAdapter holds the friend rows and, once the end is reached, a NoMoreAdapter footer.
 * pageRequest.offset is the shared paging cursor: a refresh resets it to zero, reaching the last
 * row while idle advances it, and a failed later page rolls it back. getMyFriends requests the
 * current offset and routes the result through updateAdapter or clearAdapter, which switch between
 * the empty-state image, the list and the footer.
 */
package com.dalvanix.lhm.ui.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.MyFriendResponse;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.me.adapter.MyFriendAdapter;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;

import java.util.List;

/**
 * 我的好友
 */
public class MyFriendsActivity extends BaseBackActivity {

    private RecyclerView mRecyclerView;
    private TextView backTextView;
    private ImageView noFriendsImageView;
    private SwipeRefreshLayout mRefresh;
    private MyFriendAdapter adapter;

    private PageRequest pageRequest;


    private VirtualLayoutManager layoutManager;

    /**
     * Updated on every scroll from the layout manager and compared with the last friend row when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;

    private DelegateAdapter mDelegateAdapter;

    /**
     * Cleared when the footer is added and set again by a refresh; while it is false, reaching the
     * bottom sends no request.
     */
    private boolean canLoadMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_friends;
    }

    private void initView() {
        // Created first because getMyFriends and the listeners all read its offset and limit.
        pageRequest = new PageRequest();

        mRecyclerView = findViewById(R.id.rv_my_friends);
        noFriendsImageView = findViewById(R.id.iv_no_friends);
        backTextView = findViewById(R.id.tv_back);
        mRefresh = findViewById(R.id.srl_my_friends);

        // The found view is replaced by the object SwipeRefresLayoutConfig returns, and the
        // refresh listener is attached to that object.
        mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();

        layoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mDelegateAdapter = new ParentDelegateAdapter(layoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);

        adapter = new MyFriendAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(adapter);

        initClickListener();

        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            backTextView.setText(String.format("我的好友(%s)", userInfoBean.getInvitees()));
        }
        // Falls back to a count of zero when no user info is cached.
        backTextView.setText(userInfoBean != null ? String.format("我的好友(%s)", userInfoBean.getInvitees()) : "我的好友(0)");
        getMyFriends();
    }

    private void getMyFriends() {
        // Captured at send time so a late reply can be matched against the cursor.
        final int requestOffset = pageRequest.offset;
        Api.getInstance().getApiService().invitesRequest(pageRequest.offset, pageRequest.limit)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<MyFriendResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<MyFriendResponse>> t) {
                        // Drops a reply whose page is no longer current. Example: a refresh resets
                        // the offset from 20 to 0 while the request for offset 20 is still in
                        // flight. Its reply carries requestOffset 20, does not match, and so
                        // cannot append to the refreshed list.
                        if (requestOffset != pageRequest.offset) {
                            return;
                        }
                        if (mRefresh != null) {
                            mRefresh.setRefreshing(false);
                        }
                        // A null body or null data is handled like an empty page.
                        if (t == null || t.getData() == null) {
                            updateAdapter(null);
                            return;
                        }
                        updateAdapter(t.getData());
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<MyFriendResponse>>> errorResponse) {
                        // If the first page fails, the empty state is shown. If a later page
                        // fails, the rows already shown are kept and the offset goes back.
                        if (pageRequest.offset == 0) {
                            clearAdapter();
                        } else {
                            pageRequest.offset = pageRequest.offset - pageRequest.limit;
                        }
                        if (mRefresh != null) {
                            mRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        // Same handling as onError, for failures reported as a Throwable.
                        if (pageRequest.offset == 0) {
                            clearAdapter();
                        } else {
                            pageRequest.offset = pageRequest.offset - pageRequest.limit;
                        }
                        if (mRefresh != null) {
                            mRefresh.setRefreshing(false);
                        }
                        return false;
                    }
                });
    }

    /**
     * Removes the rows and any footer and shows the empty-state image; used when the first page is
     * empty or fails.
     */
    private void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (noMoreAdapter != null) {
            mDelegateAdapter.removeAdapter(noMoreAdapter);
            noMoreAdapter = null;
        }
        noFriendsImageView.setVisibility(View.VISIBLE);
    }

    private void updateAdapter(List<MyFriendResponse> list) {
        // An empty page at offset 0 means there are no friends. At a later offset it marks the
        // end, but the footer is added only when limit is at least 20. With a smaller limit
        // nothing changes and canLoadMore stays true.
        if (list == null || list.size() == 0) {
            if (pageRequest.offset == 0) {
                clearAdapter();
            } else if (pageRequest.limit >= 20) {
                // At most one footer exists, so a repeated empty page returns early.
                if (noMoreAdapter != null) {
                    return;
                }
                noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
                noMoreAdapter.setBackground(true);
                mDelegateAdapter.addAdapter(noMoreAdapter);
                canLoadMore = false;
            }
            return;
        }

        // Any non-empty page hides the empty-state image.
        noFriendsImageView.setVisibility(View.GONE);

        // For the first page, the footer is removed and the rows are replaced rather
        // than appended.
        if (pageRequest.offset == 0) {
            if (noMoreAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }

            if (adapter != null) {
                adapter.setData(list);
            }
        } else {
            if (adapter != null) {
                adapter.addData(list);
            }
        }

        adapter.notifyDataSetChanged();

        // A short page also ends the list. Example: with limit 20, a page of 7 rows adds the
        // footer and stops further loading. A full page of 20 leaves canLoadMore true, so the next
        // scroll asks for offset + 20.
        if (list.size() < pageRequest.limit) {
            if(pageRequest.limit >= 20){
                if (noMoreAdapter != null) {
                    return;
                }
                noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
                noMoreAdapter.setBackground(true);
                mDelegateAdapter.addAdapter(noMoreAdapter);
                canLoadMore = false;
            }
        }

    }

    private void initClickListener() {
        backTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageRequest.offset = 0;
                canLoadMore = true;
                getMyFriends();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging is skipped while a refresh is loading page 0, so the offset is not
                // advanced underneath it.
                if (mRefresh.isRefreshing()) {
                    return;
                }

                if (adapter == null) {
                    return;
                }

                // Loading starts only when scrolling has stopped on the last friend row (position
                // 19 with 20 rows) and more pages are allowed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == adapter.getItemCount() - 1 && canLoadMore) {
                    // The offset advances by limit: with limit 20, 0, then 20, then 40.
                    pageRequest.offset = pageRequest.offset + pageRequest.limit;
                    getMyFriends();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded here because onScrollStateChanged receives no position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Null while no footer is shown; clearAdapter and a first-page update remove the footer and
     * reset this to null.
     */
    private NoMoreAdapter noMoreAdapter;
}
