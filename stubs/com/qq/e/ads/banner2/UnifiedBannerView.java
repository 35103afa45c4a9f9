// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e), not served by any registry.
// The banner view: loadAD() fills it with the placeholder and reports onADReceive (or onNoAD without a position id);
// attaching it reports an exposure and a click on it reports a click.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandInAdView;

public class UnifiedBannerView extends FrameLayout {
    private final String mPosId;
    private final UnifiedBannerADListener mListener;
    private boolean mIsDestroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (getChildCount() > 0 && !mIsDestroyed) {
                    mListener.onADExposure();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void loadAD() {
        StandInAdView.post(() -> {
            if (mIsDestroyed) {
                return;
            }
            if (!StandInAdView.hasPosId(mPosId)) {
                mListener.onNoAD(StandInAdView.noPosIdError());
                return;
            }
            removeAllViews();
            View ad = StandInAdView.create(getContext(), Color.rgb(0x42, 0x85, 0xF4), 50);
            ad.setOnClickListener(v -> mListener.onADClicked());
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mListener.onADReceive();
        });
    }

    /** The placeholder never changes, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        mIsDestroyed = true;
        removeAllViews();
        StandInAdView.remove(this);
    }
}
