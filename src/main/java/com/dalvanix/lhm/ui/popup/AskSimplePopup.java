/*
 * Shows a centered popup inflated from popup_ask_simple whose only behaviour is a close icon that
 * dismisses it; any other content comes from the layout.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;

//一键提问弹窗
public class AskSimplePopup extends CenterPopupView {
    public AskSimplePopup(Context context) {
        super(context);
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
    }

    protected int getImplLayoutId() {
        return R.layout.popup_ask_simple;
    }
}
