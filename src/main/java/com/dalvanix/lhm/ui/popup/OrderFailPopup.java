/*
 * Displays a centered order-failure dialog with a reason and a note given at construction, and
 * closes it when the confirm button is tapped.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;

public class OrderFailPopup extends CenterPopupView {
    private String reason;
    private String note;

    public OrderFailPopup(@NonNull Context context,String reason,String note) {
        super(context);
        this.reason = reason;
        this.note = note;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_fail;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // A null or empty value leaves the layout's own text in place for that field.
        if(!TextUtils.isEmpty(reason)){
            ((TextView) findViewById(R.id.tv_reason_popup_orderFail)).setText(reason);
        }
        if(!TextUtils.isEmpty(note)){
            ((TextView) findViewById(R.id.tv_note_popup_orderFail)).setText(note);
        }
        findViewById(R.id.tv_sure_popup_orderFail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtil.notFastClick ignores taps that come too soon after an earlier one, so
                // the dialog closes only on an accepted tap.
                if(ClickUtil.notFastClick())
                    dismiss();
            }
        });
    }
}
