/*
 * Shows a centered exit-confirmation dialog with two buttons from the popup_newperson_exit layout.
 * The exit button runs the registered confirm callback, if one is set, and then closes the dialog.
 * The cancel button only closes it. Both buttons handle taps through the onSafeClick hook of
 * OnVibrateSafeClickListener.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class NewPersonExitPopup extends CenterPopupView {
    private OnConfirmListener mOnConfirmListener;

    public NewPersonExitPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_newperson_exit;
    }

    /**
     * The exit handler reads this field when the button is tapped, so it can be set any time
     * before then; if it is left null, exit just dismisses.
     */
    public void setmOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_exit).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (mOnConfirmListener != null)
                    mOnConfirmListener.onConfirm();
                dismiss();
            }
        });
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }
}
