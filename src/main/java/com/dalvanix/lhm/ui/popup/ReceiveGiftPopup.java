/*
 * Confirmation popup with a sure button and a cancel button: sure runs the callback passed to the
 * constructor and then closes, while cancel only closes. Every call to dismiss drops the callback
 * reference, so the callback can run at most once per popup.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.lxj.xpopup.core.CenterPopupView;

public class ReceiveGiftPopup extends CenterPopupView {

    private Callback0 callback0;

    public ReceiveGiftPopup(Context context, Callback0 callback0) {
        super(context);
        this.callback0 = callback0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                // The callback must run before dismiss, because dismiss nulls it.
                if (callback0 != null) {
                    callback0.execute();
                }
                dismiss();
            }

        });

        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the field after the superclass dismisses releases whatever the callback
        // captured.
        callback0 = null;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_receive_gift;
    }
}
