package com.dalvanix.common.base.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * Item adapter for a DelegateAdapter: one layout for all items, laid out by the given helper;
 * every item is bound through convert.
 */
public abstract class BaseDelegateAdapter<T> extends ListDelegateAdapter<T> {

    public BaseDelegateAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public abstract int inflaterLayout();

    public abstract void convert(ViewHolder holder, T data, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(inflaterLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setIndex(position);
        convert(holder, getData(position), position);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }
}
