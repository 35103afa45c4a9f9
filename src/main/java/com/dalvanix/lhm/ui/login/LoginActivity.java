/*
 * Login screen that offers WeChat login or phone-number binding and reports a result string to
 * whoever set the static callback. The comeType intent extra changes the flow. With 2, a
 * successful login opens HomeActivity and the back key returns HomeActivity to its home fragment.
 * With 3, finish fires the callback even when no message arrived. backValue collects messages from
 * WeChat login or from BindPhoneActivity's callback, and finish delivers it and then clears
 * callback.
 */
package com.dalvanix.lhm.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.util.WechatLoginUtil;
import com.dalvanix.lhm.view.ToastView;

public class LoginActivity extends BaseBackActivity implements View.OnClickListener {

    /**
     * Stays empty until a login or bind step reports a message; outside comeType 3, finish only
     * reports a non-empty value.
     */
    private String backValue = "";
    /**
     * 0 when the caller passed no extra.
     */
    private int comeType;
    private LinearLayout wechatLoginLinearLayout;
    private TextView phoneLoginTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        wechatLoginLinearLayout = findViewById(R.id.ll_wechat_login);
        phoneLoginTextView = findViewById(R.id.tv_phone_login);
        initClickListener();
    }

    private void initData() {
        comeType = getIntent().getIntExtra("comeType", 0);
        // The toolbar back action moves an open HomeActivity to its home fragment; a lookup or
        // cast failure is caught and only printed.
        setBackClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                try {
                    HomeActivity activity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
                    if (activity!=null)
                        activity.toHomeFragment();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initClickListener() {
            wechatLoginLinearLayout.setOnClickListener(this);
            phoneLoginTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored for both buttons.
        if (ClickUtil.notFastClick()) {
            switch (v.getId()) {
                case R.id.ll_wechat_login:
                    // Success needs user info with a non-empty phone; missing info or phone leads
                    // to the bind-phone screen. Any message is kept either way.
                    new WechatLoginUtil(this).startWechatLogin(new Callback2<String, UserInfoBean>() {
                        @Override
                        public void execute(String message, UserInfoBean userInfo) {
                            if (!TextUtils.isEmpty(message))
                                backValue = message;
                            if (userInfo != null) {
                                if (!TextUtils.isEmpty(userInfo.getPhone())) {
                                    ToastView.showToast(LoginActivity.this, "登录成功",R.mipmap.white_right_pic,false);
                                    if (comeType==2){
                                        toNextActivity(HomeActivity.class);
                                    }
                                    // Orders are refreshed before finish, which then hands
                                    // backValue to the caller.
                                    OrderUpdateManage.getInstance().updateAllOrder();
                                    finish();
                                } else {
                                    toBindPhoneActivity();
                                }
                            } else {
                                toBindPhoneActivity();
                            }

                        }
                    });
                    break;
                case R.id.tv_phone_login:
                    toBindPhoneActivity();
                    break;
            }
        }
    }

    private void toBindPhoneActivity() {
        // Replaces the static hook on each call. A non-empty message from the bind screen finishes
        // this screen with that message; an empty one finishes it only if an earlier message
        // exists.
        BindPhoneActivity.callback1 = new Callback1<String>() {
            @Override
            public void execute(String message) {
                if (!TextUtils.isEmpty(message)) {
                    backValue = message;
                    finish();
                } else {
                    if (!TextUtils.isEmpty(backValue)) {
                        finish();
                    }
                }
            }
        };
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("comeType", comeType);
        startActivity(intent);
        // Runs as soon as the bind screen is launched, not after binding completes.
        OrderUpdateManage.getInstance().updateAllOrder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only comeType 2 intercepts the back key; other cases keep default back handling.
        if (comeType==2&&keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            HomeActivity activity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
            if (activity!=null)
                activity.toHomeFragment();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Each call runs super.finish first; with no callback set nothing is reported.
        super.finish();
        if (callback==null)
            return;
        if (comeType==3){
            callback.execute(backValue);
        }else if (!TextUtils.isEmpty(backValue)){
            callback.execute(backValue);
        }
        // Cleared so a second finish cannot report again and the static field no longer refers to
        // the caller's listener.
        callback = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    /**
     * Static and shared by every instance, so the caller sets it before starting this activity.
     */
    public static Callback1<String> callback;
}
