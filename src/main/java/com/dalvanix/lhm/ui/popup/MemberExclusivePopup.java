/*
 * Tells the user that a product is reserved for a member level and offers a way to upgrade. It
 * reuses the popup_confirm layout and sets the close icon, title, content size and text, and
 * button text in code. setContent must be called before the popup is created; empty content falls
 * back to the default level-1 message. The close icon dismisses the popup, and the button hands
 * off to SignUtil.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 体验官专享
 */
public class MemberExclusivePopup extends CenterPopupView {

    private String content;

    public MemberExclusivePopup(@NonNull Context context) {
        super(context);
    }


    public void setContent(String content){
        this.content = content;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ImageView iv_close = findViewById(R.id.iv_close);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_login = findViewById(R.id.tv_login);
        iv_close.setVisibility(View.VISIBLE);
        tv_title.setText("体验官专享商品");
        tv_content.setText(TextUtils.isEmpty(content) ? "该商品需体验官等级达到Lv.1才可申请" : content);
        // The size is set explicitly as 14sp on the shared layout's content view, whatever size
        // the layout declares.
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        tv_login.setText("前往升级");

        iv_close.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        tv_login.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The popup is dismissed only when SignUtil runs the callback. If SignUtil never
                // calls it, the popup stays open behind the next screen.
                new SignUtil().toSignActivity(v.getContext(), new Callback0() {
                    @Override
                    public void execute() {
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_confirm;
    }
}
