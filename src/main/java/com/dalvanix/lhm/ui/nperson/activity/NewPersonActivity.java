/*
 * Shows a paged list of goods below a header of notices, in one RecyclerView built from stacked
 * delegate adapters, and decides where the back action leads. Setup builds the views and wires the
 * listeners, then fires the first goods page, the notices request and the reward-status check;
 * permissions are asked after that. Paging state is shared in mNewGoodsRequest.offset, canLoadMore
 * and isLoadingMore: pull-to-refresh sets the offset to zero, and idling on the last row sets it
 * to the number of goods loaded. Each goods response keeps the offset it was sent with and is
 * dropped once the shared offset has moved on, so a stale page cannot overwrite a newer one. Back
 * goes straight home, or first asks through a popup while showExitPopup is set.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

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
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NewPersonGoodsAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NewPersonHeadAdapter;
import com.dalvanix.lhm.ui.popup.NewPersonExitPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

public class NewPersonActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;
    private DelegateAdapter mDelegateAdapter;
    private PageRequest mNewGoodsRequest;
    private NewPersonExitPopup newPersonExitPopup;
    /**
     * Starts false and stays false when no user info is stored, so back then goes home without the
     * popup.
     */
    private boolean showExitPopup = false;
    private VirtualLayoutManager mLayoutManager;
    /**
     * canLoadMore turns false once the "no more" footer is shown; isLoadingMore blocks a second
     * scroll-triggered request while one is in flight. Both reset on a load at offset 0.
     */
    private boolean canLoadMore = true;
    private boolean isLoadingMore = false;
    /**
     * Position in the whole delegate adapter, so header and footer rows count too, not just goods.
     */
    private int lastVisibleItem = 0;
    private NoMoreAdapter noMoreAdapter;
    private NewPersonGoodsAdapter mNewPersonGoodsAdapter;
    private NewPersonHeadAdapter newPersonHeadAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_person;
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView already starts network requests; the permission request runs after it and does
        // not gate them.
        initView();
        requestPermissions();
    }


    private void initView() {
        mNewGoodsRequest = new PageRequest();
        mRecyclerView = findViewById(R.id.rv_new_person);
        mRefresh = findViewById(R.id.srl_new_person);
        mLayoutManager = new VirtualLayoutManager(this);
        // Adapters appear in the order they are added: header first, goods second, and the "no
        // more" footer is appended last when paging ends.
        mDelegateAdapter = new ParentDelegateAdapter(mLayoutManager);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);
        newPersonHeadAdapter = new NewPersonHeadAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(newPersonHeadAdapter);
        mNewPersonGoodsAdapter = new NewPersonGoodsAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(mNewPersonGoodsAdapter);
        // loadData passes mRefresh to its subscriber, and initClickListener replaces mRefresh with
        // the configured instance, so the listeners are set up first.
        initClickListener();
        loadData();

        loadNotices(newPersonHeadAdapter);

        getIsPlaceOrder();
    }

    // The exit popup is only shown while the new-user reward has not been claimed
    private void getIsPlaceOrder() {
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            // A non-zero status, or any value other than 0, disables the popup.
            showExitPopup = userInfoBean.getNewRewardStatus() == 0;
        }
    }

    private void loadNotices(NewPersonHeadAdapter mNewPersonHeadAdapter) {
        Api.getInstance().getApiService().notices("1")
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<NoticesResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<NoticesResponse>> noticesResponse) {
                        // Guards the argument only; the notices list from the response is passed
                        // on even if it is null.
                        if (mNewPersonHeadAdapter != null) {
                            mNewPersonHeadAdapter.setNotices(noticesResponse.getData());
                            mNewPersonHeadAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    private void loadData() {
        // Offset 0 means a fresh load: paging flags are reset and any "no more" footer is removed,
        // so the list can page again after a refresh.
        if (mNewGoodsRequest != null && mNewGoodsRequest.offset == 0) {
            canLoadMore = true;
            isLoadingMore = false;
            if (noMoreAdapter != null && mDelegateAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
        }
        // Captured so the callbacks can tell whether this response is still current. Example: a
        // scroll sends offset 20, then a refresh sets the offset to 0 before it returns; the page
        // for 20 then sees 20 != 0 and is ignored.
        final int requestOffset = mNewGoodsRequest.offset;
        Api.getInstance().getApiService().newGoods(mNewGoodsRequest.offset, mNewGoodsRequest.limit)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>(mRefresh) {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> listBaseHttpRespData) {
                        if (requestOffset != mNewGoodsRequest.offset) {
                            return;
                        }
                        isLoadingMore = false;
                        if (requestOffset == 0) {
                            // The first page is applied after a 200 ms delay; later pages are
                            // applied at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updata(listBaseHttpRespData);
                                }
                            }, 200L);
                        } else {
                            updata(listBaseHttpRespData);
                        }
                    }

                    void updata(BaseHttpRespData<List<GoodsResponse>> listBaseHttpRespData) {
                        // The offset of this request decides how it is applied. The first page replaces
                        // the list and stops the spinner; later pages append only when non-empty.
                        if (requestOffset == 0) {
                            mRefresh.setRefreshing(false);
                            mNewPersonGoodsAdapter.setData(listBaseHttpRespData.getData());
                            mNewPersonGoodsAdapter.notifyDataSetChanged();
                        } else {
                            List<GoodsResponse> data = listBaseHttpRespData.getData();
                            if (data != null && data.size() != 0) {
                                mNewPersonGoodsAdapter.addData(listBaseHttpRespData.getData());
                                mNewPersonGoodsAdapter.notifyDataSetChanged();
                            }
                        }
                        // An empty first page leaves the list empty with no footer, and
                        // canLoadMore stays true. Otherwise a null page, or a page shorter than
                        // limit, ends paging. Example: with limit 10, a page of 7 adds the footer
                        // and sets canLoadMore to false.
                        if (requestOffset == 0 && listBaseHttpRespData.getData() != null && listBaseHttpRespData.getData().size() == 0) {
                            return;
                        } else if (listBaseHttpRespData.getData() == null || listBaseHttpRespData.getData().size() < mNewGoodsRequest.limit) {
                            // Last page reached: show the "no more" footer and stop paging
                            if (noMoreAdapter != null) {
                                // The footer is already shown, so it is not added a second time.
                                return;
                            }
                            noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
                            noMoreAdapter.setTextColor("#999999");
                            noMoreAdapter.setBackground(true);
                            mDelegateAdapter.addAdapter(noMoreAdapter);
                            canLoadMore = false;
                        }
                    }

                    // A failed request, by network or by server code, frees paging unless a
                    // newer request has taken its place.
                    void failed() {
                        if (requestOffset == mNewGoodsRequest.offset) {
                            isLoadingMore = false;
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        failed();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {
                        failed();
                        // The base handling still runs after the paging flag is released.
                        super.onError(data);
                    }
                });
    }


    private void initClickListener() {

        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.iv_customer_service).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                CustomerServiceUtil.toCustomerServiceActivity(NewPersonActivity.this, "");
            }
        });

        // The configured layout is stored back into mRefresh, and every later use, including the
        // goods subscriber, goes through this reference.
        mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadData sees offset 0, then resets the paging flags and removes the footer
                // before it sends the request.
                mNewGoodsRequest.offset = 0;
                loadData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No paging while a refresh is running, so a next-page request cannot race the
                // first page.
                if (mRefresh.isRefreshing()) {
                    return;
                }
                if (mNewPersonGoodsAdapter == null) {
                    return;
                }
                // Load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == mDelegateAdapter.getItemCount() - 1) {
                    if (canLoadMore && !isLoadingMore) {
                        isLoadingMore = true;
                        // The offset is the number of goods already held, not the delegate item
                        // count, so header rows are not counted. Example: 20 goods loaded gives
                        // offset 20.
                        mNewGoodsRequest.offset = mNewPersonGoodsAdapter.getItemCount();
                        loadData();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshed on every scroll so that the idle check compares against the latest
                // last visible position.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                    }
                });
    }


    @Override
    public void onBackPressed() {

        // Without the popup, back opens the home screen and closes this one instead of only
        // finishing.
        if (!showExitPopup) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        // Keeps repeated back presses from stacking a second popup while one is shown.
        if (newPersonExitPopup != null && newPersonExitPopup.isShow()) {
            return;
        }
        newPersonExitPopup = new NewPersonExitPopup(this);
        newPersonExitPopup.setmOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(NewPersonActivity.this, HomeActivity.class));
                finish();
            }
        });
        // Neither touching outside nor pressing back closes the popup, so it closes only through
        // its own controls; confirming opens home and finishes.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(newPersonExitPopup)
                .show();
    }
}
