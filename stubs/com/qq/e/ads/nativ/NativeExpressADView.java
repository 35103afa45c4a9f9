// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e), not served by any registry.
// One express ad view holding the placeholder: render() reports render success, attaching it reports an exposure
// and a click on it reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandInAdView;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener mListener;
    private boolean mIsDestroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
        View ad = StandInAdView.create(context, Color.rgb(0x34, 0xA8, 0x53), size.mHeight);
        ad.setOnClickListener(v -> mListener.onADClicked(this));
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!mIsDestroyed) {
                    mListener.onADExposure(NativeExpressADView.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** The placeholder has no video. */
    public void preloadVideo() {
    }

    public void render() {
        StandInAdView.post(() -> {
            if (!mIsDestroyed) {
                mListener.onRenderSuccess(this);
            }
        });
    }

    public void destroy() {
        mIsDestroyed = true;
        StandInAdView.remove(this);
    }
}
