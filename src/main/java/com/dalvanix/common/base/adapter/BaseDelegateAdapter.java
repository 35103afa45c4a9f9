package com.dalvanix.common.base.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Item adapter for a DelegateAdapter: one layout for all items, laid out by the given helper;
 * every item is bound through convert.
 */
public abstract class BaseDelegateAdapter<T> extends DelegateAdapter.Adapter<ViewHolder> {

    private final LayoutHelper mLayoutHelper;
    private final List<T> mData = new ArrayList<>();

    public BaseDelegateAdapter(LayoutHelper layoutHelper) {
        mLayoutHelper = layoutHelper;
    }

    public abstract int inflaterLayout();

    public abstract void convert(ViewHolder holder, T data, int position);

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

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
        return mData.size();
    }

    /**
     * Replaces the content with this one item.
     */
    public void setData(T item) {
        mData.clear();
        mData.add(item);
    }

    public void setData(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
    }

    public void addData(T item) {
        mData.add(item);
    }

    public void addData(List<T> list) {
        if (list != null) {
            mData.addAll(list);
        }
    }

    public void clear() {
        mData.clear();
    }

    public T getData(int position) {
        return mData.get(position);
    }
}
