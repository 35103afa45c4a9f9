/*
 * Shows a centered popup whose confirm button runs callback0 and then closes, and whose close icon
 * only closes it. Its layout is one of two, chosen by newperson.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.lxj.xpopup.core.CenterPopupView;

public class BindTbPopup extends CenterPopupView {
    private Callback0 callback0;
    private boolean newperson = false;

    public BindTbPopup(Context context, Callback0 callback0) {
        super(context);
        this.callback0 = callback0;
    }

    public void setNewperson(boolean newperson) {
        this.newperson = newperson;
    }

    @Override
    protected int getImplLayoutId() {
        return newperson ? R.layout.popup_new_bind_tb : R.layout.popup_bind_tb;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        //关闭窗口
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback0 != null)
                    callback0.execute();
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after closing, so a confirm tap that arrives later cannot run the callback a
        // second time.
        callback0 = null;
    }
}
