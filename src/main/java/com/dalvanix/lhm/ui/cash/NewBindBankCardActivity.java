/*
 * Lets the user bind a new bank card or change an existing one. The form collects the real name,
 * card number and branch; the phone comes from the cached user info and is shown masked. The
 * branch is chosen in ChooseBankActivity through its static callback. Submitting runs
 * checkEditText, then a confirmation popup, then an SMS code popup. When a code is entered, an
 * update request is sent; on success the new details are cached in ApiRequestUtil, the static
 * callback runs and the screen closes. Both static callbacks are nulled in finish().
 */
package com.dalvanix.lhm.ui.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.BranchBean;
import com.dalvanix.lhm.bean.request.BankInfoRequest;
import com.dalvanix.lhm.bean.response.BankInfoResponse;
import com.dalvanix.lhm.ui.popup.BankCardPopup;
import com.dalvanix.lhm.ui.popup.BankCodePopup;
import com.dalvanix.lhm.ui.popup.BankEditPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class NewBindBankCardActivity extends BaseBackActivity {

    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView bankTextView;
    private TextView bankCardTextView;
    private TextView submitTextView;
    private TextView backTextView;
    /**
     * Notified after a successful save, then cleared in finish().
     */
    public static Callback0 callback;
    private BankEditPopup bankEditPopup;
    /**
     * Intent extra "type": 0 binds a new card, 1 edits an existing one (the only case where
     * userName is read from the intent).
     */
    private int comeType;
    private String userName;
    private String phoneNumber = "";
    private BankCodePopup bankCodePopup;
    /**
     * Time the last verification code was requested, in milliseconds; it is handed to each new
     * BankCodePopup so a reopened popup knows when the previous code went out.
     */
    private long getCodeTime = 0;
    /**
     * Bank name delivered by ChooseBankActivity and sent as bankName; bankTextView itself shows
     * the branch name.
     */
    private String bankName = "";
    private BranchBean branchBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        nameTextView = findViewById(R.id.tv_name);
        phoneTextView = findViewById(R.id.tv_phone);
        bankTextView = findViewById(R.id.tv_bank);
        bankCardTextView = findViewById(R.id.tv_bank_card);
        submitTextView = findViewById(R.id.tv_submit);
        backTextView = findViewById(R.id.tv_back);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        comeType = intent.getIntExtra("type",0);
        if (comeType == 1){
            userName = intent.getStringExtra("userName");
            if (!TextUtils.isEmpty(userName)){
                nameTextView.setText(userName);
            }
        }
        // A prefilled card number or branch name is shown as-is; the back-button label depends on
        // whether a card number was passed, while the toolbar title depends on comeType.
        String bankCard = intent.getStringExtra("bankCard");
        String branchName = intent.getStringExtra("branchName");
        if (!TextUtils.isEmpty(bankCard)){
            bankCardTextView.setText(bankCard);
        }
        if (!TextUtils.isEmpty(branchName)){
            bankTextView.setText(branchName);
        }
        backTextView.setText(TextUtils.isEmpty(bankCard)? "绑定银行卡" : "修改银行卡");

        initToolBar(comeType == 0? "绑定银行卡":"修改银行卡");

        // Only the 3-4-4 digit pattern is masked: "13812345678" becomes "138****5678", and a phone
        // that does not match is shown unchanged.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null&&!TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())){
            phoneNumber = ApiRequestUtil.getInstance().getUserInfoBean().getPhone();
            // 隐藏手机号中间四位
            phoneTextView.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }

        // Shows a toast when the caller needs branch details filled in before a withdrawal.
        if (intent.getBooleanExtra("updateBranch",false)){
            ToastUtil.makeText(this,"请完善支行信息后再进行提现").show();
        }

        initClickListener();
    }

    private void initClickListener() {
        
        backTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });

        findViewById(R.id.cl_name).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                showBankEditPopup(0);
            }
        });

        findViewById(R.id.cl_bank_card).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                showBankEditPopup(1);
            }
        });

        findViewById(R.id.cl_bank).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The receiver must be set before the activity starts, because ChooseBankActivity
                // only reads the static field when its finish button is tapped.
                ChooseBankActivity.callback2 = new Callback2<String, BranchBean>() {
                    @Override
                    public void execute(String s, BranchBean branchBean) {
                        // The branch is stored even if null; the label only changes when one was
                        // actually delivered.
                        NewBindBankCardActivity.this.branchBean = branchBean;
                        bankName = s;
                        if (branchBean != null){
                            bankTextView.setText(branchBean.getName());
                        }

                        if (!TextUtils.isEmpty(s)){
                            bankName = s;
                        }
                    }
                };
                Intent intent = new Intent(NewBindBankCardActivity.this, ChooseBankActivity.class);
                startActivity(intent);
            }
        });

        submitTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (checkEditText()){
                    // The confirmation popup gets the name and card number with spaces removed,
                    // the shown branch name and the unmasked phone.
                    BankCardPopup bankCardPopup = new BankCardPopup(NewBindBankCardActivity.this,
                            nameTextView.getText().toString().trim().replaceAll(" ",""),
                            bankCardTextView.getText().toString().trim().replace(" ", ""),
                            bankTextView.getText().toString(),phoneNumber);
                    bankCardPopup.setConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The code popup only opens after the details have been confirmed.
                            bankCardPopup.dismiss();
                            showPhoneCodePopup();
                        }
                    });
                    new XPopup.Builder(NewBindBankCardActivity.this)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(bankCardPopup)
                            .show();
                }
            }
        });
    }

    /**
     * 展示编辑银行卡弹框
     */
    private void showBankEditPopup(int choseType){
        if (bankEditPopup != null){
            if (bankEditPopup.isShow()){
                return;
            }
        }

        // choseType 0 edits the name, prefilled from userName; choseType 1 edits the card number,
        // prefilled from the current text. Empty input leaves both unchanged.
        bankEditPopup = new BankEditPopup(this, choseType,
                choseType == 0 ? userName : bankCardTextView.getText().toString(), new Callback1<String>() {
            @Override
            public void execute(String s) {
                if (!TextUtils.isEmpty(s)){
                    if (choseType == 0) {
                        userName = s;
                        nameTextView.setText(userName);
                    }else {
                        bankCardTextView.setText(s);
                    }
                }
            }
        });

        // 带输入框的对话框
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(bankEditPopup)
                .show();
    }

    /**
     * 提交修改银行卡信息
     */
    private void showPhoneCodePopup() {
        // Same guard as showBankEditPopup: a code popup already on screen is not opened again.
        if (bankCodePopup != null){
            if (bankCodePopup.isShow()){
                return;
            }
        }

        bankCodePopup = new BankCodePopup(this, phoneNumber, getCodeTime, new Callback1<String>() {
            @Override
            public void execute(String s) {
                if (!TextUtils.isEmpty(s)){
                    // The request is built from the fields as they are when the code is entered;
                    // the name comes from userName, not the label, and branch fields stay unset
                    // when no branch was chosen.
                    BankInfoRequest infoRequest = new BankInfoRequest();
                    infoRequest.bankCard = bankCardTextView.getText().toString().trim().replace(" ", "");
                    infoRequest.bankName = bankName;
                    infoRequest.name = userName;
                    infoRequest.validateCode = s;
                    if (branchBean != null){
                        infoRequest.branchName = branchBean.getName();
                        infoRequest.branchCode = branchBean.getCode();
                    }

                    // On success the request values are copied into a BankInfoResponse and cached,
                    // so later screens see the new card without fetching it again.
                    Api.getInstance().getApiService().updateBankInfoRequest(infoRequest).compose(SchedulerApplier.DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                                @Override
                                public void onSuccess(BaseHttpRespData baseHttpRespData) {

                                    // The success toast depends on comeType.
                                    showToast(comeType == 0? "绑定银行卡信息成功" : "修改银行卡信息成功");

                                    BankInfoResponse bankInfoResponse = new BankInfoResponse();
                                    bankInfoResponse.bankCard = infoRequest.bankCard;
                                    bankInfoResponse.bankName = infoRequest.bankName;
                                    bankInfoResponse.idCard = infoRequest.idCard;
                                    bankInfoResponse.name = infoRequest.name;
                                    bankInfoResponse.branchName = infoRequest.branchName;
                                    bankInfoResponse.branchCode = infoRequest.branchCode;
                                    ApiRequestUtil.getInstance().setBankInfo(bankInfoResponse);

                                    if (callback != null){
                                        callback.execute();
                                    }
                                    finish();
                                }

                                @Override
                                public boolean onFailed(Throwable e) {
                                    return false;
                                }
                            });
                }
            }
        });
        bankCodePopup.setCallback0(new Callback0() {
            @Override
            public void execute() {
                // Records when a code was requested so the next popup instance receives the new
                // time.
                getCodeTime = System.currentTimeMillis();
            }
        });
        // 带输入框的对话框
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(bankCodePopup)
                .show();
    }

    /**
     * 判断输入
     * @return true 输入合法  false 输入不合法
     */
    private boolean checkEditText(){

        // Checks run in order and stop at the first failure with a toast: name present, name of at
        // least 2 characters once spaces are removed, branch chosen, card number present, card
        // number of at least 16 characters.
        if (TextUtils.isEmpty(nameTextView.getText().toString().trim())){
            showToast("请输入真实姓名");
            return false;
        }

        if (nameTextView.getText().toString().trim().replaceAll(" ","").length() < 2){
            showToast("请输入正确姓名");
            return false;
        }

        if (TextUtils.isEmpty(bankTextView.getText().toString().trim())){
            showToast("请选择银行");
            return false;
        }


        if (TextUtils.isEmpty(bankCardTextView.getText().toString().trim())){
            showToast("请输入收款银行卡号");
            return false;
        }

        // The length is taken after trim only, so spaces inside the number count toward the 16.
        if (bankCardTextView.getText().toString().trim().length() < 16){
            showToast("请输入正确银行卡号");
            return false;
        }

        // When binding, the name on screen becomes userName, which the update request later sends.
        if (comeType == 0){
            userName = nameTextView.getText().toString().trim();
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_bind_bank_card;
    }

    @Override
    public void finish() {
        // Drops the static listener on every exit, so a finished screen does not keep a reference
        // to its caller.
        callback = null;
        super.finish();
    }
}
