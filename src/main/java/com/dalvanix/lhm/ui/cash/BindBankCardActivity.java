/*
 * Binds a payout bank card, or changes it when the "type" extra is 1. The user types a name, the
 * card number twice and an SMS code, then picks a bank from a popup. Tapping finish runs
 * checkEditText, shows a confirmation popup, and on confirm sends the update request. On success
 * the submitted card details are stored in ApiRequestUtil, the static callback runs and the screen
 * closes. The code button starts a 60-second countdown, and its ticks, its finish and the
 * phone-code result callbacks set the button's text and enabled state.
 */
package com.dalvanix.lhm.ui.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.request.BankInfoRequest;
import com.dalvanix.lhm.bean.response.BankInfoResponse;
import com.dalvanix.lhm.commoninterface.PhoneCodeInterface;
import com.dalvanix.lhm.ui.popup.BankCardPopup;
import com.dalvanix.lhm.ui.popup.BankPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.LimitInputTextWatcher;
import com.dalvanix.lhm.util.ReplaceUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * description: 绑定银行卡
 */
public class BindBankCardActivity extends BaseBackActivity implements View.OnClickListener, PhoneCodeInterface, InputCodeAdapter {

    private TextView finishTextView;
    private TextView chooseBankTextView;
    private TextView codeTextView;
    private TextView phoneTextView;
    private EditText nameEditText;
    private EditText bankCardEditText;
    private EditText bankCardsEditText;
    private EditText cardIdEditText;
    private EditText codeEditText;
    /**
     * Starts empty, so the popup and the code request get "" rather than null when no phone is
     * known.
     */
    private String phoneNumber = "";
    private String cardId;
    private String userName;
    private int comeType;  // 0 绑定  1 修改
    /**
     * Null whenever no countdown is running; cancelTimer always resets it.
     */
    private InputCodeTimer timer;
    /**
     * Static so a caller can set it before starting this screen. It is never cleared here, so it
     * stays set for later instances.
     */
    public static Callback0 callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_bank_card;
    }

    private void initView() {
        finishTextView = findViewById(R.id.tv_finish_bind_bankCard);
        chooseBankTextView = findViewById(R.id.tv_choosebank_bind_bankCard);
        codeTextView = findViewById(R.id.tv_hqyzm_bind_bank_card);
        phoneTextView = findViewById(R.id.tv_phone_bind_bankCard);
        nameEditText = findViewById(R.id.edit_name_bind_bankCard);
        bankCardEditText = findViewById(R.id.edit_bankcard_bind_bankCard);
        bankCardsEditText = findViewById(R.id.edit_bankcards_bind_bankCard);
        codeEditText = findViewById(R.id.edit_code_bind_bankCard);
        // Must run after the views are found, because initData writes into nameEditText and
        // phoneTextView.
        initData();
        initClickListener();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra falls back to 0, so the screen is in bind mode by default.
        comeType = intent.getIntExtra("type", 0);
        if (comeType == 1) {
            // In modify mode, userName keeps the unmasked name from the extra while the field
            // shows only the masked text and is locked. checkEditText overwrites userName only
            // while the field is editable, so the masked text is never sent.
            userName = intent.getStringExtra("userName");
            if (!TextUtils.isEmpty(userName)) {
                nameEditText.setText(ReplaceUtil.replaceNameX(userName));
                nameEditText.setEnabled(false);
            }
        }
        initToolBar(comeType == 0 ? "绑定银行卡" : "修改银行卡");
        // With no user info or an empty phone, phoneNumber stays "" and the phone view keeps its
        // layout text.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
            phoneNumber = ApiRequestUtil.getInstance().getUserInfoBean().getPhone();
            // mask the middle four digits of the phone number
            phoneTextView.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
    }

    private void initClickListener() {
        nameEditText.addTextChangedListener(new LimitInputTextWatcher(nameEditText));
        finishTextView.setOnClickListener(this);
        chooseBankTextView.setOnClickListener(this);
        codeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_finish_bind_bankCard) {
            if (checkEditText()) {
                // The popup shows the name with every space removed and the card number with its
                // spaces stripped. For example, "6222 0000 1111 2222" becomes "6222000011112222".
                // It also shows the chosen bank label and the unmasked phone number.
                BankCardPopup bankCardPopup = new BankCardPopup(this,
                        nameEditText.getText().toString().trim().replaceAll(" ", ""),
                        bankCardEditText.getText().toString().trim().replace(" ", ""),
                        chooseBankTextView.getText().toString(),
                        phoneNumber);
                bankCardPopup.setConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        //确认
                        BankInfoRequest bankInfoRequest = new BankInfoRequest();
                        // The card number is stripped the same way as for the popup, so the
                        // confirmed number is the one sent.
                        bankInfoRequest.bankCard = bankCardEditText.getText().toString().trim().replace(" ", "");
                        bankInfoRequest.bankName = chooseBankTextView.getText().toString();
                        // userName comes from the input while the name field is editable and from
                        // the intent extra otherwise.
                        bankInfoRequest.name = userName;
                        bankInfoRequest.validateCode = codeEditText.getText().toString();

                        Api.getInstance().getApiService().updateBankInfoRequest(bankInfoRequest)
                                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                                    @Override
                                    public void onSuccess(BaseHttpRespData o) {
                                        showToast(comeType == 0 ? "绑定银行卡信息成功" : "修改银行卡信息成功");
                                        /**
                                         * 设置基本银行信息
                                         */
                                        BankInfoResponse bankInfoResponse = new BankInfoResponse();
                                        bankInfoResponse.bankCard = bankInfoRequest.bankCard;
                                        bankInfoResponse.bankName = bankInfoRequest.bankName;
                                        bankInfoResponse.idCard = bankInfoRequest.idCard;
                                        bankInfoResponse.name = bankInfoRequest.name;
                                        ApiRequestUtil.getInstance().setBankInfo(bankInfoResponse);
                                        // The callback is optional; when it is null the screen
                                        // simply closes.
                                        if (callback != null) {
                                            callback.execute();
                                        }
                                        // The overridden finish also cancels any running
                                        // countdown.
                                        finish();
                                    }

                                    @Override
                                    public boolean onFailed(Throwable throwable) {
                                        return false;
                                    }
                                });
                    }
                });

                // Back presses and outside touches do not close the confirmation.
                new XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(bankCardPopup)
                        .show();
            }
        } else if (id == R.id.tv_choosebank_bind_bankCard) {
            // Hides the keyboard before the bank list appears.
            ClickUtil.hideInput(this);
            BankPopup bankPopup = new BankPopup(this, new Callback1<String>() {
                @Override
                public void execute(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        // Choosing "其他" only shows a toast and leaves the current selection and
                        // its color unchanged.
                        if (data.equals("其他")) {
                            showToast(data);
                        } else {
                            chooseBankTextView.setText(data);
                            // Switches the label to #333333 once a real bank has been set.
                            chooseBankTextView.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(bankPopup)
                    .show();
        } else if (id == R.id.tv_hqyzm_bind_bank_card) {
            // A request starts only when the label shows the initial text or "重新获取". During a
            // countdown the label reads like "45秒", so taps do nothing, and the button is also
            // disabled.
            if (codeTextView.getText().toString().trim().equals(getString(R.string.getcode)) || codeTextView.getText().toString().trim().equals("重新获取")) {
                codeTextView.setEnabled(false);
                // 60000 ms in total with a 1000 ms interval, so the countdown ticks about once a
                // second for a minute.
                timer = new InputCodeTimer(this, 60000, 1000);
                timer.start();
                // The result arrives through phoneCodeSuccess or phoneCodeFail. If phoneNumber is
                // still "", that empty value is what gets sent.
                ApiRequestUtil.getInstance().getPhoneCode(phoneNumber, this);
            }

        }
    }

    /**
     * Checks run in order, and only the first failing one shows its toast. In bind mode a passing
     * check also stores the typed name into userName, as it does whenever the name field is editable.
     */
    private boolean checkEditText() {
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            showToast("请输入真实姓名");
            return false;
        }
        // Inner spaces are removed before counting. For example, "王 五" becomes "王五" (2 characters)
        // and passes, while "王" fails.
        if (nameEditText.getText().toString().trim().replaceAll(" ", "").length() < 2) {
            showToast("请输入正确姓名");
            return false;
        }
        if (TextUtils.isEmpty(bankCardEditText.getText().toString().trim())) {
            showToast("请输入收款银行卡号");
            return false;
        }
        if (TextUtils.isEmpty(bankCardsEditText.getText().toString().trim())) {
            showToast("请再次输入收款银行卡号");
            return false;
        }
        // Inner spaces are kept in this count. "1234 5678 9012 3" is 16 characters and passes,
        // while "1234 5678 9012" is 14 and fails.
        if (bankCardEditText.getText().toString().trim().length() < 16) {
            showToast("请输入正确银行卡号");
            return false;
        }
        // The trimmed texts must match exactly, so numbers that differ only in inner spacing count
        // as a mismatch.
        if (!bankCardEditText.getText().toString().trim().equals(bankCardsEditText.getText().toString().trim())) {
            showToast("两次银行卡号输入不一致");
            return false;
        }
        if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            showToast("请输入短信验证码");
            return false;
        }
        // The default label text means no bank has been picked yet. This check runs last, so the
        // input errors above are reported first.
        if (chooseBankTextView.getText().toString().trim().equals("请选择银行")) {
            showToast("请选择银行");
            return false;
        }
        if (comeType == 0 || nameEditText.isEnabled()) {
            userName = nameEditText.getText().toString().trim();
        }
        return true;
    }

    @Override
    public void phoneCodeSuccess() {
        showToast("获取短信验证码成功");
    }

    @Override
    public void phoneCodeFail() {
        // Stops the countdown and re-enables the button at once so the user can retry without
        // waiting.
        cancelTimer();
        codeTextView.setText("重新获取");
        codeTextView.setEnabled(true);
        showToast("获取短信验证码失败，请重新获取");
    }

    @Override
    public void onOverTimeTick(int l) {
        // For example, l = 45 shows "45秒" with the button disabled. Any l of 0 or less shows
        // "重新获取" and enables it.
        codeTextView.setEnabled(l <= 0);
        codeTextView.setText(l > 0 ? l + "秒" : "重新获取");
    }

    @Override
    public void onTimeFinish() {
        codeTextView.setText("重新获取");
        codeTextView.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick reaches the views after the screen is destroyed.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // finish cancels the countdown right away. When onDestroy calls cancelTimer again, timer
        // is already null and nothing happens.
        cancelTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
