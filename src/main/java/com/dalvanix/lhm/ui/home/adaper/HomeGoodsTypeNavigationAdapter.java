/*
 * Builds the home page's category shortcut cells from beans added through the chainable add
 * methods. Each bean carries a title, an icon resource, an optional view type and its own click
 * listener. convert binds the title and icon and forwards taps to the bean's listener, and
 * getItemViewType reports the bean's itemType. When the cell whose holder index is 3 is attached,
 * the code either hides its animated badge or shows it and plays an SVGA asset, depending on the
 * stored token and the user's sign status.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class HomeGoodsTypeNavigationAdapter extends BaseDelegateAdapter<HomeGoodsTypeNavigationAdapter.GoodsTypeNavigationBean> {

    private static final String TAG = "HomeGoodsTypeNavigation";

    public HomeGoodsTypeNavigationAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * The click listener is rebuilt on every bind, so a recycled view forwards taps to the bean
     * now bound at this position.
     */
    @Override
    public void convert(ViewHolder holder, GoodsTypeNavigationBean data, int position) {
        holder.setText(R.id.tv, data.title);
        getItemViewType(position);
        holder.setImageResource(R.id.iv, data.resId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Beans may be added without a listener; taps on them then do nothing.
                if (data.mOnClickListener != null) {
                    data.mOnClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Beans built with the three-argument constructor keep itemType at its default of 0, so they
     * all share one view type.
     */
    @Override
    public int getItemViewType(int position) {
        return getData(position).itemType;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only the holder whose index is 3 gets badge handling. This runs on every attach, so the
        // badge state is worked out again each time the cell scrolls back into view.
        if(holder.getIndex() == 3) {
            UserInfoBean mUserInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            // The badge is hidden only when a token is stored and the user info is either not
            // loaded or has signStatus 1. For example, with no token the badge shows, and with a
            // token and signStatus 0 it also shows.
            if(!TextUtils.isEmpty(SPUtil.get().getToken()) && (mUserInfoBean == null || mUserInfoBean.getSignStatus() == 1)) {
                holder.getView(R.id.svg).setVisibility(View.INVISIBLE);
            }
            else {
                holder.getView(R.id.svg).setVisibility(View.VISIBLE);
                // A new parser decodes the asset on every attach that shows the badge. Playback
                // starts only in the completion callback, after decoding finishes.
                SVGAParser parser = new SVGAParser(holder.itemView.getContext());
                SVGAImageView svgaImageView = holder.getView(R.id.svg);
                parser.decodeFromAssets("daily_coin.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * An inner, non-static class, so instances are created through an adapter instance, as the add
     * methods do.
     */
    public class GoodsTypeNavigationBean {
        public String title;

        public int resId;

        public View.OnClickListener mOnClickListener;

        public int itemType;

        public GoodsTypeNavigationBean(String title, int resId, View.OnClickListener mOnClickListener) {
            this.title = title;
            this.resId = resId;
            this.mOnClickListener = mOnClickListener;
        }

        public GoodsTypeNavigationBean(String title, int resId, int type, View.OnClickListener mOnClickListener) {
            this.title = title;
            this.resId = resId;
            this.itemType = type;
            this.mOnClickListener = mOnClickListener;
        }


    }

    /**
     * Returns the adapter itself so calls can be chained; the new bean's itemType stays 0.
     */
    public HomeGoodsTypeNavigationAdapter add(String title, int resId, View.OnClickListener listener) {
        addData(new GoodsTypeNavigationBean(title, resId, listener));
        return this;
    }

    /**
     * Same as the method above, but sets the view type that getItemViewType will report for this
     * entry.
     */
    public HomeGoodsTypeNavigationAdapter add(String title, int resId, int type, View.OnClickListener listener) {
        addData(new GoodsTypeNavigationBean(title, resId, type, listener));
        return this;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.home_goods_type_navigation_item;
    }

}
