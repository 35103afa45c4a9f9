/*
 * Supplies the first page of the new-user guide. It inflates its layout once and keeps it, so
 * later calls to onCreateView hand back the same view.
 */
package com.dalvanix.lhm.ui.guide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvanix.lhm.R;

/**
 * 新手引导第一页
 */
public class GuideOneFragment extends Fragment {

    private View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Null only on the first call. After that the cached view is reused, so the layout is
        // inflated at most once per fragment instance.
        if(mView == null){
            mView = inflater.inflate(R.layout.layout_guide_one,container,false);
        }
        return mView;
    }
}
