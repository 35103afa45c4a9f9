/*
 * Shows one of two centered notices that share a single layout. When marked as already applied, it
 * says today's trial limit is reached and its button only closes it. Otherwise it says the
 * new-user reward was already claimed, and its button runs the confirm callback before closing.
 * setBooleanAlreadyApply must be called before the popup is created, because onCreate reads the
 * flag and text once.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class NpersonPopup extends CenterPopupView {
    private OnConfirmListener mConfirmListener;
    private boolean alreadyApply;
    private String alreadyApplyContent;

    public void setConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
    }

    public NpersonPopup(@NonNull Context context) {
        super(context);
        // Default message used when the caller passes no content to setBooleanAlreadyApply.
        alreadyApplyContent = "每人每天可申请试用1次，不要太贪心哦，请明天再来吧";
    }

    /**
     * Null or empty content keeps the previous text, so calling it with (true, null) shows the
     * default daily-limit message.
     */
    public void setBooleanAlreadyApply(boolean alreadyApply,String alreadyApplyContent) {
        this.alreadyApply = alreadyApply;
        if(!TextUtils.isEmpty(alreadyApplyContent)){
            this.alreadyApplyContent = alreadyApplyContent;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_nperson;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (alreadyApply) {
            ((TextView) findViewById(R.id.tv_title_popup_nperson)).setText("今日申请已达上限");
            ((TextView) findViewById(R.id.tv_content_popup_nperson)).setText(alreadyApplyContent);
            ((TextView) findViewById(R.id.tv_back_popup_nperson)).setText("知道了");
            findViewById(R.id.ll_back_popup_nperson).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            ((TextView) findViewById(R.id.tv_title_popup_nperson)).setText("新人奖励已领取");
            ((TextView) findViewById(R.id.tv_content_popup_nperson)).setText("您已申请领取过新人奖励");
            // The confirm callback is optional; if none is set, tapping just closes the popup.
            findViewById(R.id.ll_back_popup_nperson).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mConfirmListener != null)
                        mConfirmListener.onConfirm();
                    dismiss();
                }
            });
        }
    }
}
