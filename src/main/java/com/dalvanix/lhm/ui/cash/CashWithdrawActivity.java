/*
 * Shows the user's rebate balance, takes an amount and submits a cash withdrawal to the bound bank
 * card. On creation it fills the rules text, asks ApiRequestUtil for user info, and reads the
 * stored bank info, which sets bankCard. The user info answer arrives through userInfoSuccess or
 * userInfoFail and sets leftCash and firstWithdraw. The TextWatcher on the amount field trims and
 * caps the input, updates the fee prompt, and then calls initCashButtonType to enable or grey the
 * withdraw button. A withdraw click posts the amount; on success it runs the static callback0 and
 * shows a popup whose callback reloads the balance and clears the field.
 */
package com.dalvanix.lhm.ui.cash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.BankInfoResponse;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.ui.popup.CashWithdrawPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 返利金额提现界面
 */

public class CashWithdrawActivity extends BaseBackActivity implements View.OnClickListener, UserInfoInterface {
    /**
     * Upper limit for the amount field, as text. userInfoSuccess sets it to the balance with two
     * decimals, and afterTextChanged and the withdraw-all button both read it, so it stays "0.00"
     * until user info arrives.
     */
    private String leftCash = "0.00";//剩余零钱
    private DecimalFormat decimalFormat;
    private TextView cashTextView;//零钱
    private TextView modifyBindTextView;//修改绑定
    private TextView allWithdrawTextView;//全部提现
    private TextView bankCardTextView;//银行卡
    private TextView promptTextView;//输入时正在提示的旁边View
    private TextView withdrawContent1TextView;//提现文案1
    private TextView withdrawContent2TextView;//提现文案2
    private LinearLayout withdrawLinearLayout;//提现
    /**
     * Empty until getBankInfo finds a card number. An empty value keeps the withdraw button
     * disabled and makes both bind paths open the bind screen with type 0.
     */
    private String bankCard = "";//银行卡号
    private EditText cashEditText;//提现的金额
    /**
     * True when the user info reports a withdrawStatus of 1; while true, the fee prompt is hidden.
     */
    private boolean firstWithdraw = false;
    /**
     * Set by getBankInfo and read by the withdraw click and toBindBankMessage, which need its
     * branchName and identity fields.
     */
    private BankInfoResponse bankInfoResponse;
    // 提现成功回调
    public static Callback0 callback0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cash_withdraw;
    }

    private void initView() {
        initToolBar("返利金额提现");
        // Created before getUserInfo runs, because userInfoSuccess and afterTextChanged both
        // format with it.
        decimalFormat = new DecimalFormat("0.00");
        leftCash = leftCash.replaceAll(" ", "");
        cashTextView = findViewById(R.id.tv_cash_cash_withdraw);
        modifyBindTextView = findViewById(R.id.tv_xgbd_cash_withdraw);
        allWithdrawTextView = findViewById(R.id.tv_qbtx_cash_withdraw);
        bankCardTextView = findViewById(R.id.tv_bankcard_cash_withdraw);
        promptTextView = findViewById(R.id.tv_prompt);
        withdrawContent1TextView = findViewById(R.id.tv_withdraw_content1);
        withdrawContent2TextView = findViewById(R.id.tv_withdraw_content2);
        TextView attentionTextView = findViewById(R.id.tv_attention_withdraw);
        withdrawLinearLayout = findViewById(R.id.ll_withdraw_cash_withdraw);
        cashEditText = findViewById(R.id.edit_cash_cash_withdraw);
        // textWatcher is a field initializer, so it already exists when initView runs in onCreate.
        cashEditText.addTextChangedListener(textWatcher);
        StringBuilder content = new StringBuilder();
        content.append("1.每日提现<font color='#FF6838'>1次</font><br>");
        content.append("2.100元以内提现手续费<font color='#FF6838'>1元/笔</font>（首次提现免手续费），100元及以上免手续费<br>");
        content.append("3.周一至周四提现，24小时内到账<br>");
        content.append("4.周五至周日提现，受银行影响，48小时内到账<br>");
        content.append("5.如有疑问，请联系客服<br>");
        // The built-in rule text is kept unless the remote rule config has a non-empty
        // cashWithdrawRule list. In that case the non-empty entries are joined with no separator,
        // so any line breaks must come from markup inside the entries themselves.
        if (ApiRequestUtil.getInstance().mRuleConfig != null) {
            if (ApiRequestUtil.getInstance().mRuleConfig.value != null) {
                if (ApiRequestUtil.getInstance().mRuleConfig.value.cashWithdrawRule != null) {
                    List<String> mListRule = ApiRequestUtil.getInstance().mRuleConfig.value.cashWithdrawRule;
                    if (mListRule.size() > 0) {
                        content = new StringBuilder();
                        for (String ruleStr : mListRule) {
                            if (!TextUtils.isEmpty(ruleStr)) {
                                content.append(ruleStr);
                            }
                        }
                    }
                }
            }
        }
        attentionTextView.setText(Html.fromHtml(content.toString()));
        getUserInfo();
        getBankInfo();
        initClickListener();
    }

    private void getUserInfo() {
        ApiRequestUtil.getInstance().getUserInfo(this);
    }

    /**
     * Reads the bank info from ApiRequestUtil's return value, not from a callback, and redraws the
     * card row. It is also handed to the bind screen as a callback, so the row refreshes after
     * binding. For example, a name plus card "6222001234" shows as the name followed by " ****
     * 1234". A card of four digits or fewer is shown whole.
     */
    private void getBankInfo() {
        bankInfoResponse = ApiRequestUtil.getInstance().getBankInfo();
        if (!TextUtils.isEmpty(bankInfoResponse.bankName) || !TextUtils.isEmpty(bankInfoResponse.bankCard)) {
            StringBuilder content = new StringBuilder();
            if (!TextUtils.isEmpty(bankInfoResponse.bankName)) {
                content.append(bankInfoResponse.bankName);
            }
            if (!TextUtils.isEmpty(bankInfoResponse.bankCard)) {
                bankCard = bankInfoResponse.bankCard;
                content.append(" **** ");
                content.append(bankCard.length() > 4 ? bankCard.substring(bankCard.length() - 4) : bankCard);
            }
            bankCardTextView.setText(content.toString());
            modifyBindTextView.setVisibility(View.VISIBLE);
            // Once a card is bound, the card row stops taking clicks, and changes go through the
            // modify link instead.
            bankCardTextView.setEnabled(false);
            initCashButtonType();
        } else {
            bankCardTextView.setText("请点击绑定收款银行卡号");
            modifyBindTextView.setVisibility(View.GONE);
            bankCardTextView.setEnabled(true);
        }
    }

    private void initClickListener() {
        modifyBindTextView.setOnClickListener(this);
        allWithdrawTextView.setOnClickListener(this);
        withdrawLinearLayout.setOnClickListener(this);
        bankCardTextView.setOnClickListener(this);
    }

    /**
     * The button is enabled only when the amount parses to more than 1 and a card is bound. For
     * example, "1" stays grey and "1.01" turns active.
     */
    private void initCashButtonType() {
        if (TextUtils.isEmpty(cashEditText.getText().toString())) {
            withdrawLinearLayout.setEnabled(false);
            withdrawContent1TextView.setTextColor(Color.parseColor("#69717E"));
            withdrawContent2TextView.setTextColor(Color.parseColor("#69717E"));
            withdrawLinearLayout.setBackgroundResource(R.drawable.shape_gray_corners24);
        } else {
            if (Double.parseDouble(cashEditText.getText().toString()) > 1 && !TextUtils.isEmpty(bankCard)) {
                withdrawLinearLayout.setEnabled(true);
                withdrawContent1TextView.setTextColor(Color.parseColor("#FFFFFF"));
                withdrawContent2TextView.setTextColor(Color.parseColor("#FFFFFF"));
                withdrawLinearLayout.setBackgroundResource(R.drawable.shape_next_bg);
            } else {
                withdrawLinearLayout.setEnabled(false);
                withdrawContent1TextView.setTextColor(Color.parseColor("#69717E"));
                withdrawContent2TextView.setTextColor(Color.parseColor("#69717E"));
                withdrawLinearLayout.setBackgroundResource(R.drawable.shape_gray_corners24);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // ClickUtil.notFastClick filters repeated taps, so a quick double tap cannot send two
        // withdraw requests.
        if (ClickUtil.notFastClick()) {
            switch (view.getId()) {
                case R.id.tv_xgbd_cash_withdraw:
                    toBindBankMessage(false);
                    break;
                case R.id.tv_qbtx_cash_withdraw:
                    // Fills in the whole balance. Setting the text fires the TextWatcher, which
                    // updates the prompt and the button state.
                    cashEditText.setText(leftCash.trim());
                    cashEditText.setSelection(leftCash.trim().length());
                    break;
                case R.id.tv_bankcard_cash_withdraw:
                    if (TextUtils.isEmpty(bankCard)) {
                        NewBindBankCardActivity.callback = new Callback0() {
                            @Override
                            public void execute() {
                                getBankInfo();
                            }
                        };
                        Intent intent = new Intent(this, NewBindBankCardActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_withdraw_cash_withdraw:
                    // A withdrawal needs a branch name. Without one, the bind screen opens in
                    // update mode with updateBranch true, and no request is sent.
                    if (bankInfoResponse == null || TextUtils.isEmpty(bankInfoResponse.branchName)) {
                        toBindBankMessage(true);
                        return;
                    }
                    closeInputMethod();
                    Map<String, Object> requestBody = new HashMap<>();
                    // The amount is sent as the field's raw text, which the TextWatcher has
                    // already limited to two decimals and to leftCash.
                    requestBody.put("amount", cashEditText.getText().toString());
                    Api.getInstance().getApiService().balanceRequest(requestBody).compose(SchedulerApplier.DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<BankInfoResponse>>() {
                                @Override
                                public void onSuccess(BaseHttpRespData<BankInfoResponse> bankInfoResponseData) {
                                    if (callback0 != null)
                                        callback0.execute();
                                    // The popup is built from the amount still in the field, and
                                    // its callback reloads user info to refresh leftCash before
                                    // clearing the field.
                                    CashWithdrawPopup cashWithdrawPopup = new CashWithdrawPopup(CashWithdrawActivity.this, firstWithdraw,
                                            cashEditText.getText().toString(), new Callback0() {
                                        @Override
                                        public void execute() {
                                            getUserInfo();
                                            cashEditText.setText("");
                                        }
                                    });
                                    // The popup can't be closed by touching outside it or by
                                    // pressing back, so the user must go through the popup's own
                                    // controls.
                                    new XPopup.Builder(CashWithdrawActivity.this)
                                            .dismissOnTouchOutside(false)
                                            .dismissOnBackPressed(false)
                                            .asCustom(cashWithdrawPopup).show();
                                }

                                @Override
                                public boolean onFailed(Throwable e) {
                                    return false;
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the bind screen and sets its static callback to re-read the bank info on return. With
     * no card bound it asks for a new binding (type 0). Otherwise it opens type 1 and fills in the
     * current name, ID, card and branch, using empty strings for missing values. updateBranch is
     * passed only in that case.
     */
    private void toBindBankMessage(boolean updateBranch) {
        NewBindBankCardActivity.callback = new Callback0() {
            @Override
            public void execute() {
                getBankInfo();
            }
        };
        Intent intent = new Intent(this, NewBindBankCardActivity.class);
        if (TextUtils.isEmpty(bankCard)) {
            intent.putExtra("type", 0);
        } else {
            intent.putExtra("type", 1);
            intent.putExtra("userName", !TextUtils.isEmpty(bankInfoResponse.name) ? bankInfoResponse.name : "");
            intent.putExtra("cardId", !TextUtils.isEmpty(bankInfoResponse.idCard) ? bankInfoResponse.idCard : "");
            intent.putExtra("bankCard", !TextUtils.isEmpty(bankInfoResponse.bankCard) ? bankInfoResponse.bankCard : "");
            intent.putExtra("branchName", !TextUtils.isEmpty(bankInfoResponse.branchName) ? bankInfoResponse.branchName : "");
            intent.putExtra("updateBranch", updateBranch);
        }
        startActivity(intent);
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive is checked first, so the keyboard is hidden only when the input method is
        // active. HIDE_NOT_ALWAYS leaves a keyboard that was explicitly forced open.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(cashEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString())) {
                if (s.toString().contains(".")) {
                    // Keeps at most two decimals. For example, "12.345" has length 6 and its dot
                    // at index 2, so 6 - 1 - 2 = 3 is more than 2, and the text is cut to index 5,
                    // giving "12.34". The setText call fires the watcher again, and that pass
                    // changes nothing.
                    if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        cashEditText.setText(s);
                        cashEditText.setSelection(s.length());
                    }
                }
                // Blocks leading zeros. "05" becomes "0" because its second character isn't a dot,
                // while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        cashEditText.setText(s.subSequence(0, 1));
                        cashEditText.setSelection(1);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (!TextUtils.isEmpty(cashEditText.getText().toString())) {
                    // Caps the amount at the balance. With leftCash "50.00", typing "80" replaces
                    // the text with "50.00".
                    if (Double.parseDouble(cashEditText.getText().toString().trim()) > Double.parseDouble(leftCash.trim())) {
                        cashEditText.setText(leftCash.trim());
                        cashEditText.setSelection(leftCash.trim().length());
                    }
                    if (firstWithdraw) {
                        promptTextView.setVisibility(View.GONE);
                    } else {
                        // The prompt depends on the amount. Up to 1 it shows the minimum hint.
                        // Below 100 it shows the fee and the net amount, for example "30" gives 30
                        // - 1 = 29, shown as "29.00". From 100 up it becomes INVISIBLE, so it
                        // keeps its space. It stays hidden throughout while firstWithdraw is true.
                        if (Double.parseDouble(cashEditText.getText().toString().trim()) <= 1) {
                            promptTextView.setText("1元以上可提现");
                            promptTextView.setVisibility(View.VISIBLE);
                        } else if (Double.parseDouble(cashEditText.getText().toString().trim()) < 100) {
                            promptTextView.setVisibility(View.VISIBLE);
                            promptTextView.setText(String.format("需支付手续费1元，预计到账%s元", decimalFormat.format(Double.parseDouble(cashEditText.getText().toString().trim()) - 1)));
                        } else {
                            promptTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    promptTextView.setText("1元以上可提现");
                    promptTextView.setVisibility(firstWithdraw ? View.GONE : View.VISIBLE);
                }
                // Runs after every edit, so the button always follows the current text and
                // bankCard.
                initCashButtonType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void userInfoSuccess(UserInfoBean mUserInfo) {
        if (mUserInfo != null) {
            // A null balance is treated as zero so it can be formatted and shown.
            if (mUserInfo.getBalance() == null) {
                mUserInfo.setBalance(BigDecimal.valueOf(0.0));
            }
            leftCash = decimalFormat.format(mUserInfo.getBalance());
            Spannable realSpannable = new SpannableString("￥" + decimalFormat.format(mUserInfo.getBalance()));
            // Enlarges only the first character, the currency sign, to 20 dip.
            realSpannable.setSpan(new AbsoluteSizeSpan(20, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cashTextView.setText(realSpannable);
            firstWithdraw = mUserInfo.getWithdrawStatus() == 1;
            promptTextView.setVisibility(firstWithdraw ? View.GONE : View.VISIBLE);
        } else {
            firstWithdraw = false;
        }
    }

    @Override
    public void userInfoFail() {
        // String.valueOf(0.00) gives "0.0", so after a failure leftCash holds "0.0", and the
        // withdraw-all button fills in that text.
        leftCash = String.valueOf(0.00);
        Spannable realSpannable = new SpannableString("￥0.00");
        realSpannable.setSpan(new AbsoluteSizeSpan(20, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        cashTextView.setText(realSpannable);
        firstWithdraw = false;
    }

    @Override
    public void finish() {
        super.finish();
        if (callback0 != null) {
            callback0 = null; //释放静态回调，使用处需判空
        }
    }
}
