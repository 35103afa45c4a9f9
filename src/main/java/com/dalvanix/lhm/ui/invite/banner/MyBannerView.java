package com.dalvanix.lhm.ui.invite.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.zhouwei.mzbanner.MZBannerView;

/**
 * The app's banner view, placed in layouts under this name; it pages like MZBannerView.
 */
public class MyBannerView<T> extends MZBannerView<T> {

    public MyBannerView(Context context) {
        super(context);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
