/*
 * Wraps one item view for the vlayout adapters: getView looks each id up once and caches the view,
 * and the chained setters fill in text, colours, images loaded through Glide, backgrounds and
 * visibility. setIndex is package-private, so only the adapters in this package record the bound
 * position.
 */
package com.dalvanix.common.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Holder of one item view that caches the views looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * Stays -1 until an adapter binds the holder, and afterwards keeps the last bound position
     * until the next bind.
     */
    private int mIndex = -1;

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Position inside its own adapter of the item last bound through the base adapters.
     */
    public int getIndex() {
        return mIndex;
    }

    void setIndex(int index) {
        mIndex = index;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException at the
     * caller's assignment and not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id stores null, so that id is searched again on every call and getView keeps
        // returning null.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * @param color a colour string such as "#333333"
     */
    public ViewHolder setTextColor(int viewId, String color) {
        TextView textView = getView(viewId);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "333333" without the '#'.
        textView.setTextColor(Color.parseColor(color));
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setImage(int viewId, String url) {
        ImageView imageView = getView(viewId);
        // Glide.with(imageView) ties the request to the view's lifecycle, and into() cancels any
        // earlier load on this ImageView, which matters when holders are recycled.
        Glide.with(imageView).load(url).into(imageView);
        return this;
    }

    /**
     * Loads url into the ImageView; placeholder shows while loading and when the load fails.
     */
    public ViewHolder setImage(int viewId, String url, int placeholder) {
        ImageView imageView = getView(viewId);
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        return this;
    }

    public ViewHolder setCircleImage(int viewId, String url, int placeholder) {
        ImageView imageView = getView(viewId);
        // Only the loaded image is circle-cropped; the placeholder and error drawables are shown
        // as they are.
        Glide.with(imageView).load(url).apply(RequestOptions.circleCropTransform())
                .placeholder(placeholder).error(placeholder).into(imageView);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
