package com.dalvanix.common.base.adapter;

import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * The page-level adapter holding the item adapters. View types are not shared between child
 * adapters, since each child numbers its own types from 0.
 */
public class ParentDelegateAdapter extends DelegateAdapter {

    public ParentDelegateAdapter(VirtualLayoutManager layoutManager) {
        super(layoutManager, false);
    }

    /**
     * vlayout 1.3.0 passes the attach on to the item adapters only from position 1; the first
     * row's adapter (e.g. a header that fills itself on attach) gets it here.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Pair first = holder.getPosition() == 0 ? findAdapterByPosition(0) : null;
        if (first != null) {
            ((Adapter) first.second).onViewAttachedToWindow(holder);
        }
    }
}
