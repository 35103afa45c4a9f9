/*
 * Centered confirm dialog warning that a phone number or a WeChat account is already bound to
 * another account and asking whether to rebind it here. Cancel dismisses it. Confirm only calls
 * the listener set through setConfirmListener and does not dismiss the popup itself.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class AccountConflictPopup extends CenterPopupView {
    /**
     * 0 selects the phone-number message; any other value selects the WeChat message.
     */
    private int type;
    private OnConfirmListener mListener;

    /**
     * Read only when confirm is tapped, so it may be set after construction; left null, confirm
     * does nothing.
     */
    public void setConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    public AccountConflictPopup(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ((TextView) findViewById(R.id.tv_content)).setText(
                type == 0 ? "此手机号已绑定其他账号，是否更改绑定至当前账号？确认后将与原有账号解除绑定" :
                        "此微信号已绑定其他账号，是否更改绑定至当前账号？确认后将与原有账号解除绑定");

        // 点击取消
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });

        // 点击确认
        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The popup is not dismissed on this path.
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_account_conflict;
    }
}
