/*
 * Displays one promotional banner cell on the home page from a banner bean given through
 * setBannersBean. Binding first shows a local placeholder and sets a badge for banner types 0 and
 * 1, then loads the remote image with Glide. Only once that image arrives are the title, subtitle
 * and button text filled in and the button made visible. Tapping the button passes the banner's
 * action string to an ActionUtil that the adapter creates on first use and then reuses.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.HomeFunctionResponse;
import com.dalvanix.lhm.util.action.ActionUtil;

public class NewHomeBannerAdapter extends BaseDelegateAdapter<Object> {

    /**
     * The banner shown by the single cell; while it is null, only the placeholder image is bound.
     */
    private HomeFunctionResponse.ValueBean.BannersBean bannersBean;

    public NewHomeBannerAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * Created on the first button tap that has an action, then shared by later taps.
     */
    private ActionUtil actionUtil;

    /**
     * Only stores the bean; nothing here rebinds the cell, so the new bean appears on the next
     * bind.
     */
    public void setBannersBean(HomeFunctionResponse.ValueBean.BannersBean bannersBean) {
        this.bannersBean = bannersBean;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reset to the placeholder first, so the cell shows it while the new image loads.
        holder.setImageResource(R.id.iv_banner, R.mipmap.img_shopload);
        if(bannersBean != null) {
            // Type 0 shows the choice badge and type 1 the hot badge. Any other type leaves the
            // badge view as the layout or an earlier bind left it.
            if(bannersBean.getType() == 0) {
                holder.getView(R.id.iv_editor).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_editor, R.mipmap.editor_choice);
            } else if(bannersBean.getType() == 1) {
                holder.getView(R.id.iv_editor).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_editor, R.mipmap.editor_hot);
            }
            // With an empty image URL nothing further is set, so the texts and the button keep
            // their previous state.
            if (!TextUtils.isEmpty(bannersBean.getImgUrl())) {
                ImageView imageView = holder.getView(R.id.iv_banner);
                // One loading image serves as the placeholder, as the fallback for a null model
                // and as the error image.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.home_banner_loading)
                        .fallback(R.mipmap.home_banner_loading)
                        .error(R.mipmap.home_banner_loading);
                // Loads into a SimpleTarget rather than straight into the ImageView, so the text
                // and button setup waits until the drawable is ready.
                Glide.with(holder.getContext())
                        .load(bannersBean.getImgUrl())
                        .apply(requestOptions)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (resource != null) {
                                    imageView.setImageDrawable(resource);
                                    // Each text is overwritten only when non-empty; an empty title
                                    // keeps whatever the view held before.
                                    if(!TextUtils.isEmpty(bannersBean.getTitle())) {
                                        holder.setText(R.id.tv_title, bannersBean.getTitle());
                                    }

                                    if(!TextUtils.isEmpty(bannersBean.getSubTitle())) {
                                        holder.setText(R.id.tv_subtitle, bannersBean.getSubTitle());
                                    }

                                    if(!TextUtils.isEmpty(bannersBean.getButtonContent())) {
                                        holder.setText(R.id.tv_apply, bannersBean.getButtonContent());
                                    }

                                    // The button is made visible even when its text was not set.
                                    holder.getView(R.id.tv_apply).setVisibility(View.VISIBLE);
                                    holder.getView(R.id.tv_apply).setOnClickListener(new OnVibrateSafeClickListener() {
                                        @Override
                                        protected void onSafeClick(View v) {
                                            // An empty action makes the tap do nothing.
                                            if(!TextUtils.isEmpty(bannersBean.getAction())) {
                                                if(actionUtil == null) {
                                                   actionUtil = new ActionUtil();
                                                }
                                                actionUtil.doAction(bannersBean.getAction());
                                            }
                                        }
                                    });
                                }

                            }
                        });
            }
        }
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.new_home_banner;
    }
}
