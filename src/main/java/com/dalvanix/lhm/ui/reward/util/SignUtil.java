/*
 * Opens the sign screen only for a user with a stored token and a bound phone, running callback0
 * after the screen starts. With no token it opens the guide screen instead and skips callback0;
 * with a token but no bound phone it opens phone binding and defers both steps until binding
 * reports back.
 */
package com.dalvanix.lhm.ui.reward.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.reward.SignActivity;
import com.dalvanix.lhm.util.CheckLoginUtil;
import com.dalvanix.lhm.util.SPUtil;

public class SignUtil {

    public void toSignActivity(final Context context, final Callback0 callback0) {
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            context.startActivity(new Intent(context, GuideActivity.class));
            return;
        }
        if (!CheckLoginUtil.checkLogin(CheckLoginUtil.LoginEnum.phone)) {
            // Static hook that the bind screen calls with the phone; an empty phone means neither
            // the sign screen nor callback0 runs.
            BindPhoneActivity.callback1 = new Callback1<String>() {
                @Override
                public void execute(String phone) {
                    if (!TextUtils.isEmpty(phone)) {
                        context.startActivity(new Intent(context, SignActivity.class));
                        if (callback0 != null){
                            callback0.execute();
                        }
                    }
                }
            };
            Intent intent = new Intent(context, BindPhoneActivity.class);
            intent.putExtra("meCome", true);
            context.startActivity(intent);
            return;
        }
        context.startActivity(new Intent(context, SignActivity.class));
        if (callback0 != null){
            callback0.execute();
        }
    }
}
