/*
 * Banner section on a goods detail page. convert feeds the goods' bannerUrl list to an
 * auto-scrolling MZBannerView, whose pages are built by BannerViewHolder. Each time the view
 * attaches to the window, the marquee is refilled from the notices given to setNotices, so
 * setNotices must be called before attachment for notices to show. getItemCount hides the section
 * when the first data item has no banner images, which keeps convert from receiving that item with
 * an empty list.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.view.marquee.Marquee;
import com.dalvanix.lhm.view.marquee.MarqueeView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情广告
 */
public class FreeGoodsDetailsBannerAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {
    /**
     * Read on every attach; a null or empty list leaves the marquee untouched.
     */
    private List<NoticesResponse> mNotices;

    public FreeGoodsDetailsBannerAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_goods_details_banner_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int pos) {
        MZBannerView mzBannerView = holder.getView(R.id.mz_banner);
        // Looping is turned off when there are zero or one images; with more, the view's default
        // stays, and this method never sets it back to true.
        if (data.bannerUrl.size() <= 1) {
            mzBannerView.setCanLoop(false);
        }
        // Pages advance every 3000 ms.
        mzBannerView.setDelayedTime(3000);
        mzBannerView.setPages(data.bannerUrl, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        mzBannerView.start();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The marquee list is rebuilt from scratch each time the holder attaches, for example
        // after scrolling back into view.
        if (mNotices!=null&&mNotices.size()!=0) {
            MarqueeView marqueeView = holder.getView(R.id.marquee_view);
            List<Marquee> marquees = new ArrayList<>();
            int size = mNotices.size();
            for (int i = 0; i < size; i++) {
                Marquee marquee = new Marquee();
                marquee.setImgUrl(mNotices.get(i).headPicUrl);
                marquee.setTitle(mNotices.get(i).title);
                marquees.add(marquee);
            }
            marqueeView.setMarquees(marquees);
            marqueeView.start();
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // The whole section is hidden when the first item's bannerUrl is null or empty; for
        // example, a base count of 1 with an empty list returns 0.
        if (count>=1) {
            GoodsDetailsResponse data = getData(0);
            if (data.bannerUrl == null || data.bannerUrl.size() == 0) {
                count = 0;
            }
        }
        return count;
    }

    /**
     * Non-static inner class that builds each banner page; imageView holds the image view from the
     * latest createView call, and onBind writes into it.
     */
    public class BannerViewHolder implements MZViewHolder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_common_banner, null);
            imageView = view.findViewById(R.id.iv_common_banner);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // Loads with a placeholder, and the drawable is set by hand in the SimpleTarget
            // callback only when it is non-null.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(data)
                    .placeholder(R.mipmap.banner_place_pic);
            requestBuilder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (resource != null) {
                        imageView.setImageDrawable(resource);
                    }
                }
            });

        }
    }
    /**
     * 通告信息
     */
    public void setNotices(List<NoticesResponse> notices) {
        this.mNotices = notices;
    }
}
