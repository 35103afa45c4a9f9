/*
 * Shows a two-button rating guide popup. The buttons call the confirm and cancel listeners set
 * from outside, and the popup does not close itself. With step 1 it switches to a follow-up view
 * that asks why the user dislikes the app, offers "suggest" and "not now", and shows the cancel
 * text grey and non-bold. Any other step keeps the texts and styles from the layout.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ScoreGuidePopup extends CenterPopupView {
    private int step;
    private TextView tv_cancle_dialog_score;
    private TextView tv_like_dialog_score;
    private TextView tv_title_dialog_score;
    private OnConfirmListener mConfirmListener;
    private OnCancelListener mCancelListener;

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    public void setCancleListener(OnCancelListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    public ScoreGuidePopup(Context context,int step) {
        super(context);
        this.step = step;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        tv_cancle_dialog_score = findViewById(R.id.tv_cancle_dialog_score);
        tv_like_dialog_score = findViewById(R.id.tv_like_dialog_score);
        tv_title_dialog_score = findViewById(R.id.tv_title_dialog_score);

        // Only step 1 changes the texts; every other value, including 0, shows the layout's
        // default wording.
        if (step == 1) {

            tv_title_dialog_score.setText("能告诉我们不喜欢的原因吗?\n我们会及时改进");
            tv_cancle_dialog_score.setText("不，下次吧");
            tv_like_dialog_score.setText("提建议");
            tv_cancle_dialog_score.setTextColor(Color.parseColor("#888888"));
            // Sets the cancel text back to normal weight, replacing whatever style the layout
            // gives it.
            tv_cancle_dialog_score.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        tv_cancle_dialog_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel listener set, tapping does nothing; the popup does not dismiss
                // itself here.
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
            }
        });

        tv_like_dialog_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button has the same rule: nothing happens unless a listener has been
                // set.
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm()
                    ;
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_score_guide;
    }
}
