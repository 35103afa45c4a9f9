/*
 * Fetches banner settings from the API, fills an MZBannerView with them and sends taps on a banner
 * to a screen chosen by that banner's ad type. getBannerInfo subscribes to the request; on success
 * it either hides the view or gives the banner list to setPages, with BannerViewHolder as the page
 * factory. Each holder inflates a rounded image and loads it with Glide, and only once the image
 * is ready does it attach a click listener that calls doBannerClick. The comeType given to the
 * constructor is read by the holders, which use it for side margins, and by doBannerClick, which
 * uses it to route ad type 9.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.response.BannerResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.view.RoundAngleImageView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:banner点击通用工具
 */
public class BannerClickUtil {

    /**
     * Source tag set by the caller: "sign" narrows the banner margins, and "me" or "home" send ad
     * type 9 taps to the invite screen instead of the system share.
     */
    private String comeType;

    public BannerClickUtil(String comeType){
        this.comeType = comeType;
    }

    /**
     * Runs asynchronously, so the view keeps its current visibility until a response arrives, and
     * it keeps it for good if the request fails.
     */
    public void getBannerInfo(final MZBannerView mzBannerView, String type) {
        Api.getInstance().getApiService().bannerRequest(10004, type, new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<BannerResponse>>() {
                    // Returns false to the Subscriber base without touching the view, so a failed
                    // request leaves the banner as it already was.
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<BannerResponse> data) {
                        // The view is hidden (GONE) when the payload or its value is null, when
                        // isShow is 0, or when the banner list is null or empty; it is shown only
                        // when there is at least one banner.
                        if (data.getData() != null && data.getData().value != null) {
                            BannerResponse response = data.getData();
                            if (response.value.getIsShow() == 0) {
                                mzBannerView.setVisibility(View.GONE);
                            } else {
                                if(response.value.getBanners()!=null && response.value.getBanners().size()>0 ){
                                    // Copies the banners into a new list, so setPages gets its own
                                    // list rather than the response's.
                                    List<BannerResponse.BannerValue.BannersBean> mList = new ArrayList<>();
                                    mList.addAll(data.getData().value.getBanners());
                                    mzBannerView.setVisibility(View.VISIBLE);
                                    // With a single banner, looping is turned off; with two or
                                    // more, looping is left as the view already had it.
                                    if(mList.size()<=1){
                                        mzBannerView.setCanLoop(false);
                                        //禁用内置循环
                                    }
                                    // Pages advance every 3000 ms once start() runs; start() is
                                    // called only after setPages has supplied the pages.
                                    mzBannerView.setDelayedTime(3000);
                                    // The creator returns a new holder on every call, so no two
                                    // pages share a holder or its imageView field.
                                    mzBannerView.setPages(mList, new MZHolderCreator<BannerViewHolder>() {
                                        @Override
                                        public BannerViewHolder createViewHolder() {
                                            return new BannerViewHolder();
                                        }
                                    });
                                    mzBannerView.start();
                                }else{
                                    mzBannerView.setVisibility(View.GONE);
                                }

                            }
                        } else {
                            mzBannerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * @Description: Banner自定义View
     */
    public class BannerViewHolder implements MZViewHolder<BannerResponse.BannerValue.BannersBean> {
        /**
         * Set in createView and read later by onBind's Glide callback, so each holder draws into
         * and listens on the image view it inflated itself.
         */
        private RoundAngleImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_corners_banner, null);
            imageView = view.findViewById(R.id.iv_common_banner);
            // The cast needs the image's parent in item_corners_banner to be a FrameLayout. Side
            // margins are 15dp by default and shrink to 10dp only when comeType is "sign".
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lp.leftMargin = DPUtil.dip2px(context, 15);
            lp.rightMargin = DPUtil.dip2px(context, 15);
            if(!TextUtils.isEmpty(comeType) && "sign".equals(comeType)){
                lp.leftMargin = DPUtil.dip2px(context, 10);
                lp.rightMargin = DPUtil.dip2px(context, 10);
            }
            imageView.setLayoutParams(lp);
            return view;
        }

        /**
         * The click listener is attached only when Glide delivers a non-null drawable. Until then
         * the placeholder shows and taps do nothing, and they keep doing nothing if the load never
         * succeeds.
         */
        @Override
        public void onBind(final Context context, int position, final BannerResponse.BannerValue.BannersBean bannersBean) {
            Glide.with(context).load(bannersBean.getImgUrl()).placeholder(R.mipmap.banner_place_pic).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (resource != null) {
                        imageView.setImageDrawable(resource);
                        imageView.setOnClickListener(new OnVibrateSafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                // Passes this page's bean and the outer comeType to the shared
                                // static router.
                                doBannerClick(context, bannersBean,comeType);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Static, so it can be called without a BannerClickUtil. Ad types 0, 1 and 2 each open a
     * different goods detail screen with goodsId under GOODS_ID, and skip when goodsId is empty.
     * Type 9 opens the invite screen or the share sheet, type 10 opens a web page, and any other
     * type, a null bean or a null context does nothing. Example: adType 2 with goodsId "" returns
     * without starting anything.
     */
    public static void doBannerClick(final Context context, BannerResponse.BannerValue.BannersBean bannersBean,String comeType) {
        if (bannersBean == null) return;
        if (context == null) return;
        if (bannersBean.getAdType() == 0) {
            if (TextUtils.isEmpty(bannersBean.getGoodsId())) {
                return;
            }
            context.startActivity(new Intent(context, FreeGoodsDetailsActivity.class)
                    .putExtra(IuleConstant.GOODS_ID, bannersBean.getGoodsId()));
        } else if (bannersBean.getAdType() == 1) {
            if (TextUtils.isEmpty(bannersBean.getGoodsId())) {
                return;
            }
            context.startActivity(new Intent(context, GoodsFreeTryoutsDetailsActivity.class)
                    .putExtra(IuleConstant.GOODS_ID, bannersBean.getGoodsId()));
        } else if (bannersBean.getAdType() == 2) {
            if (TextUtils.isEmpty(bannersBean.getGoodsId())) {
                return;
            }
            context.startActivity(new Intent(context, GoodsRebateDetailsActivity.class)
                    .putExtra(IuleConstant.GOODS_ID, bannersBean.getGoodsId()));
        } else if(bannersBean.getAdType() == 9){

            // Only comeType "me" or "home" reaches InviteFriendsActivity; null, "sign" or any
            // other value falls back to the system share.
            if(!TextUtils.isEmpty(comeType) && ("me".equals(comeType) || "home".equals(comeType))){
                context.startActivity(new Intent(context,InviteFriendsActivity.class));
            }else{
                SystemShareUtil.startSystemShare(context);
            }

        }else if(bannersBean.getAdType() == 10){
            // Action goes in as the "url" extra as it is. The "title" extra is added only when the
            // title is non-empty, so otherwise the web screen gets no title extra at all.
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("url", bannersBean.getAction());
            if(!TextUtils.isEmpty(bannersBean.getTitle())){
                intent.putExtra("title",bannersBean.getTitle());
            }
            context.startActivity(intent);
        }
    }
}
