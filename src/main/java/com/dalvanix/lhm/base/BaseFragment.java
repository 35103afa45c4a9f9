/*
 * Base of the app's fragments. onCreateView sets rootView before calling initView, so findViewById
 * already works inside initView. onFragmentResume has two triggers: onResume while the visibility
 * hint is true, and setUserVisibleHint(true) once the fragment is resumed.
 */
package com.dalvanix.lhm.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId() and runs initView() before onViewCreated. onFragmentResume() runs each
 * time the fragment is resumed while shown, and when a pager makes it the shown page.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is assigned first because findViewById reads it; a findViewById call made
        // before onCreateView would throw a NullPointerException.
        initView();
        return rootView;
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint is true by default, so outside a pager every resume triggers
        // onFragmentResume.
        if (getUserVisibleHint()) {
            onFragmentResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onFragmentResume();
        }
    }

    public void onFragmentResume() {
    }
}
