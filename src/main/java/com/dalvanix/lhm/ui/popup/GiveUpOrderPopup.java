/*
 * A centered confirmation dialog used both for giving up and for deleting an order. By default it
 * shows the layout's own texts, and setDeleteOrder(true) swaps in the deletion title and warning.
 * Cancel only dismisses; confirm calls the OnConfirmListener, if one is set, and then dismisses.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Description: 放弃订单弹窗、删除订单弹窗
 */
public class GiveUpOrderPopup extends CenterPopupView {
    private OnConfirmListener mListener;
    private boolean deleteOrder = false;

    public GiveUpOrderPopup(Context context) {
        super(context);
    }

    public void setConfirmListener(OnConfirmListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Must be called before the popup is first shown, because the flag is read only in onCreate.
     */
    public void setDeleteOrder(boolean deleteOrder) {
        this.deleteOrder = deleteOrder;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (deleteOrder) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText("删除订单");
            TextView tv_content = findViewById(R.id.tv_content);
            tv_content.setText("确认删除后订单无法恢复");
        }
        findViewById(R.id.tv_cancle_giveup_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_sure_giveup_order).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Without a listener, the confirm button behaves exactly like cancel.
                if (mListener != null) {
                    mListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_giveup_order;
    }
}
