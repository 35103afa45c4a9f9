/*
 * Verifies the code sent for a phone number and binds that number. On creation it requests a code
 * for the number from the intent and starts a 60-second countdown. The countdown's ticks reach
 * this activity as the InputCodeAdapter and switch two labels between the remaining seconds and a
 * resend prompt. A sixth code character triggers startBindPhone; on success the token is saved and
 * the Authorization header set. phoneLoginSuccess then reports the phone through the static
 * callback1, routes to the coupon or home screen when the flow began at login, refreshes orders
 * and finishes. The user-info callbacks end in the same phoneLoginSuccess, and finish() cancels
 * the countdown and clears callback1.
 */
package com.dalvanix.lhm.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.KeyValueRequest;
import com.dalvanix.lhm.bean.request.LoginRequest;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.view.ToastView;

import java.util.HashMap;
import java.util.Map;

public class InputCodeActivity extends BaseBackActivity implements View.OnClickListener, InputCodeAdapter, UserInfoInterface {
    //手机号
    private TextView  phoneTextView;
    //输入验证码
    private EditText  codeEditText;
    //左
    private TextView  leftTextView;
    //if(可以重发){右-重新获取}else {右-"秒后可重新获取"}
    private TextView  rightTextView;
    //是否从登录流程进入
    private boolean            loginCome = false;
    /**
     * Replaced by a fresh 60 s countdown on every resend; cancelled and nulled in finish().
     */
    private InputCodeTimer     timer;
    /**
     * Shows the server's error message after a failed login or bind; cleared on resend.
     */
    private TextView           failReasonTextView;
    //回调
    public static Callback1<String> callback1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * view
     */
    private void initView() {
        initToolBar();
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        loginCome = intent.getBooleanExtra("loginCome", false);
        // The code request needs only the phone string from the intent, so it is sent before the
        // views are looked up.
        getBindPhoneCode(phone);
        phoneTextView = findViewById(R.id.tv_phone_inputCode);
        codeEditText = findViewById(R.id.edit_code_inputCode);
        leftTextView = findViewById(R.id.tv_left_inputCode);
        rightTextView = findViewById(R.id.tv_right_inputCode);
        failReasonTextView = findViewById(R.id.tv_fail_reason_inputCode);

        if (!TextUtils.isEmpty(phone)) {
            phoneTextView.setText(phone);
        }
        //设置倒计时
        timer = new InputCodeTimer(this, 60 * 1000, 1000);
        timer.start();

        initClickListener();

        // Reports null to the caller; BindPhoneActivity's callback ignores empty values, so that
        // screen stays open.
        setBackClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (null != callback1) {
                    callback1.execute(null);
                }
            }
        });
    }

    /**
     * 单击、输入监听
     */
    private void initClickListener() {
        rightTextView.setOnClickListener(this);
        codeEditText.addTextChangedListener(textWatcher);
    }

    /**
     * 绑定手机号验证码
     */
    private void getBindPhoneCode(String phone) {
        // Both code requests send a single phone entry and ignore the response body.
        Map<String, Object> m = new HashMap<>();
        m.put("phone", phone);
        Api.getInstance().getApiService().bindCodeRequest(m)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {

                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 登录手机号验证码
     */
    private void getLoginPhoneCode(String phone) {
        // Same request shape as getBindPhoneCode, but aimed at the login-code endpoint.
        Map<String, Object> m = new HashMap<>();
        m.put("phone", phone);
        Api.getInstance().getApiService().loginCodeRequest(m)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {

                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 手机号登录
     */
    private void startPhoneLogin() {
        // After a successful phone login the token is saved and user info is requested with this
        // activity as UserInfoInterface, so routing continues in userInfoSuccess or userInfoFail.
        LoginRequest loginRequest =
                new LoginRequest(InputCodeActivity.this);
        loginRequest.phone = phoneTextView.getText().toString().trim();//手机号
        // phoneSystem is "Android", two spaces, then the device model, e.g. "Android  ModelX".
        loginRequest.phoneSystem = "Android" + "  " + DeviceInfoUtil.getInstance().getPhoneModel();//系统及手机型号
        loginRequest.validateCode = codeEditText.getText().toString().trim();//验证码
        loginRequest.umengToken = SPUtil.get().getDeviceToken();

        Api.getInstance().getApiService().
                phoneLoginRequest(loginRequest)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        // An empty token leaves the stored token and header untouched; the
                        // user-info request runs either way.
                        if (!TextUtils.isEmpty(data.getData())) {
                            SPUtil.get().saveToken(data.getData());
                            NetWork.get().addExtraMoreHeaders("Authorization", String.format("Bearer %s", SPUtil.get().getToken()));
                        }
                        ApiRequestUtil.getInstance().getUserInfo(InputCodeActivity.this);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<String>> error) {
                        // The server message is shown inline before the base handler runs; a null
                        // or empty message leaves the previous text.
                        if (null != error && !TextUtils.isEmpty(error.getMsg())) {
                            failReasonTextView.setText(error.getMsg());
                        }
                        super.onError(error);
                    }
                });
    }

    /**
     * 绑定手机号
     */
    private void startBindPhone() {
        // Sends the trimmed phone and code; this is the request the text watcher fires once six
        // characters are entered.
        Api.getInstance().getApiService()
                .bindPhoneRequest(phoneTextView.getText().toString().trim(),
                        codeEditText.getText().toString().trim())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onSuccess(
                            BaseHttpRespData<String> data) {
                        if (!TextUtils.isEmpty(data.getData())) {
                            SPUtil.get().saveToken(data.getData());
                            // The header is built from the stored token rather than from
                            // data.getData(), e.g. "Bearer abc" when saveToken kept abc.
                            NetWork.get().addExtraMoreHeaders(
                                    "Authorization", String.format(
                                            "Bearer %s", SPUtil.get().getToken()));
                        }

                        // Only the cached user's phone is updated; with no cached user the bind
                        // still goes on to phoneLoginSuccess(1).
                        if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
                            ApiRequestUtil.getInstance().getUserInfoBean().setPhone(phoneTextView.getText().toString());
                        }

                        phoneLoginSuccess(1);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<String>> error) {
                        if (null != error && !TextUtils.isEmpty(error.getMsg())) {
                            failReasonTextView.setText(error.getMsg());
                        }
                        super.onError(error);
                    }
                });
    }

    private void phoneLoginSuccess(int type) {
        showLoginSuccessToast(type);

        // Runs before finish() nulls callback1, which is how the bound number reaches
        // BindPhoneActivity.
        if (null != callback1) {
            callback1.execute(phoneTextView.getText().toString().trim());
        }

        // When loginCome is true: with no cached user, or with newRewardStatus 0 and fromH5 not 1,
        // getKetValue decides (false opens GetCouponActivity, true opens HomeActivity). With
        // newRewardStatus 0 and fromH5 1, or any other newRewardStatus, HomeActivity opens
        // directly. When loginCome is false, no screen is opened.
        if (loginCome) {
            UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            if (userInfoBean == null) {
                // Because getKetValue's parameter shadows the static field, clearing callback1 in
                // finish() does not cancel this routing callback.
                getKetValue(new Callback1<Boolean>() {
                    @Override
                    public void execute(Boolean value) {
                        if (!value) {
                            // No comeType extra is passed, so GetCouponActivity takes its login
                            // path and uploads hasShowTicket.
                            startActivity(new Intent(InputCodeActivity.this, GetCouponActivity.class));
                        } else {
                            Intent it = new Intent(InputCodeActivity.this, HomeActivity.class);
                            it.putExtra("loginCome", loginCome);
                            startActivity(it);
                        }
                    }
                });
                // Orders are refreshed and this screen is finished here as well; the key-value
                // callback navigates afterwards.
                OrderUpdateManage.getInstance().updateAllOrder();
                finish();
                return;
            }
            if (userInfoBean.getNewRewardStatus() == 0) {
                if (userInfoBean.getFromH5() == 1) {
                    Intent it = new Intent(this, HomeActivity.class);
                    it.putExtra("loginCome", loginCome);
                    startActivity(it);
                    OrderUpdateManage.getInstance().updateAllOrder();
                    finish();
                    return;
                } else {
                    // Unlike the null-user branch this one does not return, so control falls
                    // through to the order refresh and finish() below while the key-value request
                    // is still pending.
                    getKetValue(new Callback1<Boolean>() {
                        @Override
                        public void execute(Boolean value) {
                            if (!value) {
                                startActivity(new Intent(InputCodeActivity.this, GetCouponActivity.class));
                            } else {
                                Intent it = new Intent(InputCodeActivity.this, HomeActivity.class);
                                it.putExtra("loginCome", loginCome);
                                startActivity(it);
                            }
                        }
                    });
                }
            } else {
                Intent it = new Intent(this, HomeActivity.class);
                it.putExtra("loginCome", loginCome);
                startActivity(it);
            }
        }
        OrderUpdateManage.getInstance().updateAllOrder();
        finish();
    }

    /**
     * The parameter shadows the static callback1. It yields false when the value does not parse, is
     * an empty map, or lacks hasShowTicket, and true when hasShowTicket is present, the data is
     * null, or the request fails.
     */
    private void getKetValue(Callback1<Boolean> callback1) {
        Api.getInstance().getApiService().getKeyValueRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<KeyValueRequest>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<KeyValueRequest> data) {
                        if (null == data || null == data.getData()) {
                            if (null != callback1) {
                                callback1.execute(true);
                            }
                            return;
                        }

                        String value = data.getData().value;
                        // The raw value is cached before parsing, so it is kept even when the
                        // outcome is false.
                        ApiRequestUtil.getInstance().setKetValue(value);
                        Map<String, Object> objectMap = TextUtil.jsonToMap(value);
                        if (objectMap == null) {
                            if (null != callback1) {
                                callback1.execute(false);
                            }
                            return;
                        }

                        if (objectMap.size() == 0) {
                            if (null != callback1) {
                                callback1.execute(false);
                            }
                            return;
                        }

                        // Only the key's presence matters: {"hasShowTicket":false} also yields
                        // true.
                        if (objectMap.containsKey("hasShowTicket")) {
                            if (null != callback1) {
                                callback1.execute(true);
                            }
                        } else if (null != callback1) {
                            callback1.execute(false);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        if (null != callback1) {
                            callback1.execute(true);
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<KeyValueRequest>> error) {
                        if (null != callback1) {
                            callback1.execute(true);
                        }
                    }
                });
    }

    private void showLoginSuccessToast(int type) {
        ToastView.showToast(this, "绑定成功!", R.mipmap.white_right_pic, false);
    }

    /**
     * 验证码输入监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every edit that leaves exactly six trimmed characters. Typing the sixth
            // digit, or deleting one and retyping it, each sends a new bind request; seven or more
            // characters send nothing.
            if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
                if (codeEditText.getText().toString().trim().length() == 6) {
                    startBindPhone();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right_inputCode) {
            // The gate compares against the exact label that onOverTimeTick and onTimeFinish set
            // when the countdown ends, so those strings must stay identical; during the countdown
            // taps are ignored.
            if (!rightTextView.getText().toString().equals("重新获取")) {
                return;
            }

            // A resend restarts the 60 s countdown, requests a new code for the shown phone and
            // clears the previous error message.
            timer = new InputCodeTimer(this, 60 * 1000, 1000);
            timer.start();
            getBindPhoneCode(phoneTextView.getText().toString().trim());
            failReasonTextView.setText("");
        }
    }

    @Override
    public void onOverTimeTick(int timeIn) {
        // timeIn 42 shows "42" on the left and the wait text on the right; at 0 or below both
        // labels switch to the resend prompt and the two colours swap.
        leftTextView.setText(timeIn > 0
                ? (timeIn + "")
                : "没有收到？点击");
        leftTextView.setTextColor(timeIn > 0
                ? Color.parseColor("#F75305")
                : Color.parseColor("#999999"));

        rightTextView.setText(timeIn > 0
                ? "秒后可重新获取"
                : "重新获取");
        rightTextView.setTextColor(timeIn > 0
                ? Color.parseColor("#999999")
                : Color.parseColor("#F75305"));
    }

    @Override
    public void onTimeFinish() {
        // Leaves the labels as a tick with timeIn 0 would, which is what re-enables the resend
        // tap.
        leftTextView.setText("没有收到？点击");
        leftTextView.setTextColor(Color.parseColor("#999999"));
        rightTextView.setText("重新获取");
        rightTextView.setTextColor(Color.parseColor("#F75305"));
    }

    @Override
    public void finish() {
        super.finish();
        // The countdown is stopped once the screen is finishing so no later tick redraws its
        // labels, and callback1 is cleared so the next launch needs a fresh one.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        callback1 = null;
    }

    @Override
    public void onBackPressed() {
        // Reports null before closing; BindPhoneActivity ignores it and stays open.
        if (null != callback1) {
            callback1.execute(null);
        }
        finish();
    }

    @Override
    public void userInfoSuccess(UserInfoBean userInfoBean) {
        // Both user-info outcomes end in phoneLoginSuccess(0).
        phoneLoginSuccess(0);
    }

    @Override
    public void userInfoFail() {
        // A bean holding only the phone is cached in ApiRequestUtil before phoneLoginSuccess reads
        // the cached user.
        UserInfoBean mUserInfoBean = new UserInfoBean();
        mUserInfoBean.setPhone(phoneTextView.getText().toString());
        ApiRequestUtil.getInstance().setUserInfoBean(mUserInfoBean);
        phoneLoginSuccess(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_code;
    }
}
