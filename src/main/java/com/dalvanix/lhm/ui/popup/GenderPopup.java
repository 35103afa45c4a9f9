/*
 * A bottom sheet offering two gender choices. Tapping either one reports an index and its label to
 * the OnSelectListener, then dismisses the sheet.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class GenderPopup extends BottomPopupView {
    private OnSelectListener mOnSelectListener;

    public GenderPopup(Context context) {
        super(context);
    }

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_one).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The first option reports index 0 with its label; with no listener set, the tap
                // only closes the sheet.
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(0, "男");
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_two).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The second option reports index 1, so callers can switch on the index instead of
                // comparing the displayed text.
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(1, "女");
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_gender_chooser;
    }
}
