/*
 * A centered confirm dialog. The close icon only dismisses it. The confirm text first notifies the
 * listener stored by setmOnConfirmListener and then dismisses. The listener is read at click time,
 * so it can be set any time before the tap.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class FreeOrderPopup extends CenterPopupView {
    private OnConfirmListener mOnConfirmListener;

    public FreeOrderPopup(Context context) {
        super(context);
    }

    public void setmOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A null listener is allowed; confirm then only closes the dialog.
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_free_order;
    }
}
