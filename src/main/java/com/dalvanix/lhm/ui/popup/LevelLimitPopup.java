/*
 * Tells the user that a coupon needs a minimum member level before it can be bought, and closes
 * when the confirm button is tapped. The level comes from the constructor and is formatted into
 * the message in onCreate.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 等级限制
 */
public class LevelLimitPopup extends CenterPopupView {

    private int level;

    /**
     * The level is inserted with %s, so a level of 3 shows as "Lv.3" in the message.
     */
    public LevelLimitPopup(@NonNull Context context, int level) {
        super(context);
        this.level = level;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_content)).setText(String.format("该卡券需体验官等级达到Lv.%s才可购买，请先提升体验官等级", level));

        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });


    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_level_limit;
    }
}
