/*
 * Shows a centered confirmation popup listing a payee's name, card number, bank and masked phone
 * number. Cancel closes it. Confirm passes a fast-click check and then calls the OnConfirmListener
 * set through setConfirmListener, without closing the popup itself.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

//绑定银行卡确认弹窗
public class BankCardPopup extends CenterPopupView {
    private String name;
    private String bankCard;
    private String bank;
    private String phone;
    /**
     * Optional; when it is unset, confirm does nothing beyond the fast-click check.
     */
    private OnConfirmListener mListener;

    public void setConfirmListener(OnConfirmListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Any of the four values may be null or empty and is then shown as an empty string. The phone
     * mask keeps the first three and last four digits of the first run of 11 digits, e.g.
     * 12345678901 becomes 123****8901; a number without 11 consecutive digits is shown unchanged.
     */
    public BankCardPopup(Context context, String name, String bankCard, String bank, String phone) {
        super(context);
        this.name = name;
        this.bankCard = bankCard;
        this.bank = bank;
        this.phone = phone;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ((TextView) findViewById(R.id.tv_name_bank_popup)).setText(!TextUtils.isEmpty(name) ? name : "");
        ((TextView) findViewById(R.id.tv_bankcard_bank_popup)).setText(!TextUtils.isEmpty(bankCard) ? bankCard : "");
        ((TextView) findViewById(R.id.tv_bank_bank_popup)).setText(!TextUtils.isEmpty(bank) ? bank : "");
        ((TextView) findViewById(R.id.tv_phone_bank_popup)).setText(!TextUtils.isEmpty(phone) ? phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : "");

        findViewById(R.id.tv_cancle_bank_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_sure_bank_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ClickUtil.notFastClick()) {
                    bindBankCardRequest();
                }
            }
        });
    }

    private void bindBankCardRequest() {
        if (mListener != null)
            mListener.onConfirm();
    }

    protected int getImplLayoutId() {
        return R.layout.popup_bank_card;
    }
}
