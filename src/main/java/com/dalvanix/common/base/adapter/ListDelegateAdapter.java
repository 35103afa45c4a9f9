/*
 * Keeps the items and the layout helper for a vlayout child adapter, and subclasses read items
 * through getCount and getData when they create and bind rows. None of the mutators call a notify
 * method, so the RecyclerView sees a change only after the caller notifies it.
 */
package com.dalvanix.common.base.adapter;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * What BaseDelegateAdapter and CommonDelegateAdapter share: the layout helper and the list of items.
 */
public abstract class ListDelegateAdapter<T> extends DelegateAdapter.Adapter<ViewHolder> {

    private final LayoutHelper mLayoutHelper;
    /**
     * Owned here: setData and addData copy the elements in, so later changes to a passed list do
     * not show up.
     */
    private final List<T> mData = new ArrayList<>();

    public ListDelegateAdapter(LayoutHelper layoutHelper) {
        mLayoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    /**
     * Number of data items.
     */
    public int getCount() {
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
        // A null list leaves the adapter empty instead of throwing.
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

    /**
     * Throws IndexOutOfBoundsException outside 0..getCount()-1, for example position 0 while the
     * list is empty.
     */
    public T getData(int position) {
        return mData.get(position);
    }
}
