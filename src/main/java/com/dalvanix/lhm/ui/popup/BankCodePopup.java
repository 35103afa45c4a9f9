/*
 * Shows a centered popup for entering the SMS code sent to phoneNum when confirming a bank card.
 * On creation it either requests a fresh code or resumes the 60-second resend countdown from
 * getCodeTime. getPhoneCode runs callback0, asks ApiRequestUtil for a code with this popup as the
 * PhoneCodeInterface that shows the success or failure toast, and locks the resend button for 60
 * seconds. Confirm hands the space-stripped code to callback and closes.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.commoninterface.PhoneCodeInterface;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.core.CenterPopupView;

//绑定银行卡确认时展示的验证码弹窗
public class BankCodePopup extends CenterPopupView implements PhoneCodeInterface {
    private String phoneNum;
    private Callback0 callback0;
    private Callback1<String> callback;
    private CountDownView countDownView;//倒计时控件
    /**
     * Millisecond timestamp of the previous code request, compared with the current clock to
     * decide whether a new request is allowed.
     */
    private long getCodeTime;

    public BankCodePopup(Context context, String phoneNum, long getCodeTime, Callback1<String> callback) {
        super(context);
        this.phoneNum = phoneNum;
        this.getCodeTime = getCodeTime;
        this.callback = callback;
    }

    /**
     * Must be set before the popup is shown to also cover the automatic request in onCreate, not
     * only later resend taps.
     */
    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_phone_num = findViewById(R.id.tv_phone_num);
        final EditText editText = findViewById(R.id.edit_code);
        countDownView = findViewById(R.id.cdv_bank_code);

        // phoneNum must be non-null. The first run of 11 digits is masked to keep three leading
        // and four trailing digits, e.g. 12345678901 shows as 123****8901.
        tv_phone_num.setText(Html.fromHtml("验证码已发送至" + "<font color='#F75305'>" + phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") + "</font>"));

        //关闭窗口
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        //确定
        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // All spaces are removed before the empty check, so input made only of spaces is
                // rejected and the popup stays open.
                if (TextUtils.isEmpty(editText.getText().toString().trim().replace(" ", ""))) {
                    ToastUtil.makeText(v.getContext(), "请输入短信验证码").show();
                } else {
                    if (callback != null)
                        callback.execute(editText.getText().toString().trim().replace(" ", ""));
                    dismiss();
                }
            }
        });

        //点击获取验证码
        countDownView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                getPhoneCode();
            }
        });

        // Example: a code requested 20000 ms ago leaves 40000 ms, so the countdown resumes at 40 s
        // without a new request. After 60000 ms or more, a new code is requested at once.
        if ((System.currentTimeMillis() - getCodeTime) >= 60000) {
            getPhoneCode();
        } else {
            //继续上次未结束的倒计时
            setCountDownView(60000 - (System.currentTimeMillis() - getCodeTime));
        }
    }

    private void getPhoneCode() {
        if (callback0 != null)
            callback0.execute();
        ApiRequestUtil.getInstance().getPhoneCode(phoneNum, this);
        setCountDownView(60000);
    }

    private void setCountDownView(long time) {
        // Null after dismiss, so a call arriving once the popup is closed does nothing.
        if (countDownView == null) return;
        countDownView.setTextColor(Color.parseColor("#999999"));
        countDownView.setRemainingTime(time);
        // Disabled for the whole countdown and re-enabled only by onFinish, so resend taps are
        // ignored until the time runs out.
        countDownView.setEnabled(false);
        countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
            @Override
            public void onDate(long day, long hour, long minute, long second) {
                countDownView.setText(second + "s后重新获取");
            }

        });
        countDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
            @Override
            public void onFinish() {
                countDownView.setTextColor(Color.parseColor("#F75305"));
                countDownView.setText("获取验证码");
                countDownView.setEnabled(true);
            }
        });
        countDownView.start();
    }

    @Override
    public void dismiss() {
        if (countDownView != null) {
            countDownView.cancel();
            countDownView = null;
        }
        super.dismiss();
    }

    protected int getImplLayoutId() {
        return R.layout.popup_bank_code;
    }

    @Override
    public void phoneCodeSuccess() {
        ToastUtil.makeText(getContext(), "获取短信验证码成功").show();
    }

    @Override
    public void phoneCodeFail() {
        ToastUtil.makeText(getContext(), "获取短信验证码失败，请重新获取").show();
    }
}
