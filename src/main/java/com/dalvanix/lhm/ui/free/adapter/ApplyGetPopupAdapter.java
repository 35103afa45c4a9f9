/*
 * Renders the cards of a popup shown after a trial application, and each Integer item picks the
 * card type. An item equal to 1 builds an invite card: a nested vlayout grid of invite slots sized
 * by ordersResponse.needInviteAmount, which then fetches the inviter pictures for the order. Any
 * other value builds a ticket card, which fetches coupons for the order's goods and passes coupon
 * choices on through callback1. The setters for the order, goods details and callbacks must run
 * before binding, because convert reads those fields when each card is bound.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.MyTicketResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.goods.adapter.ChooseCouponAdapter;
import com.dalvanix.lhm.ui.order.adapter.TryOutApplyResultInvitesBodyAdapter;
import com.dalvanix.lhm.util.ShareUtil;

import java.util.Arrays;
import java.util.List;

/**
 * @Description:试用申请提交申请成功弹框 中奖
 */
public class ApplyGetPopupAdapter extends CommonDelegateAdapter<Integer> {
    /**
     * Handed to ChooseCouponAdapter in the ticket card, so a coupon picked there reaches the
     * caller.
     */
    private Callback1<String> callback1;
    private FragmentActivity activity;
    /**
     * Supplies needInviteAmount and orderId to the invite card and goodId to the ticket card; the
     * invite card draws nothing while this is null.
     */
    private OrdersResponse ordersResponse;
    private GoodsDetailsResponse goodsDetailsResponse;
    private Callback0 callback0;

    public ApplyGetPopupAdapter(LayoutHelper layoutHelper, FragmentActivity activity) {
        super(layoutHelper);
        this.activity = activity;
    }

    public void setCallback1(Callback1<String> callback1) {
        this.callback1 = callback1;
    }

    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    public void setOrdersResponse(OrdersResponse ordersResponse) {
        this.ordersResponse = ordersResponse;
    }

    public void setGoodsDetailsResponse(GoodsDetailsResponse goodsDetailsResponse) {
        this.goodsDetailsResponse = goodsDetailsResponse;
    }

    @Override
    public void convert(ViewHolder holder, Integer s, int position) {
        // Each card is 40dp narrower than the screen. For example, a 1080px-wide screen at density
        // 3 gives 1080 - 120 = 960px.
        DisplayMetrics dm = holder.getContext().getResources().getDisplayMetrics();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = dm.widthPixels - DPUtil.dip2px(holder.getContext(), 40);
        holder.itemView.setLayoutParams(layoutParams);
        // getItemType returns the item value itself, so the same value picks both the inflated
        // layout and the setup method here.
        if (s == 1) {
            initInviteView(holder);
        } else {
            initTickView(holder);
        }
    }

    private void initInviteView(ViewHolder holder) {
        if (ordersResponse == null) {
            return;
        }
        holder.setText(R.id.tv_title, "邀请" + ordersResponse.needInviteAmount + "名好友即可成功领取");
        RecyclerView mInviteView = holder.getView(R.id.rv_invite);
        View leftView = holder.getView(R.id.view_left);
        View rightView = holder.getView(R.id.view_right);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mInviteView.getLayoutParams();

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(holder.getContext());
        mInviteView.setLayoutManager(layoutManager);

        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        mInviteView.setAdapter(delegateAdapter);

        // Starts with four columns. With four or more invites, each column gets an equal weight of
        // 25.
        GridLayoutHelper glh = new GridLayoutHelper(4);
        float[] weight;
        if (ordersResponse.needInviteAmount >= 4) {
            weight = new float[]{25, 25, 25, 25};
        } else {
            // With fewer than four invites there is one column per invite, and the grid's weight
            // is set against the two spacer views so that each slot keeps a quarter of the row.
            // For example, 2 invites gives spacer weights 2 and 2 and a grid weight of 4, so the
            // grid is half the row. 3 invites gives 1, 1 and 6, which is 75%. 1 invite gives 3, 3
            // and 2, which is 25%.
            glh = new GridLayoutHelper(ordersResponse.needInviteAmount);
            leftView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4 - ordersResponse.needInviteAmount));
            rightView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4 - ordersResponse.needInviteAmount));
            weight = new float[ordersResponse.needInviteAmount];
            Arrays.fill(weight, 100 / ordersResponse.needInviteAmount);
            linearLayoutParams.weight = ordersResponse.needInviteAmount * 2;
        }
        glh.setBgColor(Color.parseColor("#ffffff"));
        // Explicit weights are applied only in the four-or-more case; for fewer invites, the
        // column count and the spacer weights set the widths.
        if (ordersResponse.needInviteAmount >= 4)
            glh.setWeights(weight);
        glh.setMarginLeft(DPUtil.dip2px(holder.getContext(), 10));
        glh.setMarginRight(DPUtil.dip2px(holder.getContext(), 10));
        glh.setVGap(DPUtil.dip2px(holder.getContext(), 10));
        TryOutApplyResultInvitesBodyAdapter mTryOutApplyResultInvitesBodyAdapter = new TryOutApplyResultInvitesBodyAdapter(glh, activity, goodsDetailsResponse);
        // The body adapter receives the number of required invites as its data.
        mTryOutApplyResultInvitesBodyAdapter.setData(ordersResponse.needInviteAmount);
        delegateAdapter.addAdapter(mTryOutApplyResultInvitesBodyAdapter);
        mInviteView.setLayoutParams(linearLayoutParams);
        // Pictures are requested only when the order has an id. On success, the list goes into the
        // grid adapter and the whole grid redraws.
        if (!TextUtils.isEmpty(ordersResponse.orderId)) {
            Api.getInstance().getApiService().orderInvitePics(ordersResponse.orderId)
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new IuleSubscriber<BaseHttpRespData<List<String>>>() {
                        @Override
                        public void onSuccess(BaseHttpRespData<List<String>> response) {
                            mTryOutApplyResultInvitesBodyAdapter.setImageList(response.getData());
                            mTryOutApplyResultInvitesBodyAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public boolean onFailed(Throwable e) {
                            return false;
                        }
                    });
        }
        // The invite button opens the share popup for the goods held in goodsDetailsResponse.
        holder.getView(R.id.tv_invite_friends).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ShareUtil mShareUtil = new ShareUtil();
                mShareUtil.showSharePopup(activity, goodsDetailsResponse);
            }
        });


    }

    private void initTickView(ViewHolder holder) {
        // When the ticket card is the only item, a 20dp left margin together with the 40dp
        // narrower width centres it on screen.
        if (this.getItemCount() == 1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.leftMargin = DPUtil.dip2px(holder.getContext(), 20);
            holder.itemView.setLayoutParams(layoutParams);
        }


        holder.setText(R.id.tv_conent, Html.fromHtml("使用必中券可<font color='#FF6838'>下单领取商品</font>"));
        RecyclerView mRecyclerView = holder.getView(R.id.rv_ticket);
        ImageView noTicketImageView = holder.getView(R.id.iv_no_ticket);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(holder.getContext()));
        // goodId is parsed as an int for the coupon request. Only a non-null, non-empty list
        // replaces the list adapter, hides the no-ticket image and switches the title and content
        // text; otherwise the card keeps its default text and image.
        Api.getInstance().getApiService().goodsCouponsRequest(Integer.parseInt(ordersResponse.goodId))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<MyTicketResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<MyTicketResponse>> data) {
                        if (data != null && data.getData() != null && data.getData().size() > 0) {
                            // A new ChooseCouponAdapter is built on each successful response, and
                            // it carries callback1 so that a coupon tap reaches the popup's owner.
                            ChooseCouponAdapter mChooseCouponAdapter = new ChooseCouponAdapter(new LinearLayoutHelper());
                            mChooseCouponAdapter.setData(data.getData());
                            mChooseCouponAdapter.setCallback1(callback1);
                            mRecyclerView.setAdapter(mChooseCouponAdapter);
                            if (noTicketImageView != null)
                                noTicketImageView.setVisibility(View.GONE);
                            holder.setText(R.id.tv_title, "您有必中券可使用");
                            holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_content, Html.fromHtml("使用必中券可<font color='#FF783A'>下单领取商品</font>"));
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });


    }

    @Override
    public int getItemType(int position) {
        // The item value is used directly as the view type.
        return getData(position);
    }

    @Override
    public int inflaterLayout(int viewType) {
        // Only type 1 uses the invite layout; every other value falls through to the ticket
        // layout.
        if (viewType == 1) return R.layout.item_apply_invite_friends;
        else return R.layout.item_apply_ticket;
    }
}
