package com.dalvanix.common.base.adapter;

/**
 * Called when the last item of a CommonDelegateAdapter is bound.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
