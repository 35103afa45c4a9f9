/*
 * Shows a result screen for one goods item whose id comes from the launching intent. It first
 * loads the item details; only when they arrive non-null does it open a red-pack popup and build
 * the list: a header, an invite footer whose action opens sharing, a title row, then a two-column
 * recommendation grid or a "no more suggestions" row. The popup's callback sends a share request
 * for the item's order; success sets showCoinPopup, and the next onResume plays a coin sound and
 * shows a reward toast. The customer-service button works before the details arrive, then with
 * only an empty argument.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.home.adaper.NoMoreAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.FreeTitleAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.MoreRecommendAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NewPersonResultHeadAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.NotSuggestAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultInvitesFootAdapter;
import com.dalvanix.lhm.ui.popup.RedPackPopup;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.ShareUtil;
import com.lxj.xpopup.XPopup;

import java.util.List;

public class NewPersonApplyResultActivity extends BaseActivity {


    private RecyclerView mRecyclerView;

    private ImageView mIv_back;

    private DelegateAdapter mDelegateAdapter;


    /**
     * Null until the details request succeeds; the customer-service click checks it to pick which
     * call to make.
     */
    private GoodsDetailsResponse mData;
    private MoreRecommendAdapter mMoreRecommendAdapter;


    private RedPackPopup redPackPopup;
    private String mGoodsId;
    private ImageView customeImageView;
    /**
     * Set by a successful share request and consumed by the next onResume, which clears it so the
     * reward shows once.
     */
    private boolean showCoinPopup = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_new_person_apply_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is missing, and that null is then passed on
        // to the details request.
        mGoodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        findView();
        bindClick();
        loadData();
    }


    private void loadData() {
        OrderUpdateManage.getInstance().updateAllOrder();
        Api.getInstance().getApiService().goodDetail(mGoodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<GoodsDetailsResponse>>() {


                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<GoodsDetailsResponse> goodsDetailsResponse) {
                        mData = goodsDetailsResponse.getData();
                        // With null data nothing further is built, so the list has no adapter and
                        // no popup appears.
                        if (mData != null) {
                            initData();
                        }
                    }
                });
    }

    /**
     * Used when recommendations fail or come back empty; the grid adapter stays in place with no
     * items, and this row follows it.
     */
    private void loadNoMoreSuggest() {
        NotSuggestAdapter notSuggestAdapter = new NotSuggestAdapter(new LinearLayoutHelper());
        notSuggestAdapter.setData(getString(R.string.no_more_suggest));
        mDelegateAdapter.addAdapter(notSuggestAdapter);
    }

    private void loadMoreGoods() {
        // Two columns, with the gap and side margins converted from dp to pixels.
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2);
        staggeredGridLayoutHelper.setVGap(DPUtil.dip2px(this, 4));
        staggeredGridLayoutHelper.setMarginLeft(DPUtil.dip2px(this, 8));
        staggeredGridLayoutHelper.setMarginRight(DPUtil.dip2px(this, 8));
        mMoreRecommendAdapter = new MoreRecommendAdapter(staggeredGridLayoutHelper);
        // The grid is added before its request, so it sits after the title row, and any row added
        // on completion comes after it.
        mDelegateAdapter.addAdapter(mMoreRecommendAdapter);
        Api.getInstance().getApiService().recommendGoods()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<GoodsResponse>>>() {


                    @Override
                    public boolean onFailed(Throwable e) {
                        loadNoMoreSuggest();
                        return false;
                    }

                    // Server errors are handled the same way as network failures, by showing the
                    // "no more suggestions" row.
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<GoodsResponse>>> t) {
                        loadNoMoreSuggest();
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<GoodsResponse>> moreRecommendResponse) {
                        if (moreRecommendResponse.getData() == null || moreRecommendResponse.getData().size() == 0) {
                            loadNoMoreSuggest();
                        } else {
                            mMoreRecommendAdapter.setData(moreRecommendResponse.getData());
                            mMoreRecommendAdapter.notifyDataSetChanged();
                            // The end footer is appended only after the grid has items.
                            NoMoreAdapter noMoreAdapter = new NoMoreAdapter(new LinearLayoutHelper());
                            mDelegateAdapter.addAdapter(noMoreAdapter);
                        }

                    }


                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coins are granted after returning from a successful share
        if (showCoinPopup) {
            // Cleared before showing, so a later resume does not repeat the reward.
            showCoinPopup = false;
            // The amount is fixed here and shown as "+1000" through the "+%s" format.
            showRewardSuccess(1000);
        }
    }

    private void showRewardSuccess(int amount) {

        try {
            // MediaPlayer.create returns null when it fails; the call that follows would then
            // throw, and the catch lets the toast still show. The player releases itself when
            // playback ends.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.gold_coin);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A custom-view toast built with the application context, centred on screen.
        Toast toast = new Toast(App.getContext());
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.toast_reward_success, null);
        TextView tvAmount = view.findViewById(R.id.tv_coin_reward_success);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("分享成功！");
        tvAmount.setText(String.format("+%s", amount));
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mIv_back = findViewById(R.id.iv_back);
        customeImageView = findViewById(R.id.iv_custome);
    }

    private void bindClick() {
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        customeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the details load, only an empty argument is sent; afterwards the item's
                // name, "0", unit price, picture URL, platform link and id are each turned into a
                // String by concatenation.
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(NewPersonApplyResultActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(NewPersonApplyResultActivity.this,
                            mData.name + "",
                            "0",
                            mData.unitPrice + "",
                            mData.picUrl + "",
                            mData.platformLink + "",
                            mGoodsId + ""
                    );
                }

            }
        });
    }


    private void initData() {

        // The popup is shown before the list is built, and neither back nor an outside touch
        // dismisses it.
        redPackPopup = new RedPackPopup(this);
        redPackPopup.setCallback(new Callback0() {
            @Override
            public void execute() {
                // The share request uses the order id taken from the loaded details.
                Api.getInstance().getApiService().orderShareRequest(mData.orderId)
                        .compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                            @Override
                            public void onSuccess(BaseHttpRespData baseHttpRespData) {
                                // Only the flag is set here; the coin toast waits for the next
                                // onResume.
                                showCoinPopup = true;
                            }

                            @Override
                            public boolean onFailed(Throwable e) {
                                return false;
                            }
                        });
            }
        });
        new XPopup.Builder(NewPersonApplyResultActivity.this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(redPackPopup).show();
        // A new layout manager and delegate adapter are created each time initData runs. Rows are
        // added in order: head, invite footer, title, grid, then the end or "no more suggestions"
        // row.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        NewPersonResultHeadAdapter headAdapter = new NewPersonResultHeadAdapter(new LinearLayoutHelper());
        headAdapter.setData(mData);
        mDelegateAdapter.addAdapter(headAdapter);
        mRecyclerView.setAdapter(mDelegateAdapter);
        // The footer's callback opens the share popup for the loaded details.
        TryOutApplyResultInvitesFootAdapter footAdapter = new TryOutApplyResultInvitesFootAdapter(new LinearLayoutHelper(), this, mData);
        footAdapter.setCallback(new Callback0() {
            @Override
            public void execute() {
                ShareUtil shareUtil = new ShareUtil();
                shareUtil.showSharePopup(NewPersonApplyResultActivity.this, mData);
            }
        });
        mDelegateAdapter.addAdapter(footAdapter);
        FreeTitleAdapter freeTitleAdapter = new FreeTitleAdapter(new LinearLayoutHelper());
        freeTitleAdapter.setDefaultBackground(0);
        freeTitleAdapter.addData(getString(R.string.more_suggest));
        mDelegateAdapter.addAdapter(freeTitleAdapter);
        loadMoreGoods();


    }
}
