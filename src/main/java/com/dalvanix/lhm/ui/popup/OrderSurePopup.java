/*
 * Centered confirmation popup that starts an InputCodeTimer when its content is built, passing
 * itself as the InputCodeAdapter so the timer's tick and finish callbacks update its views. While
 * the timer runs, each tick writes the value it is given into the sure label. When the timer
 * finishes, the label is re-enabled and restyled, and the close icon is made visible. A click on
 * the sure label calls the optional confirm listener and then dismisses, while the close icon only
 * dismisses.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class OrderSurePopup extends CenterPopupView implements InputCodeAdapter {
    private OnConfirmListener mOnConfirmListener;
    private TextView sureTextView;
    private ImageView closeImageView;
    public OrderSurePopup(Context context) {
        super(context);
    }

    /**
     * Can be set at any time before a click; if it is left null, the sure click only dismisses.
     */
    public void setOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        sureTextView =  findViewById(R.id.tv_sure);
        closeImageView = findViewById(R.id.iv_close);
        // The timer is created and started inside onCreate after both views are found, so ticks
        // always find the label assigned; it runs for 5100 ms with a 1000 ms interval.
        InputCodeTimer inputCodeTimer =  new InputCodeTimer(this,5100L,1000L);
        inputCodeTimer.start();
        sureTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (mOnConfirmListener !=null){
                    mOnConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
        closeImageView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_sure;
    }

    @Override
    public void onOverTimeTick(int millisUntilFinished) {
        if (sureTextView != null ){
            // The tick value is formatted into the label as it is, inside the parentheses.
            sureTextView.setText(String.format("确认下单（%s）",millisUntilFinished));
        }
    }

    @Override
    public void onTimeFinish() {
        if (sureTextView != null ){
           // Until the timer finishes, the label's enabled state and the close icon's visibility
           // are whatever the layout gives them.
           sureTextView.setEnabled(true);
            sureTextView.setText("确认下单");
            sureTextView.setBackgroundResource(R.drawable.shape_next_bg);
            sureTextView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (closeImageView != null ){
            closeImageView.setVisibility(VISIBLE);
        }
    }
}
