/*
 * Binds the home page's banner item by sizing the carousel to one third of the screen width and
 * handing it the banner list. The carousel asks the holder creator for one BannerViewHolder per
 * page, calling createView and then onBind. Each page loads its image with Glide, and only a
 * completed load attaches the click handler that passes the banner to BannerClickUtil.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.BannerResponse;
import com.dalvanix.lhm.util.BannerClickUtil;
import com.dalvanix.lhm.util.MyBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.List;

public class HomeBannerAdapter extends BaseDelegateAdapter<BannerResponse> {

    public HomeBannerAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, BannerResponse data, int position) {
        MyBannerView bannerView = holder.getView(R.id.mbv_home_banner);
        DisplayMetrics dm = holder.getContext().getResources().getDisplayMetrics();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerView.getLayoutParams();
        // The height is derived from the screen width: a 1080 px wide screen gives a 360 px tall
        // banner. Sizing happens before the data checks, so the carousel is sized even when there
        // are no pages to show.
        params.height = dm.widthPixels / 3;
        bannerView.setLayoutParams(params);

        // If there is no value or no banner list, the method returns before any pages are set or
        // scrolling starts.
        if (data.value == null) return;
        if (data.value.getBanners() == null) return;

        List<BannerResponse.BannerValue.BannersBean> banners = data.value.getBanners();
        // With zero or one banner, looping is switched off. This line never switches it back on.
        if (banners.size() <= 1) bannerView.setCanLoop(false);
        // The carousel waits 3000 ms before moving to the next page.
        bannerView.setDelayedTime(3000);
        bannerView.setPages(banners, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        bannerView.start();
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_banner;
    }

    /**
     * Renders one carousel page. createView stores the inflated ImageView in the field so that
     * onBind, which runs after it, can fill that same view.
     */
    public class BannerViewHolder implements MZViewHolder<BannerResponse.BannerValue.BannersBean> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.item_corners_home_banner, null);
            imageView = view.findViewById(R.id.iv_common_banner);
            return view;
        }

        @Override
        public void onBind(Context context, int position, BannerResponse.BannerValue.BannersBean bannersBean) {
            // The placeholder shows while the image loads. The custom target sets the drawable
            // itself, so a page whose load never completes gets no click listener.
            Glide.with(context).load(bannersBean.getImgUrl()).placeholder(R.mipmap.banner_place_pic).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (resource != null) {
                        imageView.setImageDrawable(resource);
                        imageView.setOnClickListener(new OnVibrateSafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                // "home" is passed as the source of the click.
                                BannerClickUtil.doBannerClick(v.getContext(), bannersBean, "home");
                            }
                        });
                    }
                }
            });
        }
    }
}
