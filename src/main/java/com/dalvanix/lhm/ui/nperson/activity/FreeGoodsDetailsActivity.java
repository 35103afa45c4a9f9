/*
 * Shows the detail page for a free goods offer and drives its single order button through the
 * ordering flow. onCreate reads the goods id, binds views and clicks, then fetches the goods
 * detail; the first fetch builds a VirtualLayout list of stacked section adapters, while later
 * fetches with isUpdate true only restyle the button. setButtonView picks the button state from
 * mData: the user's existing order status, sold out, ended, or the default ordering state.
 * Ordering runs login, phone and account-binding checks and a confirm popup, places the order, and
 * opens the goods in the Taobao app. The page then returns to the order-writing screen through
 * onResume or a five-second timer, coordinated by the shared mData, toTaoBaoJump and isOnForground
 * fields.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.GoodViewMap;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.OrderRequest;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.ApplyFailActivity;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.nperson.adapter.FreeFlowPathAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeFlowPathRuleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeGoodsDetailsInfoAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.GoodsDetailsImageAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.activity.NewOrderDetailActivity;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.ui.popup.BindTbPopup;
import com.dalvanix.lhm.ui.popup.NpersonPopup;
import com.dalvanix.lhm.ui.popup.OrderSurePopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BindTaobaoUtil;
import com.dalvanix.lhm.util.CheckLoginUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.IntentUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.List;

public class FreeGoodsDetailsActivity extends BaseActivity {

    /**
     * Hosts the whole page as one list; its layout manager and DelegateAdapter are only set in
     * initData.
     */
    private RecyclerView mRecyclerView;
    /**
     * The button text and the container's background and click listener are rewritten by
     * setButtonView and the do*Init methods on every detail load.
     */
    private TextView mTv_order;
    private LinearLayout mLl_order;
    private View mIv_back;
    /**
     * Null until initData runs; loadMoreAdapter appends to it, which relies on loadMoreGoods being
     * started only after initData in loadData.
     */
    private DelegateAdapter mDelegateAdapter;
    /**
     * Kept so order() can skip creating a second bind popup while this one is still showing.
     */
    private BindTbPopup bindTbPopup;
    private OrderSurePopup orderSurePopup;
    /**
     * Read from the launching intent and used for the detail, view-report and order requests,
     * customer service and the order-writing screen.
     */
    private String goodsId;
    /**
     * Latest detail response, replaced on each successful loadData; click handlers read it when
     * tapped, so they see the newest data rather than the data present when they were attached.
     */
    private GoodsDetailsResponse mData;
    private TextView mTv_return_price;
    private ImageView serve_Iv;
    /**
     * Cancelled and hidden at the start of each setButtonView; only the task and write-order
     * states show it again, and only when failTime is still in the future.
     */
    private CountDownView mCountDownView;

    private static final String TAG = "FreeGoodsDetailsActivit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);

        // findView must run first because bindClick and the loadData callbacks use the view fields
        // it fills.
        findView();
        bindClick();
        loadData(false);
    }

    /**
     * Requests the notice list with type "2" and pushes it into the info adapter, then refreshes
     * that adapter so the notices appear after the list is already shown.
     */
    private void loadNotices(FreeGoodsDetailsInfoAdapter freeGoodsDetailsInfoAdapter){
        Api.getInstance().getApiService().notices("2")
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<NoticesResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<NoticesResponse>> data) {
                        // The adapter is captured when initData calls this method, so the notices
                        // land in the adapter created by that build.
                        if (freeGoodsDetailsInfoAdapter != null) {
                            freeGoodsDetailsInfoAdapter.setNotices(data.getData());
                            freeGoodsDetailsInfoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                });
    }

    /**
     * 新人0元商品页面统计
     */
    private void goodView() {
        Api.getInstance().getApiService().goodView(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        // The goods id is recorded only after the server accepts the report; a
                        // failed report leaves the map unchanged.
                        GoodViewMap.getInstance().put(goodsId);
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                });
    }

    /**
     * isUpdate false builds the page; isUpdate true, used by the order-writing screen callback and
     * toWriteOrderActivity, only refreshes mData and the button after an order step.
     */
    private void loadData(boolean isUpdate) {
        Api.getInstance().getApiService().goodDetail(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>(true) {
                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> data) {
                        mData = data.getData();
                        // Returning here keeps a refresh from calling initData again, which would
                        // create a new layout manager and adapter and re-add every section,
                        // including a second recommendation block.
                        if (isUpdate) {
                            setButtonView();
                            return;
                        }
                        initData();
                        // Two separate checks gate the extras: the view report needs a token login
                        // via CheckLoginUtil, while recommendations only need a non-empty token
                        // stored in SPUtil.
                        if (CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.token))
                            goodView();
                        if (!TextUtils.isEmpty(SPUtil.get().getToken()))
                            loadMoreGoods();
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                });
    }

    /**
     * Fetches recommended goods and appends them as extra sections below the detail sections.
     */
    private void loadMoreGoods() {
        Api.getInstance().getApiService().recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> data) {
                        loadMoreAdapter(data.getData());
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> rsp) {

                    }
                });
    }

    /**
     * Appends one line with the no-more-suggestions string after whatever sections
     * mDelegateAdapter already holds, so it needs initData to have run.
     */
    private void loadNoMoreSuggest() {
        final NotSuggestAdapter notSuggestAdapter = new NotSuggestAdapter(new LinearLayoutHelper());
        notSuggestAdapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(notSuggestAdapter);
    }

    /**
     * A null or empty list adds nothing, so no recommendation title appears without items;
     * otherwise the title, grid and end marker are added in that order, which is the order they
     * are drawn.
     */
    private void loadMoreAdapter(List<GoodsResponse> data) {
        if (data == null || data.size() == 0) return;

        final FreeTitleAdapter suggest = new FreeTitleAdapter(new LinearLayoutHelper());
        suggest.setDefaultBackground(0);
        suggest.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(suggest);


        // Two columns with a 4dp vertical gap and 8dp side margins, converted to pixels for this
        // screen by DPUtil.
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2);
        staggeredGridLayoutHelper.setVGap(DPUtil.dip2px(this, 4));
        staggeredGridLayoutHelper.setMarginLeft(DPUtil.dip2px(this, 8));
        staggeredGridLayoutHelper.setMarginRight(DPUtil.dip2px(this, 8));
        final MoreRecommendAdapter suggestGoodAdapter = new MoreRecommendAdapter(staggeredGridLayoutHelper);
        suggestGoodAdapter.setData(data);
        mDelegateAdapter.addAdapter(suggestGoodAdapter);

        final NoMoreAdapter noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(noMoreAdapter);
    }

    /**
     * Expects mData to be non-null, since mData.userAmount is read before any null check; every
     * section is added to one DelegateAdapter and drawn in the order it is added.
     */
    private void initData() {
        // The same VirtualLayoutManager instance must back both the delegate adapter and the
        // RecyclerView so the per-section layout helpers are applied.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new ParentDelegateAdapter(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        final FreeGoodsDetailsInfoAdapter freeGoodsInfoGoodsAdapter = new FreeGoodsDetailsInfoAdapter(new LinearLayoutHelper());
        freeGoodsInfoGoodsAdapter.setUserGetNum(mData.userAmount);
        freeGoodsInfoGoodsAdapter.setData(mData);
        mDelegateAdapter.addAdapter(freeGoodsInfoGoodsAdapter);

        //加载爆料信息
        loadNotices(freeGoodsInfoGoodsAdapter);

        final FreeFlowPathAdapter freeFlowPathAdapter = new FreeFlowPathAdapter(new LinearLayoutHelper());
        mDelegateAdapter.addAdapter(freeFlowPathAdapter);

        // 使用规则适配器
        final FreeFlowPathRuleAdapter freeFlowPathRuleAdapter = new FreeFlowPathRuleAdapter(new LinearLayoutHelper());
        freeFlowPathRuleAdapter.setData(mData);
        mDelegateAdapter.addAdapter(freeFlowPathRuleAdapter);

        // 商品详情标签
        if (mData != null && mData.detailPicUrl != null && mData.detailPicUrl.length > 0) {
            final FreeTitleAdapter freeTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
            freeTitleAdapter.addData(getString(R.string.goods_detail));
            freeTitleAdapter.setNewPersonCome(true);
            mDelegateAdapter.addAdapter(freeTitleAdapter);

            // 商品图片
            LinearLayoutHelper goodsComboHelper = new LinearLayoutHelper();
            GoodsDetailsImageAdapter goodsImageAdapter = new GoodsDetailsImageAdapter(goodsComboHelper);
            goodsImageAdapter.setNewPersonCome(true);
            for (int i = 0; i < mData.detailPicUrl.length; ++i) {
                goodsImageAdapter.addData(mData.detailPicUrl[i]);
            }
            mDelegateAdapter.addAdapter(goodsImageAdapter);
        }

        // Set after the synchronous sections are added; notices and recommendations arrive later
        // and update the same adapter.
        mRecyclerView.setAdapter(mDelegateAdapter);

        setButtonView();

    }

    /**
     * Resets the countdown and subsidy text, then chooses a state; for example haveOrder "1" with
     * an originStatus that OrderTypeUtil maps to OPERATE_WRITE_ORDER_TYPE leads to
     * doWriteOrderInit, while haveOrder "0" and leftAmount 0 shows the sold-out text on a gray
     * background.
     */
    private void setButtonView() {
        if (mData == null) return;
        // Without this reset a refresh could leave a timer running or subsidy text visible from
        // the previous state.
        if (null != mCountDownView) {
            mCountDownView.cancel();
            mCountDownView.setVisibility(View.GONE);
        }
        mTv_return_price.setVisibility(View.GONE);
        // An existing order takes priority over stock and activity status, so a user with an order
        // sees their order state even when leftAmount is 0.
        if ("1".equals(mData.haveOrder)) {
            int orderType = OrderTypeUtil.getOrderType(mData.originStatus);
            if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType) {
                doOrderTaskInit();
            } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType) {
                doWriteOrderInit();
            } else if (IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == orderType || IuleConstant.REBATE_SHIPPED_ORDER_TYPE == orderType || IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE == orderType) {
                doRebateInit();
            } else if (IuleConstant.HAVE_REBATE_ORDER_TYPE == orderType) {
                doHaveRebateInit();
            } else if (IuleConstant.HAVE_FAIL_ORDER_TYPE == orderType || IuleConstant.HAVE_REFUSE_ORDER_TYPE == orderType) {
                doFailInit();
            } else {
                // Order types not matched above fall back to the default ordering state.
                doDefaultInit();
            }
        } else if (mData.leftAmount <= 0) {
            mTv_order.setText("商品已被抢光");
            mLl_order.setBackgroundResource(R.drawable.shape_gray9_corners24);
        } else if ("3".equals(mData.status) || "4".equals(mData.status) || "5".equals(mData.status)) {
            mTv_order.setText("活动已结束");
            mLl_order.setBackgroundResource(R.drawable.shape_gray9_corners24);
        } else if ("6".equals(mData.status)) {
            mTv_order.setText("活动已结束");
            mLl_order.setBackgroundResource(R.drawable.shape_gray9_corners24);
        } else {
            doDefaultInit();
        }
    }

    /**
     * 没有下单并且活动还未结束
     */
    private void doDefaultInit() {
        mLl_order.setOnClickListener(orderClick);
        mTv_order.setText("前往淘宝下单");
        mTv_return_price.setVisibility(View.VISIBLE);
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mTv_return_price.setText(String.format("下单成功后会获得%s元补贴", mData.unitPrice));
    }

    /**
     * 普通任务状态
     */
    private void doOrderTaskInit() {
        mTv_order.setText("下单后领取返利");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);

        // failTime is in seconds; multiplying by 1000L converts it to milliseconds in long
        // arithmetic. For example, a failTime one hour ahead gives a remaining time of 3,600,000
        // ms, shown as 01:00:00.
        if (mData.failTime * 1000L > System.currentTimeMillis()) {
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setRemainingTime(mData.failTime * 1000L - System.currentTimeMillis());// 设置剩余时间
            mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    // Only hours, minutes and seconds are formatted; the day value from the
                    // listener is not shown.
                    String time = String.format("%02d:%02d:%02d", hour, minute, second);
                    mCountDownView.setText(String.format("请在%s内完成申请", time));
                }
            });
            mCountDownView.start();
        }

        // Users without user info or a bound account id are sent through binding first, and the
        // order-writing screen opens from the binding callback; bound users go there directly.
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                UserInfoBean info = ApiRequestUtil.getInstance().getUserInfoBean();
                if (info == null || TextUtils.isEmpty(info.getTaobaoId())) {
                    new BindTaobaoUtil().startBindTaobao(new Callback0() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(FreeGoodsDetailsActivity.this, FreeGoodsOrdeWritesActivity.class);
                            // The callback is a static field on the writing screen, assigned
                            // before the screen starts; each assignment replaces the previous one,
                            // and it refreshes only the button here via loadData(true).
                            FreeGoodsOrdeWritesActivity.callback0 = new Callback0() {
                                @Override
                                public void execute() {
                                    loadData(true);
                                }
                            };
                            intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                            intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                            startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(FreeGoodsDetailsActivity.this, FreeGoodsOrdeWritesActivity.class);
                    FreeGoodsOrdeWritesActivity.callback0 = new Callback0() {
                        @Override
                        public void execute() {
                            loadData(true);
                        }
                    };
                    intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                    intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 待填单状态
     */
    private void doWriteOrderInit() {
        mTv_order.setText("立即领取");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);

        if (mData.failTime * 1000L > System.currentTimeMillis()) {
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setRemainingTime(mData.failTime * 1000L - System.currentTimeMillis());// 设置剩余时间
            mCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    String time = String.format("%02d:%02d:%02d", hour, minute, second);
                    mCountDownView.setText(String.format("%s后将无法领取", time));
                }
            });
            mCountDownView.start();
        }

        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                UserInfoBean info = ApiRequestUtil.getInstance().getUserInfoBean();
                if (info == null || TextUtils.isEmpty(info.getTaobaoId())) {
                    new BindTaobaoUtil().startBindTaobao(new Callback0() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(v.getContext(), FreeGoodsOrdeWritesActivity.class);
                            FreeGoodsOrdeWritesActivity.callback0 = new Callback0() {
                                @Override
                                public void execute() {
                                    loadData(true);
                                }
                            };
                            intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                            intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                            v.getContext().startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(v.getContext(), FreeGoodsOrdeWritesActivity.class);
                    FreeGoodsOrdeWritesActivity.callback0 = new Callback0() {
                        @Override
                        public void execute() {
                            loadData(true);
                        }
                    };
                    intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                    intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * 已申请普通没有接快递的状态
     */
    private void doRebateInit() {
        mTv_order.setText("已申请体验");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent;
                intent = new Intent(v.getContext(), NewOrderDetailActivity.class);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 确认收货状态
     */
    private void doHaveRebateInit() {
        mTv_order.setText("已完成体验");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent;
                intent = new Intent(v.getContext(), NewOrderDetailActivity.class);
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 失败和拒绝的状体
     */
    private void doFailInit() {
        mTv_order.setText("您的申请已失效");
        mLl_order.setBackgroundResource(R.drawable.shape_next_bg);
        mLl_order.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent;
                if (60 == mData.originStatus || 61 == mData.originStatus) {
                    intent = new Intent(v.getContext(), ApplyFailActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, mData.id);
                } else {
                    intent = new Intent(v.getContext(), NewOrderDetailActivity.class);
                }
                intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_free_goods_details;
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mTv_order = findViewById(R.id.tv_order);
        mLl_order = findViewById(R.id.ll_order);
        mTv_return_price = findViewById(R.id.tv_return_price);
        serve_Iv = findViewById(R.id.iv_customer_service);
        mIv_back = findViewById(R.id.iv_back);
        mCountDownView = findViewById(R.id.cdv_time);
    }

    /**
     * Back only finishes the page; customer service sends goods fields when mData exists, each
     * concatenated with "" to give a String, and only an empty string before the detail has
     * loaded.
     */
    private void bindClick() {
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        serve_Iv.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(FreeGoodsDetailsActivity.this, "");
                    return;
                }
                CustomerServiceUtil.toCustomerServiceActivity(FreeGoodsDetailsActivity.this, mData.name + "",
                        "0", mData.unitPrice + "", mData.picUrl + "", mData.platformLink + "", goodsId + "");
            }
        });
    }

    /**
     * Ensures an account id is bound before ordering; in the binding path order() runs from the
     * binding callback instead of straight away.
     */
    private void bindTaobao() {
        UserInfoBean info = ApiRequestUtil.getInstance().getUserInfoBean();
        if (info == null || TextUtils.isEmpty(info.getTaobaoId())) {
            new BindTaobaoUtil().startBindTaobao(new Callback0() {
                @Override
                public void execute() {
                    order();
                }
            });
        } else
            order();
    }

    /**
     * Set when the Taobao app was launched after an order; cleared only inside
     * toWriteOrderActivity, and checked both by onResume and by the five-second timer callback.
     */
    private boolean toTaoBaoJump = false;

    /**
     * Checks run in a fixed order: new-reward status 1 shows a popup that closes the page, a
     * missing Taobao login shows the bind popup, and only then does the confirm popup place the
     * order and open the goods.
     */
    private void order() {
        UserInfoBean info = ApiRequestUtil.getInstance().getUserInfoBean();
        if (info != null && info.getNewRewardStatus() == 1){
            showNpersonPopup();
            return;
        }
        if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.taobao)) {
            // Repeated taps while the bind popup is showing are ignored instead of stacking
            // popups.
            if (bindTbPopup != null && bindTbPopup.isShow())
                return;
            bindTbPopup = new BindTbPopup(this, new Callback0() {
                @Override
                public void execute() {
                    bindTaobao();
                }
            });
            bindTbPopup.setNewperson(true);
            // Touching outside or pressing back cannot dismiss it, so the user must act on the
            // popup itself.
            new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(bindTbPopup).show();
            return;
        }
        // Same guard for the confirm popup, so one tap series sends at most one confirmation
        // dialog.
        if (orderSurePopup != null && orderSurePopup.isShow()) {
            return;
        }
        orderSurePopup = new OrderSurePopup(this);
        orderSurePopup.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Api.getInstance().getApiService().order(new OrderRequest(goodsId))
                        .compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new IuleSubscriber<BaseHttpRespData<String>>(true) {
                            @Override
                            public void onSuccess(BaseHttpRespData<String> data) {
                                // The Taobao app is opened only after the server accepts the
                                // order; the callback opens the writing screen only if the jump
                                // flag is still set.
                                toTaobao(mData, new Callback0() {
                                    @Override
                                    public void execute() {
                                        if (toTaoBaoJump)
                                            toWriteOrderActivity();
                                    }
                                });
                            }

                            @Override
                            public boolean onFailed(Throwable t) {
                                return false;
                            }
                        });
            }
        });
        new XPopup.Builder(FreeGoodsDetailsActivity.this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(orderSurePopup).show();
    }

    /**
     * When the Taobao app opens, the flag is set and a thread waits five seconds before running
     * the callback, also running it if interrupted; when it cannot open, a not-installed toast
     * appears and the flag stays as it was.
     */
    private void toTaobao(GoodsDetailsResponse goodsDetailsResponse, final Callback0 callback0) {
        IntentUtil util = new IntentUtil();
        if (util.jumpTaoBaoGoods(this, goodsDetailsResponse.platformLink)) {
            toTaoBaoJump = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(5 * 1000);
                        if (callback0 != null)
                            callback0.execute();
                    } catch (InterruptedException e) {
                        if (callback0 != null)
                            callback0.execute();
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            ToastUtil.makeText(FreeGoodsDetailsActivity.this, "未安装淘宝").show();
        }
    }

    /**
     * False between onPause and onResume; toWriteOrderActivity does nothing while false, so a
     * timer firing while the Taobao app is in front is skipped and onResume does the work on
     * return.
     */
    private boolean isOnForground = true;

    /**
     * Clears the jump flag first so the second trigger, timer or onResume, cannot open another
     * writing screen; it then refreshes the button, updates all orders and opens the writing
     * screen with only the goods id.
     */
    private void toWriteOrderActivity() {
        if (isOnForground) {
            toTaoBaoJump = false;
            loadData(true);
            OrderUpdateManage.getInstance().updateAllOrder();
            Intent intent = new Intent(FreeGoodsDetailsActivity.this, FreeGoodsOrdeWritesActivity.class);
            FreeGoodsOrdeWritesActivity.callback0 = new Callback0() {
                @Override
                public void execute() {
                    loadData(true);
                }
            };
            intent.putExtra(IuleConstant.GOODS_ID, goodsId);
            startActivity(intent);
        }
    }

    /**
     * Confirming closes this page; back and outside touches cannot dismiss the popup.
     */
    private void showNpersonPopup() {
        NpersonPopup npersonPopup = new NpersonPopup(this);
        npersonPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(npersonPopup).show();
    }

    @Override
    protected void onPause() {
        // Marks the page as hidden before the Taobao app or another screen comes to the front.
        isOnForground = false;
        super.onPause();
    }

    @Override
    public void finish() {
        // Stopping the countdown here ends its updates when the page is closed through finish.
        super.finish();
        if (null != mCountDownView) {
            mCountDownView.cancel();
        }
    }

    @Override
    protected void onResume() {
        // Set before the flag check so toWriteOrderActivity sees the page as being in front;
        // returning from the Taobao app after an order opens the writing screen here.
        isOnForground = true;
        if (toTaoBaoJump)
            toWriteOrderActivity();
        super.onResume();
    }

    /**
     * Taps before the detail has loaded do nothing; users without a token go to GuideActivity,
     * users without a bound phone go to BindPhoneActivity with meCome true, and everyone else
     * enters order().
     */
    private View.OnClickListener orderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mData) {
                if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.token)) {
                    startActivity(new Intent(getApplicationContext(), GuideActivity.class));
                } else if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.phone)) {
                    Intent intentPhone = new Intent(FreeGoodsDetailsActivity.this, BindPhoneActivity.class);
                    intentPhone.putExtra("meCome", true);
                    startActivity(intentPhone);
                } else {
                    order();
                }
            }
        }
    };
}
