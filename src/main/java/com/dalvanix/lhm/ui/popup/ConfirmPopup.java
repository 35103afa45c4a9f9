/*
 * Shows a centred confirmation dialog whose button calls an optional OnConfirmListener and then
 * dismisses. Calling setUpdate(true) before creation replaces the title, content and button text
 * with a version-too-low message; otherwise the layout's own texts stay.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopup extends CenterPopupView {

    private OnConfirmListener mListener;
    /**
     * Read only in onCreate, so setting it after the popup is created has no effect.
     */
    private boolean update = false;

    public ConfirmPopup(@NonNull Context context) {
        super(context);
    }


    public void setConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (update) {
            TextView title = findViewById(R.id.tv_title);
            TextView tip = findViewById(R.id.tv_content);
            TextView confirm = findViewById(R.id.tv_login);

            title.setText("版本过低");
            tip.setText("您的当前版本过低，请升级后重试。");
            confirm.setText("确定");
        }
        // The listener runs before dismiss; with no listener the button only closes the dialog.
        findViewById(R.id.tv_login).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (mListener != null) {
                    mListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_confirm;
    }
}
