package com.dalvanix.common.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * List adapter for a DelegateAdapter with view types, an optional empty view and load-more.
 * While the list is empty and emptyInflaterLayout() is not 0, one empty cell is shown; a click on it
 * goes to the empty click listener. Binding the last item asks the load-more listener for more.
 */
public abstract class CommonDelegateAdapter<T> extends ListDelegateAdapter<T> {

    /**
     * View type of the empty cell: non-negative and small, as DelegateAdapter pairs it with the
     * adapter index (negative types are not mapped back to their adapter).
     */
    private static final int EMPTY_TYPE = 10000;
    private View.OnClickListener mOnEmptyClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    public CommonDelegateAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public abstract int inflaterLayout(int viewType);

    public abstract void convert(ViewHolder holder, T data, int position);

    public int getItemType(int position) {
        return 0;
    }

    /**
     * Layout of the empty cell; 0 shows nothing while the list is empty.
     */
    public int emptyInflaterLayout() {
        return 0;
    }

    public void onBindEmptyView(ViewHolder holder) {
        holder.itemView.setOnClickListener(mOnEmptyClickListener);
    }

    private boolean showEmpty() {
        return getCount() == 0 && emptyInflaterLayout() != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return showEmpty() ? EMPTY_TYPE : getItemType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == EMPTY_TYPE ? emptyInflaterLayout() : inflaterLayout(viewType);
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setIndex(position);
        if (showEmpty()) {
            onBindEmptyView(holder);
            return;
        }
        convert(holder, getData(position), position);
        if (position == getCount() - 1 && mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : getCount();
    }

    public void setOnEmptyClickListener(View.OnClickListener listener) {
        mOnEmptyClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }
}
