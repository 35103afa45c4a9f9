/*
 * Builds the home screen as one RecyclerView whose sections are separate adapters stacked by a
 * vlayout DelegateAdapter: banner, function grid, sign-in, special-purchase goods, limited-time
 * goods, a sticky category tab bar, a paged goods list, a network-empty placeholder and, once
 * paging ends, a no-more footer. onViewCreated creates the shared PageRequest and calls bindView,
 * which adds the sections in display order, attaches the adapter and starts the network requests
 * whose RxJava callbacks fill or clear each section. PageRequest (offset and type) and canLoadMore
 * drive paging. A tab click, a pull-to-refresh or a click on the empty view resets offset to 0,
 * and an idle scroll at the last item advances it by 10. The header is filled from the
 * UserInfoBean cached in ApiRequestUtil, which is fetched when nothing is cached.
 */
package com.dalvanix.lhm.ui.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.api.subscriber.IuleNmsSubscriber;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.BannerResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.MessagesSummaryResponse;
import com.dalvanix.lhm.ui.empty.EmptyAdapter;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.home.adaper.HomeBannerAdapter;
import com.dalvanix.lhm.ui.home.adaper.HomeFunctionAdapter;
import com.dalvanix.lhm.ui.home.adaper.HomeGoodsAdapter;
import com.dalvanix.lhm.ui.home.adaper.HomeLimitAdapter;
import com.dalvanix.lhm.ui.home.adaper.HomeSignAdapter;
import com.dalvanix.lhm.ui.home.adaper.HomeTygAdapter;
import com.dalvanix.lhm.ui.home.adaper.NewHomeTabAdapter;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.member.MemberActivity;
import com.dalvanix.lhm.ui.message.MessageActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.popup.ApplyNumPopup;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CheckLoginUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;

import java.util.List;

import io.reactivex.Observable;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;
    private ImageView returnTopImageView;

    /**
     * Fallback screen height in pixels; bindView replaces it with the display height when that is
     * positive. Twice this value is the scroll distance at which the return-to-top button appears.
     */
    private int phoneHeight = 720;
    /**
     * Vertical scroll in pixels summed from every onScrolled dy in recyclerViewListener; it resets
     * to 0 when the list can no longer scroll up.
     */
    private int totalScroll = 0;
    /**
     * Last visible position across all sections, refreshed on each scroll and compared with the
     * DelegateAdapter's final position to decide when to load the next page.
     */
    private int lastVisibleItem = 0;

    /**
     * The order of addAdapter calls on the delegate adapter is the top-to-bottom order of the
     * sections, so adding a new section elsewhere shifts the positions used by setCurrentItem.
     */
    private VirtualLayoutManager mLayoutManager;
    private DelegateAdapter mDelegateAdapter;

    /**
     * Shows the net_empty_item layout whenever the goods list fails or comes back empty, and is
     * cleared by updata as soon as a page arrives.
     */
    private EmptyAdapter mEmptyAdapter;
    /**
     * Footer that exists only after paging has ended; getAllGoods removes it and sets it back to
     * null when a reload starts from offset 0, and updata adds it at most once.
     */
    private NoMoreAdapter noMoreAdapter;
    private NewHomeTabAdapter newHomeTabAdapter;
    private HomeGoodsAdapter homeGoodsAdapter;
    private HomeBannerAdapter homeBannerAdapter;
    private HomeFunctionAdapter homeFunctionAdapter;
    private HomeSignAdapter homeSignAdapter;
    private HomeTygAdapter homeTygAdapter;
    private HomeLimitAdapter homeLimitAdapter;

    /**
     * Shared paging state: type selects the goods endpoint in getAllGoods ("0", "1", "2", anything
     * else) and offset is the start of the next page. It is created in onViewCreated, and
     * getAllGoods does nothing while it is null.
     */
    private PageRequest mPageRequest;

    /**
     * Set back to true whenever a load starts at offset 0; updata sets it to false once the list
     * is empty or a later page returns no items, which stops scroll-triggered loading.
     */
    private boolean canLoadMore = true;
    private TextView msgNumTextView;
    private ImageView msgImageView;
    private TextView leftNumTextView;
    private ImageView rightArrowImageView;
    private TextView userNameTextView;
    private ImageView lvImageView;
    private ImageView userImageView;
    private CountDownView mCountDownView;
    private FrameLayout ticketFrameLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Every view cached here is used by later methods, and several of them (the RecyclerView,
        // the refresh layout, the header views) are dereferenced without null checks, so the
        // layout has to contain each of these ids.
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefresh = findViewById(R.id.refresh);
        returnTopImageView = findViewById(R.id.iv_return_top);
        userImageView = findViewById(R.id.iv_user_home);
        lvImageView = findViewById(R.id.iv_lv_home);
        msgImageView = findViewById(R.id.iv_msg);
        rightArrowImageView = findViewById(R.id.iv_right_arrow);
        userNameTextView = findViewById(R.id.tv_user_name_home);
        leftNumTextView = findViewById(R.id.tv_left_num);
        msgNumTextView = findViewById(R.id.tv_msg_num);
        mCountDownView = findViewById(R.id.cdv_ticket);
        ticketFrameLayout = findViewById(R.id.frame_ticket);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type "0" matches tab position 0, the first title in initData, because a tab click stores
        // String.valueOf(position) as the type.
        mPageRequest = new PageRequest();
        mPageRequest.type = "0";
        // Must run after mPageRequest exists, since bindView reaches getAllGoods through initData
        // and that method reads the request.
        bindView();
    }


    private void bindView() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Some devices can report a zero height; keeping the 720 default then avoids showing the
        // return-to-top button after almost no scroll.
        if (dm.heightPixels > 0) {
            phoneHeight = dm.heightPixels;
        }
        mLayoutManager = new VirtualLayoutManager(getContext());
        // The adapter is attached to the RecyclerView only at the end of initData, after every
        // section has been added.
        mDelegateAdapter = new ParentDelegateAdapter(mLayoutManager);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //banner模块
        homeBannerAdapter = new HomeBannerAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(homeBannerAdapter);

        //功能模块
        homeFunctionAdapter = new HomeFunctionAdapter(new LinearLayoutHelper());
        // The function and sign sections get data straight away so they show at once. The
        // special-purchase and limited-time sections only get setData after their lists arrive
        // non-empty.
        homeFunctionAdapter.setData("");
        mDelegateAdapter.addAdapter(homeFunctionAdapter);

        //签到模块
        homeSignAdapter = new HomeSignAdapter(new LinearLayoutHelper());
        homeSignAdapter.setData("");
        mDelegateAdapter.addAdapter(homeSignAdapter);

        //特应购
        homeTygAdapter = new HomeTygAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(homeTygAdapter);

        //限时抢领模块
        homeLimitAdapter = new HomeLimitAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(homeLimitAdapter);

        // Adds the tab bar, goods list and empty placeholder below the five sections above, starts
        // the first goods page and attaches the adapter.
        initData();

        // With cached user info, the reward status is requested only while the cached
        // newRewardStatus is 0, and a non-zero signStatus hides the sign section by clearing it.
        // Without a cache, getUserInfo fetches, caches and then does the same header work.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
            UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            if (userInfoBean.getNewRewardStatus() == 0) {
                getNewRewardsStatus();
            }
            if (userInfoBean.getSignStatus() != 0) {
                if (homeSignAdapter != null) {
                    homeSignAdapter.clear();
                    homeSignAdapter.notifyDataSetChanged();
                }
            }
            initUserMessage(userInfoBean);
        } else {
            getUserInfo();
        }
        // Both lists are requested whether or not a user is logged in.
        getVipGoods();
        getLimitGoodsList();
    }

    /**
     * 获取特应购列表
     */
    private void getVipGoods() {
        // Asks for the special-purchase list with arguments 0 and 10. An error or failure empties
        // the section.
        Api.getInstance().getApiService().vipGoodsRequest(0, 10)
                .compose(SchedulerApplier.<BaseHttpRespData<List<GoodsResponse>>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<GoodsResponse>>>() {

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {
                        if (homeTygAdapter != null) {
                            homeTygAdapter.clear();
                            homeTygAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        if (homeTygAdapter != null) {
                            homeTygAdapter.clear();
                            homeTygAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {

                        // A null or empty list returns without touching the adapter, so whatever
                        // the section showed before stays on screen.
                        if (data == null || data.getData() == null) {
                            return;
                        }
                        if (data.getData().size() == 0) {
                            return;
                        }
                        if (homeTygAdapter != null) {
                            homeTygAdapter.setData("");
                            homeTygAdapter.setList(data.getData());
                            homeTygAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 获取限时商品列表
     */
    private void getLimitGoodsList() {
        // Same flow as getVipGoods for the limited-time section: an error or failure clears it,
        // while a null or empty list leaves it unchanged.
        Api.getInstance().getApiService().limitGoodsRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<List<GoodsResponse>>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<GoodsResponse>>>() {

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {
                        if (homeLimitAdapter != null) {
                            homeLimitAdapter.clear();
                            homeLimitAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        if (homeLimitAdapter != null) {
                            homeLimitAdapter.clear();
                            homeLimitAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {

                        if (data == null || data.getData() == null) {
                            return;
                        }
                        if (data.getData().size() == 0) {
                            return;
                        }
                        if (homeLimitAdapter != null) {
                            homeLimitAdapter.setData("");
                            homeLimitAdapter.setList(data.getData());
                            homeLimitAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 获取新人奖励状态
     */
    private void getNewRewardsStatus() {
        Api.getInstance().getApiService().newRewardStatusRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<Integer>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Integer>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<Integer> data) {

                        // Only a status of exactly 0 starts the countdown. Null data or any other
                        // value leaves the ticket area as it is.
                        if (data != null && data.getData() != null && data.getData() == 0) {
                            if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
                                long crateTime = ApiRequestUtil.getInstance().getUserInfoBean().getCreateTime();
                                // createTime is treated as seconds and the deadline is 24 hours
                                // after it in milliseconds. For example, a createTime of 1,000,000
                                // gives 1,000,000,000 + 86,400,000 = 1,086,400,000 ms.
                                long deadTime = crateTime * 1000 + 1000 * 60 * 60 * 24;
                                initTicketView(deadTime);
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
     * 获取用户信息
     */
    private void getUserInfo() {
        // Without a stored token no request is made, so a logged-out user keeps the default
        // header.
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            return;
        }
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<UserInfoBean>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {

                        if (data != null && data.getData() != null) {
                            UserInfoBean userInfo = data.getData();
                            // Caching first matters because getNewRewardsStatus reads createTime
                            // from the cached bean. Unlike bindView, this path asks for the reward
                            // status whatever the bean's newRewardStatus is.
                            ApiRequestUtil.getInstance().setUserInfoBean(userInfo);
                            getNewRewardsStatus();
                            initUserMessage(userInfo);

                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {

                        return false;
                    }
                });
    }


    /**
     * Public so the host can push fresh user info. Any exception raised while updating the views
     * is caught and printed, so a partly updated header is possible.
     */
    public void initUserMessage(final UserInfoBean userInfoBean) {
        if (userInfoBean == null) {
            return;
        }
        try {

            if (!TextUtils.isEmpty(userInfoBean.getHeadImgUrl())) {
                loadUserImage(userInfoBean.getHeadImgUrl());
            }

            if (!TextUtils.isEmpty(userInfoBean.getNickName())) {
                StringBuilder nickName = new StringBuilder();
                // Names longer than 8 characters are cut to the first 7 plus "...". A 10-character
                // name therefore shows 7 characters and the dots, while an 8-character name is
                // shown whole.
                if (userInfoBean.getNickName().length() > 8) {
                    nickName.append(userInfoBean.getNickName().substring(0, 7));
                    nickName.append("...");
                } else {
                    nickName.append(userInfoBean.getNickName());
                }
                userNameTextView.setText(nickName.toString());
            }
            //等级
            lvImageView.setVisibility(View.VISIBLE);
            // Levels 0, 1 and 2 have their own icons; every other value, including negative ones,
            // shows the lv3 icon.
            if (userInfoBean.getLevel() == 0) {
                lvImageView.setImageResource(R.mipmap.lv0);
            } else if (userInfoBean.getLevel() == 1) {
                lvImageView.setImageResource(R.mipmap.lv1);
            } else if (userInfoBean.getLevel() == 2) {
                lvImageView.setImageResource(R.mipmap.lv2);
            } else {
                lvImageView.setImageResource(R.mipmap.lv3);
            }
            // When applications remain, the grey text shows the count and links to MemberActivity.
            // Otherwise the orange text explains why none remain, and the click depends on
            // taskApplyRemain.
            if (userInfoBean.getApplyRemain() > 0) {
                leftNumTextView.setText(String.format("今日还可申请%s次", userInfoBean.getApplyRemain()));
                leftNumTextView.setTextColor(Color.parseColor("#999999"));
                rightArrowImageView.setImageResource(R.mipmap.home_right_arrow_pic);
                leftNumTextView.setOnClickListener(new OnVibrateSafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        startActivity(new Intent(getContext(), MemberActivity.class));
                    }
                });
            } else {
                if (userInfoBean.getTaskApplyRemain() > 0) {
                    leftNumTextView.setText("今日申请次数已用完，点击增加");
                } else {
                    if (userInfoBean.isUpByScore()) {
                        leftNumTextView.setText("今日申请次数已用尽，请提升体验官等级");
                    } else {
                        leftNumTextView.setText("今日申请次数已用尽");
                    }
                }
                // The listener captures this call's bean, so each call to initUserMessage replaces
                // it with one that reads the newest counts.
                leftNumTextView.setOnClickListener(new OnVibrateSafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        if (userInfoBean.getTaskApplyRemain() > 0) {
                            showApplyNumPopup();
                        } else {
                            new SignUtil().toSignActivity(view.getContext(), null);
                        }
                    }
                });
                leftNumTextView.setTextColor(Color.parseColor("#F75305"));
                rightArrowImageView.setImageResource(R.mipmap.arrow_right_yellow);
            }
            // Any non-zero signStatus hides the sign section here, while the resume callbacks hide
            // it only when the status is exactly 1.
            if (userInfoBean.getSignStatus() != 0) {
                if (homeSignAdapter != null) {
                    homeSignAdapter.clear();
                    homeSignAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ApplyNumPopup applyNumPopup;

    /**
     * 显示申请次数弹窗
     */
    private void showApplyNumPopup() {
        // Prevents stacking a second popup while one is showing. Otherwise a new popup instance is
        // built on each call.
        if (applyNumPopup != null && applyNumPopup.isShow()) {
            return;
        }
        applyNumPopup = new ApplyNumPopup(getContext(), getActivity());
        applyNumPopup.setHomeCome(true);
        applyNumPopup.setCallback0(new Callback0() {
            @Override
            public void execute() {

            }
        });
        // Back press and outside touches do not close the popup, so it has to dismiss itself.
        new XPopup.Builder(getContext()).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(applyNumPopup).show();
    }

    private void loadUserImage(final String headImgUrl) {
        if (userImageView == null) {
            return;
        }
        try {
            // The image is high priority, cached on disk in all forms and circle-cropped, and the
            // unlogged placeholder shows while it loads.
            RequestOptions options = new RequestOptions().priority(Priority.HIGH)
                    .placeholder(R.mipmap.unlogged_user_pic).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(new CircleCrop());
            Glide.with(getActivity()).load(headImgUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    userImageView.setImageResource(R.mipmap.unlogged_user_pic);
                    // Returning false lets Glide go on with its normal handling of the target
                    // after the placeholder is set explicitly.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (resource != null) {
                        userImageView.setImageDrawable(resource);
                    }
                    return false;
                }
            }).into(userImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTicketView(long deadTime) {
        // A positive difference means the 24-hour window is still open. Otherwise any running
        // countdown is cancelled and the ticket area hidden.
        long differenceTime = deadTime - System.currentTimeMillis();
        if (differenceTime > 0) {
            ticketFrameLayout.setVisibility(View.VISIBLE);
            // Reads the clock again, so the starting time is a few milliseconds below
            // differenceTime.
            mCountDownView.setRemainingTime(deadTime - System.currentTimeMillis());
            mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    // Only hours, minutes and seconds are shown, each padded to two digits (3h 5m
                    // 9s shows "03:05:09"); the day value is not shown.
                    String timeText = String.format("%02d:%02d:%02d", hour, minute, second);
                    if (!TextUtils.isEmpty(timeText)) {
                        mCountDownView.setText(timeText);
                    }
                }
            });
            mCountDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    ticketFrameLayout.setVisibility(View.GONE);
                }
            });
            mCountDownView.start();
        } else {
            if (mCountDownView != null) {
                mCountDownView.cancel();
            }
            ticketFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null-checked so the host can call it before the views are bound.
     */
    public void hiddenTicket() {
        if (mCountDownView != null) {
            mCountDownView.cancel();
        }
        if (ticketFrameLayout != null) {
            ticketFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All three views route to this fragment's onClick, which switches on the view id.
     */
    private void initClickListener() {
        returnTopImageView.setOnClickListener(this);
        msgImageView.setOnClickListener(this);
        ticketFrameLayout.setOnClickListener(this);
    }

    private void initData() {
        //商品分类页签
        StickyLayoutHelper stickyLayoutHelper = new StickyLayoutHelper();
        // The tab bar sticks to the top edge with a 0 dp offset once it scrolls up, so it stays
        // visible over the goods list.
        stickyLayoutHelper.setStickyStart(true);
        stickyLayoutHelper.setOffset(DPUtil.dip2px(getContext(), 0));
        newHomeTabAdapter = new NewHomeTabAdapter(stickyLayoutHelper);
        newHomeTabAdapter.setTitleStrings("全部", "好物疯抢", "低价折扣", "好物预告");
        newHomeTabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public Boolean onClick(int position, Object o) {
                // A tab change always restarts at offset 0 with the new type; getAllGoods then
                // drops any reply that still belongs to the old tab.
                mPageRequest.offset = 0;
                mPageRequest.type = String.valueOf(position);
                getAllGoods();
                return null;
            }
        });
        mDelegateAdapter.addAdapter(newHomeTabAdapter);

        //商品模块
        homeGoodsAdapter = new HomeGoodsAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(homeGoodsAdapter);
        getAllGoods();
        // The configured layout returned by SwipeRefresLayoutConfig replaces the field before the
        // listener is set, so the listener goes on that object.
        mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The goods adapter's timer is paused during any scroll or fling and resumed when
                // the list settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (homeGoodsAdapter != null) {
                        homeGoodsAdapter.setPauseTime(false);
                    }
                } else {
                    if (homeGoodsAdapter != null) {
                        homeGoodsAdapter.setPauseTime(true);
                    }
                }
                // No paging while a pull-to-refresh is running, which keeps offset from moving
                // during a reload from 0.
                if (mRefresh.isRefreshing()) {
                    return;
                }
                if (homeGoodsAdapter == null) {
                    return;
                }
                // Loads more only when the list has stopped on the very last position of the whole
                // delegate adapter and paging has not ended. The offset step is a fixed 10 (pages
                // at 0, 10, 20, ...), not mPageRequest.limit.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem ==
                        mDelegateAdapter.getItemCount() - 1 && canLoadMore) {
                    mPageRequest.offset += 10;
                    getAllGoods();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Clicking the empty view retries the current tab from offset 0.
        homeGoodsAdapter.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPageRequest.offset = 0;
                getAllGoods();
            }
        });

        //网络失败模块
        mEmptyAdapter = new EmptyAdapter(new LinearLayoutHelper());
        mEmptyAdapter.setHomePage(true);
        mEmptyAdapter.setData(R.layout.net_empty_item);
        mDelegateAdapter.addAdapter(mEmptyAdapter);
        // The banner is requested last among the initial loads; it fills the banner section
        // whenever it returns.
        requestBanner();

        mRecyclerView.setAdapter(mDelegateAdapter);
        // Adds a second scroll listener, which only handles the return-to-top button.
        recyclerViewListener();
        initClickListener();
    }

    private void refreshView() {
        // Reloads every section from the first page. getUserInfo still does nothing without a
        // token.
        mPageRequest.offset = 0;
        getAllGoods();
        getUserInfo();
        getVipGoods();
        getLimitGoodsList();
        requestBanner();
        // Assumes the host activity is HomeActivity and asks it to reload pending orders with the
        // argument 0.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).getPendingOrdersList(0);
        }
    }

    /**
     * 消息总数
     */
    private void messagesSummary() {
        Api.getInstance().getApiService().messagesSummary()
                .compose(SchedulerApplier.<NmsBaseHttpRespData<MessagesSummaryResponse>>DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData<MessagesSummaryResponse>>() {

                    @Override
                    public void onSuccess(NmsBaseHttpRespData<MessagesSummaryResponse> data) {
                        // Null data is ignored. A null payload inside it is passed on, and
                        // setMessagesSummary ignores that.
                        if (data == null) {
                            return;
                        }
                        MessagesSummaryResponse messagesSummaryResponse = data.getData();
                        setMessagesSummary(messagesSummaryResponse);
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {

                        return false;
                    }
                });
    }

    public void setMessagesSummary(MessagesSummaryResponse messagesSummaryResponse) {
        if (messagesSummaryResponse == null) {
            return;
        }

        if (msgNumTextView == null) {
            return;
        }

        // More than 99 unread shows "99+" (150 → "99+"), 1–99 shows the number (42 → "42"), and
        // zero or less hides the badge without changing its text.
        if (messagesSummaryResponse.unread > 0) {
            msgNumTextView.setText(messagesSummaryResponse.unread > 99 ? String.format("%s+", 99) : String.valueOf(messagesSummaryResponse.unread));
        }
        msgNumTextView.setVisibility(messagesSummaryResponse.unread > 0 ? View.VISIBLE : View.GONE);
    }

    private void initCoinView() {

        // The boolean from the red-point request sets the gift marker in the function section.
        Api.getInstance().getApiService().taskRedpointRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<Boolean>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Boolean>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> data) {

                        if (data == null) {
                            return;
                        }
                        if (homeFunctionAdapter != null) {
                            homeFunctionAdapter.setGiftVisible(data.getData());
                            homeFunctionAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {

                        return false;
                    }
                });
    }

    private void requestBanner() {
        Api.getInstance().getApiService().bannerRequest(10004, "homeBannerCarousel", new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<BannerResponse>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<BannerResponse>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<BannerResponse> data) {

                        // The banner is updated only when the payload and its value are both
                        // non-null; otherwise the current banner stays.
                        if (data.getData() != null && data.getData().value != null) {
                            if (homeBannerAdapter == null) {
                                return;
                            }
                            homeBannerAdapter.setData(data.getData());
                            homeBannerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {

                        return false;
                    }
                });
    }

    private void getAllGoods() {
        if (mPageRequest == null) {
            return;
        }

        // A reload from the first page re-enables paging and removes the no-more footer before the
        // request goes out.
        if (mPageRequest.offset == 0) {
            canLoadMore = true;
            if (noMoreAdapter != null && mDelegateAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
        }
        // The offset and type are captured now so onSuccess can tell whether the list has changed
        // since this request was sent.
        final int requestOffset = mPageRequest.offset;
        final String requestType = mPageRequest.type;
        Observable<BaseHttpRespData<List<GoodsResponse>>> listObservable = null;
        // Type "0" is all goods, "1" is the hot-deal list, "2" is the low-price list, and any
        // other value falls through to the preview list.
        if ("0".equals(mPageRequest.type)) {
            listObservable = Api.getInstance().getApiService()
                    .homeAllGoodsRequest(mPageRequest.offset, mPageRequest.limit);
        } else if ("1".equals(mPageRequest.type)) {
            listObservable = Api.getInstance().getApiService()
                    .homeCrazyGoodsRequest(mPageRequest.offset, mPageRequest.limit);
        } else if ("2".equals(mPageRequest.type)) {
            listObservable = Api.getInstance().getApiService()
                    .homeLowPriceGoodsRequest(mPageRequest.offset, mPageRequest.limit);
        } else {
            listObservable = Api.getInstance().getApiService()
                    .homePreGoodsRequest(mPageRequest.offset, mPageRequest.limit);
        }
        listObservable.compose(SchedulerApplier.<BaseHttpRespData<List<GoodsResponse>>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>(false, mRefresh) {

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> data) {

                        // An error stops the spinner, empties the goods list and shows the
                        // network-empty layout. onFailed below repeats the same steps for a thrown
                        // failure.
                        mRefresh.setRefreshing(false);
                        homeGoodsAdapter.finishAdapter();
                        homeGoodsAdapter.clear();
                        homeGoodsAdapter.notifyDataSetChanged();
                        mEmptyAdapter.setHomePage(true);
                        mEmptyAdapter.setData(R.layout.net_empty_item);
                        mEmptyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(final BaseHttpRespData<List<GoodsResponse>> data) {
                        // A response for another tab, or a later page of a list that has since
                        // been reset, no longer belongs to the shown list.
                        if (!requestType.equals(mPageRequest.type)
                                || (requestOffset != 0 && mPageRequest.offset == 0)) {
                            return;
                        }
                        // The first page waits 200 ms before stopping the spinner and replacing
                        // the list; later pages are appended straight away.
                        if (mPageRequest.offset == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRefresh.setRefreshing(false);
                                    updata(data);
                                }
                            }, 200);
                        } else {
                            updata(data);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        mRefresh.setRefreshing(false);
                        homeGoodsAdapter.finishAdapter();
                        homeGoodsAdapter.clear();
                        homeGoodsAdapter.notifyDataSetChanged();
                        mEmptyAdapter.setHomePage(true);
                        mEmptyAdapter.setData(R.layout.net_empty_item);
                        mEmptyAdapter.notifyDataSetChanged();
                        return false;
                    }
                });
    }

    /**
     * Applies a goods page that has already been checked against the current tab and offset. At
     * offset 0 it replaces the list, otherwise it appends.
     */
    private void updata(BaseHttpRespData<List<GoodsResponse>> data) {
        // Any page that arrives removes the empty placeholder; an empty first page puts it back
        // below.
        mEmptyAdapter.clear();
        mEmptyAdapter.notifyDataSetChanged();
        if (mPageRequest.offset == 0) {
            homeGoodsAdapter.finishAdapter();
            homeGoodsAdapter.clear();
            if (data.getData() != null) {
                homeGoodsAdapter.setData(data.getData());
            }
            // The type is always a numeric string, because it comes from either the initial "0" or
            // a tab position.
            homeGoodsAdapter.setGoodsType(Integer.parseInt(mPageRequest.type));
            homeGoodsAdapter.notifyDataSetChanged();
            if (data.getData() == null || data.getData().size() == 0) {
                mEmptyAdapter.setHomePage(true);
                mEmptyAdapter.setData(R.layout.net_empty_item);
                mEmptyAdapter.notifyDataSetChanged();
            }
        } else {
            if (data.getData() != null && data.getData().size() != 0) {
                homeGoodsAdapter.addData(data.getData());
                // Notifies only the new rows. With 10 items shown and 10 more added, the count is
                // 20 and rows 10 to 19 are reported as inserted.
                homeGoodsAdapter.notifyItemRangeInserted(homeGoodsAdapter.getItemCount() - data.getData().size(), data.getData().size());
            }
        }
        // An empty list stops paging but adds no footer, so only the empty placeholder is shown.
        if (homeGoodsAdapter.getItemCount() == 0) {
            canLoadMore = false;
            return;
        }
        // A non-empty page keeps paging on even if it was short; only a later page with no items
        // ends it. For example, after 20 items an empty reply at offset 20 adds the footer.
        if (data.getData() != null && data.getData().size() > 0) {
            return;
        }
        if (noMoreAdapter != null) {
            return;
        }
        noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(noMoreAdapter);
        canLoadMore = false;
    }

    private void recyclerViewListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalScroll = totalScroll + dy;
                // The button shows after two screen heights of downward scroll; with phoneHeight
                // 2000 that is 4000 px.
                if (totalScroll >= phoneHeight * 2) {
                    returnTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnTopImageView.setVisibility(View.GONE);
                }
                // At the very top the sum is reset, because small upward and downward scrolls can
                // leave it off from the real position.
                if (!mRecyclerView.canScrollVertically(-1)) {
                    totalScroll = 0;
                    returnTopImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // ClickUtil.notFastClick ignores rapid repeat clicks on all three views.
        if (ClickUtil.notFastClick()) {
            switch (view.getId()) {
                //返回顶部
                case R.id.iv_return_top:
                    mRecyclerView.smoothScrollToPosition(0);
                    // Returning to the top also reloads every section, not just the scroll
                    // position.
                    refreshView();
                    break;
                case R.id.iv_msg:
                    checkMsgLogin();
                    break;
                case R.id.frame_ticket:
                    startActivity(new Intent(getContext(), NewPersonActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 消息
     */
    private void checkMsgLogin() {
        // With no token the user is sent to GuideActivity. With a token but no phone login,
        // messages open only after phone binding succeeds.
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            startActivity(new Intent(getActivity(), GuideActivity.class));
            return;
        }
        if (CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.phone)) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        } else {
            // The callback is a static field on BindPhoneActivity. It opens messages only when
            // that activity passes back a non-empty string.
            BindPhoneActivity.callback1 = new Callback1<String>() {
                @Override
                public void execute(String str) {
                    if (!TextUtils.isEmpty(str)) {
                        //跳转
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                    }
                }
            };
            Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
            intent.putExtra("meCome", true);

            startActivity(intent);
        }

    }

    /**
     * Selects tab i in the tab adapter and scrolls so that position 1 sits 70 dp from the top. The
     * code here does not change mPageRequest.
     */
    public void setCurrentItem(int i) {
        if (newHomeTabAdapter != null) {
            newHomeTabAdapter.update(i);
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(1, DPUtil.dip2px(getContext(), 70));
            }
        }
    }

    @Override
    public void onFragmentResume() {
        // Each time the fragment is shown with a token, the red point, the unread count and the
        // user info are reloaded.
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            initCoinView();
            messagesSummary();
            getUserInfo();
        }
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance()
                .getUserInfoBean().getSignStatus() == 1) {
            if (homeSignAdapter != null) {
                homeSignAdapter.clear();
                homeSignAdapter.notifyDataSetChanged();
            }
        }
        // The superclass callback runs after this fragment's own refresh work.
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        // Unlike onFragmentResume, only the red point is reloaded here. The sign section is hidden
        // when signStatus is exactly 1.
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            initCoinView();
        }
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance().getUserInfoBean()
                .getSignStatus() == 1) {
            if (homeSignAdapter != null) {
                homeSignAdapter.clear();
                homeSignAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }
}
