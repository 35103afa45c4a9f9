/*
 * Shows a centred two-button dialog: cancel only dismisses, while continue runs the optional
 * Callback0 and then dismisses.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.lxj.xpopup.core.CenterPopupView;

public class ExpandApplyPopup extends CenterPopupView {

    /**
     * May be null; continue then behaves the same as cancel.
     */
    private Callback0 callback0;

    public ExpandApplyPopup(@NonNull Context context,Callback0 callback0) {
        super(context);
        this.callback0 = callback0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_continue).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The callback runs before dismiss, so it executes while the popup is still
                // showing.
                if (callback0 != null){
                    callback0.execute();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_expand_apply;
    }
}
