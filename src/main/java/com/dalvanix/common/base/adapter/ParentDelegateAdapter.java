package com.dalvanix.common.base.adapter;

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
}
