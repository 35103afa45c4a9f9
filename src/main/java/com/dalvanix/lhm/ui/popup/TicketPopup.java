/*
 * A centred countdown popup. setTime must be called before showing with a target epoch time in
 * milliseconds, because onCreate starts a CountDownView for the time remaining until then and
 * renders each tick as hours, minutes and seconds. Creating the popup marks the reward as shown
 * through ApiRequestUtil. The exit button fires the optional cancel listener; the use button opens
 * NewPersonActivity. dismiss stops the countdown.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;

public class TicketPopup extends CenterPopupView {
    /**
     * Target end time in epoch milliseconds. It stays 0 if setTime is never called, which makes
     * the remaining time negative.
     */
    private long time;
    private CountDownView mCountDownView;
    public TicketPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_tickekt;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private OnCancelListener onCancelListener;
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ApiRequestUtil.getInstance().setShowReward();
        mCountDownView = this.findViewById(R.id.cdv_ticket_popup);
        // Remaining time is measured from the moment the popup is created; for example, a target
        // of now + 90000 ms gives 90000 ms remaining.
        mCountDownView .setRemainingTime(time - System.currentTimeMillis());
        mCountDownView .setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
            @Override
            public void onDate(long overDay, long overHour, long overMin, long overSecond) {
                // overDay is left out of the text. For example, overHour 1, overMin 5 and
                // overSecond 9 render as "01:05:09".
                String text = String.format("%02d:%02d:%02d", overHour, overMin, overSecond );
                if(!TextUtils.isEmpty(text)){
                    mCountDownView.setText(text);
                }
            }
        });
        mCountDownView.start();
        findViewById(R.id.tv_exit).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(onCancelListener!=null){
                    onCancelListener.onCancel();
                }
                // The cancel listener fires only from the exit button, not from the use button or
                // other dismissals.
                dismiss();
            }
        });
        findViewById(R.id.iv_use).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), NewPersonActivity.class);
                v.getContext().startActivity(intent);
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss before onCreate or a second dismiss. Nulling the field
        // makes the countdown cancel only once.
        if(mCountDownView!=null){
            mCountDownView.cancel();
            mCountDownView=null;
        }
        super.dismiss();
    }
}
