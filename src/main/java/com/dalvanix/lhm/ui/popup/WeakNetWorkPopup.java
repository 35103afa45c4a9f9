/*
 * Shows a centered weak-network dialog whose confirm text forwards taps to an optional
 * OnConfirmListener. Nothing in this popup dismisses it on confirm, so closing it is left to the
 * listener or the caller.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class WeakNetWorkPopup extends CenterPopupView {
    /**
     * Optional; while it is unset, tapping the confirm text does nothing.
     */
    private OnConfirmListener mConfirmListener;
    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }
    public WeakNetWorkPopup(Context context) {
        super(context);

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_sure_popup_weak_network).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (mConfirmListener!=null){
                    mConfirmListener.onConfirm();
                }
            }
        });
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_weak_network;
    }
}
