package com.dalvanix.lhm.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.OnLoadMoreListener;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.api.subscriber.IuleNmsSubscriber;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.request.PageRequest;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.HomeCardGoodsResponse;
import com.dalvanix.lhm.bean.response.HomeFunctionResponse;
import com.dalvanix.lhm.bean.response.MessagesSummaryResponse;
import com.dalvanix.lhm.ui.empty.EmptyAdapter;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.home.adaper.NewHomeBannerAdapter;
import com.dalvanix.lhm.ui.home.adaper.NewHomeCardAdapter;
import com.dalvanix.lhm.ui.home.adaper.NewHomeGoodsAdapter;
import com.dalvanix.lhm.ui.home.adaper.NewHomeSuggestAdapter;
import com.dalvanix.lhm.ui.home.adaper.NewHomeSuggestContentAdapter;
import com.dalvanix.lhm.ui.home.adaper.NewHomeTabAdapter;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.login.LoginActivity;
import com.dalvanix.lhm.ui.message.MessageActivity;
import com.dalvanix.lhm.ui.reward.SignActivity;
import com.dalvanix.lhm.util.CheckLoginUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.SwipeRefresLayoutConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Home page built as one RecyclerView through vlayout's DelegateAdapter. Rows appear in the order
 * they are added: banner, card row (app mode 1), recommendation header, recommendation cards,
 * sticky tabs, two-column goods grid and empty state. A no-more footer is appended after these
 * when needed.
 */
public class NewHomeFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private VirtualLayoutManager mLayoutManager;
    private DelegateAdapter mDelegateAdapter;
    private NewHomeSuggestAdapter newHomeSuggestAdapter;

    private NewHomeGoodsAdapter mHomeGoodsAdapter;
    private SwipeRefreshLayout mRefresh;
    private PageRequest mPageRequest;
    private TextView appNameTextView;

    //广告位
    private NewHomeBannerAdapter newHomeBannerAdapter;
    private NewHomeCardAdapter newHomeCardAdapter;

    //今日推荐
    private NewHomeSuggestContentAdapter newHomeSuggestContentAdapter;

    //滑动tab
    private NewHomeTabAdapter newHomeTabAdapter;
    /**
     * Adapter position of the tab row, fixed when initData adds the rows.
     */
    private int mTabPosition;

    //view
    private RelativeLayout mRl_1;
    private RelativeLayout mRl_2;

    private ImageView whiteMsgImageView;
    private ImageView blackMsgImageView;
    private ImageView whiteCoinImageView;
    private ImageView blackCoinImageView;
    private ImageView returnTopImageView;

    //无更多
    private NoMoreAdapter noMoreAdapter;

    //空页面
    private EmptyAdapter mEmptyAdapter;

    private HomeFunctionResponse homeFunctionResponse;
    private LinearLayoutHelper layoutHelper;

    //手机的屏幕高度
    private int phoneHeight = 720;

    //滑动的距离
    private int totalScroll = 0;

    //tab是否滑动吸顶状态
    private boolean tabStick = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_home;
    }

    @Override
    protected void initView() {
        mRl_1 = findViewById(R.id.rl_1);
        mRl_2 = findViewById(R.id.rl_2);
        mRecyclerView = findViewById(R.id.recyclerView);
        appNameTextView = findViewById(R.id.tv_app_name);
        mRefresh = findViewById(R.id.refresh);
        whiteMsgImageView = findViewById(R.id.iv_msg_white);
        blackMsgImageView = findViewById(R.id.iv_msg_black);
        whiteCoinImageView = findViewById(R.id.iv_coin_white);
        blackCoinImageView = findViewById(R.id.iv_coin_black);
        returnTopImageView = findViewById(R.id.iv_return_top);

        // Only the "iuletest" and "local" channels replace the app name with a tagged label. Every
        // other channel keeps the layout's text.
        if ("iuletest".equals(DeviceInfoUtil.getInstance().getChannel(getContext()))) {
            appNameTextView.setText(String.format("领惠猫(lhm_iuletest_v%s)", "1.2.0"));
        } else if ("local".equals(DeviceInfoUtil.getInstance().getChannel(getContext()))) {
            appNameTextView.setText(String.format("领惠猫(lhm_local_v%s)", "1.2.0"));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The page request must exist before bindView, because initData starts the first goods
        // load from it. Mode 0 opens on type "1" and every other mode on type "0".
        mPageRequest = new PageRequest();
        if (SPUtil.get().getAppMode() == 0) {
            mPageRequest.type = "1";
        } else {
            mPageRequest.type = "0";
        }
        bindView();
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            messagesSummary();
            if (SPUtil.get().getAppMode() == 1) {
                // Only mode 1 asks for the coin badge. Other modes hide both coin icons, but only
                // when a token is present.
                initCoinView();
            } else {
                if (whiteCoinImageView != null) {
                    whiteCoinImageView.setVisibility(View.GONE);
                }
                if (blackCoinImageView != null) {
                    blackCoinImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindView() {
        // Falls back to 720 px if the display reports no height. The value only sets the
        // return-to-top threshold.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        if (displayMetrics.heightPixels > 0) {
            phoneHeight = displayMetrics.heightPixels;
        }
        mLayoutManager = new VirtualLayoutManager(getContext());
        mDelegateAdapter = new ParentDelegateAdapter(mLayoutManager);

        mRecyclerView.setLayoutManager(mLayoutManager);
        newHomeBannerAdapter = new NewHomeBannerAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(newHomeBannerAdapter);

        initData();
    }

    private void initClickListener() {
        whiteMsgImageView.setOnClickListener(this);
        blackMsgImageView.setOnClickListener(this);
        whiteCoinImageView.setOnClickListener(this);
        blackCoinImageView.setOnClickListener(this);
        returnTopImageView.setOnClickListener(this);
    }

    private void initData() {
        if (SPUtil.get().getAppMode() == 1) {
            newHomeCardAdapter = new NewHomeCardAdapter(new LinearLayoutHelper());
            newHomeCardAdapter.setData("卡片");
            mDelegateAdapter.addAdapter(newHomeCardAdapter);
        }

        layoutHelper = new LinearLayoutHelper();
        if (SPUtil.get().getAppMode() != 1) {
            // Without the card row, the recommendation header is pulled up 12 dp. requestFunction
            // applies the same margin when it empties the card row.
            layoutHelper.setMarginTop(DPUtil.dip2px(getContext(), -12f));
        }

        newHomeSuggestContentAdapter = new NewHomeSuggestContentAdapter(layoutHelper);
        newHomeSuggestContentAdapter.setData("今日推荐");
        mDelegateAdapter.addAdapter(newHomeSuggestContentAdapter);


        newHomeSuggestAdapter = new NewHomeSuggestAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(newHomeSuggestAdapter);


        // The tab row sticks to the top once it reaches 72 dp below the list's top edge.
        stickyLayoutHelper = new StickyLayoutHelper();
        stickyLayoutHelper.setStickyStart(true);
        stickyLayoutHelper.setOffset(DPUtil.dip2px(getContext(), 72f));
        newHomeTabAdapter = new NewHomeTabAdapter(stickyLayoutHelper);

        newHomeTabAdapter.setTitleStrings("全部", "今日上新", "免费试用", "超级返利");
        newHomeTabAdapter.setSubTitleStrings("猜你喜欢", "今日低价好货", "好货免费领", "超低价购物");
        // Read before the tab adapter is added, so this is the tab row's position: the number of
        // items ahead of it from the banner, the card row (app mode 1 only), and the two
        // recommendation adapters. Moving this line below addAdapter would point it at the first
        // goods item.
        mTabPosition = mDelegateAdapter.getItemCount();
        newHomeTabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public Boolean onClick(int position, Object t) {
                mPageRequest.offset = 0;
                // The tab index becomes the list type. getAllGoods maps "0", "1" and "2" to the
                // all, new and free endpoints and any other value to rebate, so the title order
                // above must stay in step with that mapping.
                mPageRequest.type = String.valueOf(position);
                getAllGoods(false, false);
                return null;
            }
        });
        mDelegateAdapter.addAdapter(newHomeTabAdapter);


        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2);
        helper.setHGap(DPUtil.dip2px(getContext(), 8f));
        helper.setVGap(DPUtil.dip2px(getContext(), 8f));
        helper.setMarginLeft(DPUtil.dip2px(getContext(), 8f));
        helper.setMarginRight(DPUtil.dip2px(getContext(), 8f));
        helper.setMarginBottom(DPUtil.dip2px(getContext(), 8f));
        helper.setMarginTop(DPUtil.dip2px(getContext(), 8f));

        mHomeGoodsAdapter = new NewHomeGoodsAdapter(helper);
        mDelegateAdapter.addAdapter(mHomeGoodsAdapter);

        getAllGoods(false, false);

        // Later calls use the instance returned here, so the refresh listener and IuleSubscriber
        // get that instance.
        mRefresh = new SwipeRefresLayoutConfig(mRefresh).get();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        // 加载更多
        mHomeGoodsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts after the items already loaded. For example, with 20 goods
                // shown, offset 20 asks for items 20 onward.
                mPageRequest.offset = mHomeGoodsAdapter.getCount();
                getAllGoods(false, false);
            }
        });
        mHomeGoodsAdapter.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty state reloads the current tab from its first page.
                mPageRequest.offset = 0;
                getAllGoods(false, false);
            }
        });

        // Added last, so the empty-state row sits below the grid. It starts with the network-empty
        // layout, any successful goods load clears it, and a failed load restores it.
        mEmptyAdapter = new EmptyAdapter(new LinearLayoutHelper());
        mEmptyAdapter.setHomePage(true);
        mEmptyAdapter.setData(R.layout.net_empty_item);
        mDelegateAdapter.addAdapter(mEmptyAdapter);

        //请求首页功能配置（轮播、卡片）
        requestFunction(newHomeCardAdapter);
        // The adapter is attached after all rows are added. The config request above is
        // asynchronous, so its results fill rows that already exist.
        mRecyclerView.setAdapter(mDelegateAdapter);

        //监听recyclerView滑动事件，刷新标题
        recyclerViewListener();

        //初始化点击事件
        initClickListener();
    }

    /**
     * 刷新recyclerView
     */
    private void refreshView() {
        mPageRequest.offset = 0;
        getAllGoods(false, false);

        //刷新Banner
        setBanner();

        //刷新订单提示
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).getOrderList(0);
        }
    }


    private void messagesSummary() {
        Api.getInstance().getApiService().messagesSummary()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData<MessagesSummaryResponse>>() {
                    @Override
                    public void onSuccess(NmsBaseHttpRespData<MessagesSummaryResponse> data) {

                        if (data == null) {
                            return;
                        }
                        MessagesSummaryResponse messagesSummaryResponse = data.getData();
                        if (messagesSummaryResponse == null) {
                            return;
                        }
                        // Both the white and black message icons are updated, so either title bar
                        // shows the same unread state.
                        if (messagesSummaryResponse.unread > 0) {
                            //有消息
                            whiteMsgImageView.setImageResource(R.mipmap.msg_white_redpoint);
                            blackMsgImageView.setImageResource(R.mipmap.msg_black_redpoint);
                        } else {
                            //无消息
                            whiteMsgImageView.setImageResource(R.mipmap.msg_white);
                            blackMsgImageView.setImageResource(R.mipmap.msg_black);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                });
    }

    private void initCoinView() {
        Api.getInstance().getApiService().taskRedpointRequest().compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> data) {
                        if (data == null) {
                            return;
                        }
                        Boolean isLights = data.getData();
                        if (isLights) {
                            //点亮状态
                            whiteCoinImageView.setImageResource(R.mipmap.ucoin_white_redpoint);
                            blackCoinImageView.setImageResource(R.mipmap.ucoin_black_redpoint);
                        } else {
                            //无红点
                            whiteCoinImageView.setImageResource(R.mipmap.ucoin_white);
                            blackCoinImageView.setImageResource(R.mipmap.ucoin_black);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                });
    }

    /**
     * The parameter is null outside app mode 1, because the card adapter is only created there.
     * Each mode-1 branch checks it before use.
     */
    private void requestFunction(NewHomeCardAdapter newHomeCardAdapter) {

        Api.getInstance().getApiService().homeFunctionRequest(10004, "homeFunction", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<HomeFunctionResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<HomeFunctionResponse> data) {
                        if (data != null) {
                            homeFunctionResponse = data.getData();
                            // With no config value, the card row (mode 1) and the recommendation
                            // header are cleared, and the -12 dp pull-up is applied. The banner
                            // keeps whatever it showed before.
                            if (homeFunctionResponse.getValue() == null) {
                                if (SPUtil.get().getAppMode() == 1) {
                                    if (newHomeCardAdapter != null) {
                                        //直接清空
                                        newHomeCardAdapter.clear();
                                        newHomeCardAdapter.notifyDataSetChanged();

                                        if (layoutHelper != null) {
                                            layoutHelper.setMarginTop(DPUtil.dip2px(getContext(), -12f));
                                        }
                                    }
                                }
                                newHomeSuggestContentAdapter.clear();
                                newHomeSuggestContentAdapter.notifyDataSetChanged();
                                return;
                            }

                            //轮播
                            setBanner();
                            //小卡片
                            setCard();

                            // Outside mode 1 there is no card row, so only the banner and
                            // recommendation steps apply.
                            if (SPUtil.get().getAppMode() != 1) {
                                return;
                            }
                            if (homeFunctionResponse.getValue().getFunction() == null) {
                                newHomeCardAdapter.clear();
                                newHomeCardAdapter.notifyDataSetChanged();

                                if (layoutHelper != null) {
                                    layoutHelper.setMarginTop(DPUtil.dip2px(getContext(), -12f));
                                }
                            } else if (homeFunctionResponse.getValue().getFunction().size() < 2) {
                                newHomeCardAdapter.clear();
                                newHomeCardAdapter.notifyDataSetChanged();

                                if (layoutHelper != null) {
                                    layoutHelper.setMarginTop(DPUtil.dip2px(getContext(), -12f));
                                }
                            } else {
                                newHomeCardAdapter.setHomeFunctionResponse(homeFunctionResponse);
                                newHomeCardAdapter.notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        // Failure and error clear the card row and the recommendation header only
                        // in mode 1. In other modes the rows keep their current content.
                        if (SPUtil.get().getAppMode() == 1) {
                            if (newHomeCardAdapter != null) {
                                //直接清空
                                newHomeCardAdapter.clear();
                                newHomeCardAdapter.notifyDataSetChanged();
                                newHomeSuggestContentAdapter.clear();
                                newHomeSuggestContentAdapter.notifyDataSetChanged();
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<HomeFunctionResponse>> data) {
                        if (SPUtil.get().getAppMode() == 1) {
                            if (newHomeCardAdapter != null) {
                                //直接清空
                                newHomeCardAdapter.clear();
                                newHomeCardAdapter.notifyDataSetChanged();
                                newHomeSuggestContentAdapter.clear();
                                newHomeSuggestContentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 设置banner，随机一个显示
     */
    private void setBanner() {
        // Null or empty banner data leaves the current banner unchanged. refreshView calls this
        // with the cached config, so a pull-to-refresh can show a different random banner without
        // fetching the config again.
        if (homeFunctionResponse == null) {
            return;
        }
        if (homeFunctionResponse.getValue() == null) {
            return;
        }
        List<HomeFunctionResponse.ValueBean.BannersBean> list = homeFunctionResponse.getValue().getBanners();
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        int position = 0;
        if (list.size() > 1) {
            // nextInt(n) picks an index from 0 to n-1. A single banner always uses index 0.
            position = new Random().nextInt(list.size());
        }
        newHomeBannerAdapter.setBannersBean(list.get(position));
        newHomeBannerAdapter.notifyDataSetChanged();
    }

    /**
     * 设置今日推荐的卡片，显示商品数据
     */
    private void setCard() {
        // Each empty case clears only the recommendation header. The suggest adapter below keeps
        // its previous cards.
        if (homeFunctionResponse == null) {
            newHomeSuggestContentAdapter.clear();
            newHomeSuggestContentAdapter.notifyDataSetChanged();
            return;
        }

        if (homeFunctionResponse.getValue() == null) {
            newHomeSuggestContentAdapter.clear();
            newHomeSuggestContentAdapter.notifyDataSetChanged();
            return;
        }


        List<HomeFunctionResponse.ValueBean.CardsBean> list = homeFunctionResponse.getValue().getCards();
        if (list == null) {
            newHomeSuggestContentAdapter.clear();
            newHomeSuggestContentAdapter.notifyDataSetChanged();
            return;
        }

        if (list.size() == 0) {
            newHomeSuggestContentAdapter.clear();
            newHomeSuggestContentAdapter.notifyDataSetChanged();
            return;
        }

        // Only cards of type 1 are goods. Their ids are joined into one request, and no request is
        // sent when there are none.
        List<String> goodsIds = new ArrayList<>();
        for (HomeFunctionResponse.ValueBean.CardsBean cardsBean : list) {
            if (cardsBean.getType() == 1) {
                //商品
                goodsIds.add(String.valueOf(cardsBean.getCardId()));
            }
        }

        if (goodsIds.size() > 0) {
            String ids = TextUtil.listToString(goodsIds);
            Api.getInstance().getApiService().homeCardGoodsRequest(ids).compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new Subscriber<BaseHttpRespData<List<HomeCardGoodsResponse>>>() {
                        @Override
                        public void onSuccess(BaseHttpRespData<List<HomeCardGoodsResponse>> data) {
                            if (data == null) {
                                return;
                            }

                            if (data.getData() == null) {
                                return;
                            }

                            List<HomeCardGoodsResponse> homeCardGoodsResponseList = data.getData();
                            //设置商品
                            newHomeSuggestAdapter.setHomeCardGoodsResponseList(homeCardGoodsResponseList);
                            //显示正常的数据
                            newHomeSuggestAdapter.setShowContent(true);
                            newHomeSuggestAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public boolean onFailed(Throwable t) {
                            return false;
                        }
                    });
        }
        // The card list is shown at once. The goods details arrive later and switch the adapter to
        // its full content.
        newHomeSuggestAdapter.setData(list);
        newHomeSuggestAdapter.notifyDataSetChanged();
    }

    private void loadData(final Boolean clickTab, final Boolean showLoading) {
        // Starting again from offset 0 removes the old footer and nulls it, so updata can add a
        // fresh one only if this first page is short.
        if (mPageRequest.offset == 0) {
            if (noMoreAdapter != null && mDelegateAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
        }

        // Unlike getAllGoods, this passes the type to a single endpoint instead of choosing an
        // endpoint by type.
        Api.getInstance().getApiService().indexGoods(mPageRequest.offset, mPageRequest.limit, mPageRequest.type)
                .compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>(showLoading, mRefresh) {

            @Override
            public boolean onFailed(Throwable t) {
                mEmptyAdapter.setData(R.layout.net_empty_item);
                mEmptyAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> t) {
                mEmptyAdapter.setData(R.layout.net_empty_item);
                mEmptyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(final BaseHttpRespData<List<GoodsResponse>> response) {
                if (mPageRequest.offset == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefresh.setRefreshing(false);
                            updata(clickTab, response);
                        }
                    }, 200);
                } else {
                    updata(clickTab, response);
                }
            }
        });
    }

    private void getAllGoods(final Boolean clickTab, final Boolean showLoading) {
        if (mPageRequest == null) {
            return;
        }

        // Starting again from offset 0 removes the old footer and nulls it, so updata can add a
        // fresh one only if this first page is short.
        if (mPageRequest.offset == 0) {
            if (noMoreAdapter != null && mDelegateAdapter != null) {
                mDelegateAdapter.removeAdapter(noMoreAdapter);
                noMoreAdapter = null;
            }
        }

        Api api = Api.getInstance();
        ("0".equals(mPageRequest.type)
                ? api.getApiService().allGoodsRequest(mPageRequest.offset, mPageRequest.limit)
                : "1".equals(mPageRequest.type)
                ? api.getApiService().newGoodsRequest(mPageRequest.offset, mPageRequest.limit)
                : "2".equals(mPageRequest.type)
                ? api.getApiService().freeGoodsRequest(mPageRequest.offset, mPageRequest.limit)
                : api.getApiService().rebateGoodsRequest(mPageRequest.offset, mPageRequest.limit))
                .compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>(showLoading, mRefresh) {
            @Override
            public boolean onFailed(Throwable t) {
                mEmptyAdapter.setData(R.layout.net_empty_item);
                mEmptyAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> t) {
                mEmptyAdapter.setData(R.layout.net_empty_item);
                mEmptyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(final BaseHttpRespData<List<GoodsResponse>> response) {
                // Offset is read when the response arrives, not when it was sent. A first page is
                // applied 200 ms later, right after the refresh spinner stops; later pages are
                // applied at once.
                if (mPageRequest.offset == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefresh.setRefreshing(false);
                            updata(clickTab, response);
                        }
                    }, 200);
                } else {
                    updata(clickTab, response);
                }
            }
        });
    }

    /**
     * Applies one page of goods. Any success clears the empty-state row. Offset 0 replaces the
     * list, even with null or empty data. Later offsets only append a non-empty page.
     */
    private void updata(boolean clickTab, BaseHttpRespData<List<GoodsResponse>> response) {
        mEmptyAdapter.clear();
        mEmptyAdapter.notifyDataSetChanged();
        if (mPageRequest.offset == 0) {
            mHomeGoodsAdapter.setData(response.getData());
            mHomeGoodsAdapter.notifyDataSetChanged();
            if (clickTab) {
                // Only a tab-driven load scrolls the grid back to the tab row, placed 112 dp from
                // the top.
                mLayoutManager.scrollToPositionWithOffset(mTabPosition, DPUtil.dip2px(getContext(), 112f));
            }
        } else {
            if (response.getData() != null && response.getData().size() != 0) {
                mHomeGoodsAdapter.addData(response.getData());
                mHomeGoodsAdapter.notifyDataSetChanged();
            }
        }

        //首页无数据时不显示没有更多
        if (mPageRequest.offset == 0
                && response.getData() != null
                && response.getData().size() == 0) {
            return;
        }

        //判断数据，显示没有更多数据了
        if (response.getData() == null
                || response.getData().size() < mPageRequest.limit) {

            if (noMoreAdapter == null) {
                noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
                mDelegateAdapter.addAdapter(noMoreAdapter);
            }
        }
    }


    private StickyLayoutHelper stickyLayoutHelper;
    private static final int height = 240;

    private void recyclerViewListener() {
        final int changeHeight = DPUtil.dip2px(getContext(), height);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalScroll += dy;

                RecyclerView.LayoutManager layoutManagerTemp = recyclerView.getLayoutManager();

                if (layoutManagerTemp instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) layoutManagerTemp;
                    //找出RecyclerView第一个可见的item position
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstItemPosition == 0) {

                        // Cross-fades the two title bars over the first 240 dp of scroll. At
                        // density 3 that is 720 px, so a top of -360 gives alpha 0.5. Once the
                        // first row leaves the screen, rl_2 is fully shown.
                        float alpha = (-mRecyclerView.getChildAt(0).getTop()) / (float) changeHeight;
                        mRl_2.setAlpha(alpha);
                        mRl_1.setAlpha(1 - alpha);
                    } else {

                        mRl_1.setAlpha(0f);
                        mRl_2.setAlpha(1f);
                    }
                }

                // The return-to-top button appears after scrolling two screen heights in total. On
                // a 1920 px screen that is 3840 px. dy is signed, so scrolling back up hides it
                // again.
                if (totalScroll >= phoneHeight * 2) {
                    returnTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnTopImageView.setVisibility(View.GONE);
                }

                if (newHomeTabAdapter != null) {
                    // tabStick remembers the last sticky state, so the tab background is changed
                    // and redrawn only on a transition, not on every scroll event.
                    if (stickyLayoutHelper.isStickyNow()) {
                        //吸顶

                        if (!tabStick) {
                            //如果是之前没有滑动的
                            tabStick = true;

                            //设置背景为白色
                            newHomeTabAdapter.setBackWhite(true);
                            newHomeTabAdapter.notifyDataSetChanged();
                        }

                    } else {
                        //没有吸顶
                        if (tabStick) {
                            //之前是滑动吸顶
                            tabStick = false;

                            //取消白色背景
                            newHomeTabAdapter.setBackWhite(false);
                            newHomeTabAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when ClickUtil.notFastClick allows them.
        if (ClickUtil.notFastClick()) {
            switch (v.getId()) {
                case R.id.iv_msg_white:
                case R.id.iv_msg_black:
                    checkMsgLogin(true);
                    break;
                case R.id.iv_coin_white:
                case R.id.iv_coin_black:
                    checkMsgLogin(false);
                    break;
                case R.id.iv_return_top:
                    // Returning to top also reloads the first page of goods, the banner and the
                    // order hint.
                    mRecyclerView.smoothScrollToPosition(0);
                    refreshView();

                    break;
            }
        }
    }

    /**
     * Opens messages when isCheckMsg is true and the sign page when it is false. Without a token,
     * or without a bound phone, the matching static callback must be set before that screen
     * starts. The callback opens the target only when it receives a non-empty result.
     */
    private void checkMsgLogin(final boolean isCheckMsg) {

        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            LoginActivity.callback = new Callback1<String>() {
                @Override
                public void execute(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        if (isCheckMsg) {
                            startActivity(new Intent(getActivity(), MessageActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), SignActivity.class));
                        }
                    }
                }
            };
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.phone)) {
            BindPhoneActivity.callback1 = new Callback1<String>() {
                @Override
                public void execute(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        if (isCheckMsg) {
                            startActivity(new Intent(getActivity(), MessageActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), SignActivity.class));
                        }
                    }
                }
            };
            startActivity(new Intent(getActivity(), BindPhoneActivity.class));
            return;
        }

        if (isCheckMsg) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        } else {
            startActivity(new Intent(getActivity(), SignActivity.class));
        }
    }

    /**
     * 定位到tab栏的位置
     *
     * @param position 0表示首页全部
     */
    public void setCurrentItem(int position) {
        if (newHomeTabAdapter != null) {
            newHomeTabAdapter.update(position);

            // Recomputed from current adapter sizes, so rows cleared after loading shift the
            // target. It starts at 1 for the row ahead of the recommendation adapters and adds 1
            // for the mode-1 card row. For example, 1 + 1 + 1 + 1 = 4 in mode 1.
            int topPosition = 1;
            if (newHomeSuggestAdapter != null) {
                topPosition += newHomeSuggestAdapter.getItemCount();
            }

            if (newHomeSuggestContentAdapter != null) {
                topPosition += newHomeSuggestContentAdapter.getItemCount();
            }

            if (SPUtil.get().getAppMode() == 1) {
                topPosition++;
            }

            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(topPosition, DPUtil.dip2px(getContext(), 70f));
            }
        }
    }


    @Override
    public void onResume() {
        // Badges are fetched again on every resume while logged in. This also happens when the
        // fragment first appears.
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            messagesSummary();
            initCoinView();
        }
        super.onResume();
    }
}
