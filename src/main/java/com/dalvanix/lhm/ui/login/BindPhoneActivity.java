/*
 * Collects a phone number, checks it, and hands it to InputCodeActivity so a code can be sent and
 * verified. The continue button's look follows the trimmed input length while typing, but every
 * tap still goes through judPhone. Before launching the code screen it installs a callback there
 * that forwards a non-empty result to this class's static callback1. Both back paths report null
 * through callback1, and finish() clears it, so a caller must set it again before each launch.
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

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback1;

public class BindPhoneActivity extends BaseBackActivity implements View.OnClickListener {
    private EditText                phoneEditText;
    private TextView continueTextView;

    //回调
    public static      Callback1<String> callback1;
    /**
     * meCome and loginCome come from the launching intent and are forwarded unchanged to
     * InputCodeActivity.
     */
    private            boolean           meCome    = false;
    private            boolean           loginCome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 视图
     */
    private void initView() {
        initToolBar();
        phoneEditText = findViewById(R.id.edit_phone_bindPhone);
        continueTextView = findViewById(R.id.tv_continue_bindPhone);
        meCome = getIntent().getBooleanExtra("meCome", false);
        loginCome = getIntent().getBooleanExtra("loginCome", false);
        initClickListener();
        //返回事件
        setBackClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (null != callback1) {
                    callback1.execute(null);
                }
            }
        });

    }

    private void initClickListener() {
        continueTextView.setOnClickListener(this);
        phoneEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_continue_bindPhone) {

            if (!judPhone()) {
                return;
            }

            // An empty or null value, as sent when the user backs out of the code screen, is
            // ignored so this screen stays open; a non-empty value is forwarded to callback1 and
            // this screen finishes.
            InputCodeActivity.callback1 = new Callback1<String>() {
                @Override
                public void execute(String value) {
                    if (!TextUtils.isEmpty(value)) {
                        if (null != callback1) {
                            callback1.execute(value);
                        }
                        finish();
                    }
                }
            };
            Intent intent = new Intent(this, InputCodeActivity.class);
            intent.putExtra("phone", phoneEditText.getText().toString().trim());
            intent.putExtra("meCome", meCome);
            intent.putExtra("loginCome", loginCome);
            startActivity(intent);
        }
    }

    /**
     * 点击"继续"后判断手机号是否符合规则
     */
    private boolean judPhone() {
        // Checks stop at the first failure: empty, then length, then pattern. For example
        // "1234567890" fails on length, while "22345678901" fails only the pattern, which needs a
        // 1 followed by ten digits. Only the first two failures refocus the field.
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            showToast("请输入您的手机号码");
            phoneEditText.requestFocus();
            return false;
        }
        if (phoneEditText.getText().toString().trim().length() != 11) {
            showToast("您的手机号码位数不正确");
            phoneEditText.requestFocus();
            return false;
        }
        if (!phoneEditText.getText().toString().trim().matches("[1]\\d{10}")) {
            showToast("请输入正确的手机号码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 手机号输入监听器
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
            // Highlighted only when the trimmed text is exactly 11 characters; this changes
            // appearance only and does not block clicks.
            if (TextUtils.isEmpty(phoneEditText.getText().toString().trim()) || phoneEditText.getText().toString().trim().length() != 11) {
                //置灰
                continueTextView.setBackgroundResource(R.drawable.shape_continue_bg);
                continueTextView.setTextColor(Color.parseColor("#69717E"));
            } else {
                //高亮
                continueTextView.setBackgroundResource(R.drawable.shape_next_bg);
                continueTextView.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (null != callback1) {
            callback1.execute(null);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after the base finish so a callback from an earlier flow cannot fire on a later
        // launch.
        callback1 = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }
}
