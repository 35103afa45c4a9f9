/*
 * Shows a centered popup for editing either the payee name (type 0) or the bank card number (any
 * other type), prefilled with content. onCreate sets the length limit, hint, title and input type
 * from type. Confirm validates the trimmed text and, if it passes, hands it with spaces removed to
 * callback1 and closes.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.lxj.xpopup.core.CenterPopupView;

//修改收款人姓名或银行卡号
public class BankEditPopup extends CenterPopupView {
    private Callback1<String> callback1;
    private String content;
    private int type = 0;

    public BankEditPopup(Context context, int type, String content, Callback1<String> callback1) {
        super(context);
        this.type = type;
        this.content = content;
        this.callback1 = callback1;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        final EditText editText = findViewById(R.id.edit_name);
        TextView tv_title = findViewById(R.id.tv_title);

        //根据传递过来参数设置标题
        InputFilter inputFilter = type == 0 ? new InputFilter.LengthFilter(6) : new InputFilter.LengthFilter(19);
        editText.setFilters(new InputFilter[]{inputFilter});
        editText.setHint(type == 0 ? "请输入收款人姓名" : "请输入银行卡号");
        tv_title.setText(type == 0 ? "输入姓名" : "输入银行卡号");
        if (type != 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The cursor is moved to the end of prefilled text; null or empty content leaves the field
        // blank.
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            editText.setSelection(editText.getText().length());
        }
        //关闭窗口
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Each failing check shows a toast and returns, keeping the popup open. Example: a
                // name of "A" passes the empty check but fails the minimum of 2. A card of 15
                // digits fails the minimum of 16.
                if (type == 0) {
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        ToastUtil.makeText(v.getContext(), "请输入真实姓名").show();
                        return;
                    }
                    if (editText.getText().toString().trim().replaceAll(" ", "").length() < 2) {
                        ToastUtil.makeText(v.getContext(), "请输入正确姓名").show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        ToastUtil.makeText(v.getContext(), "请输入银行卡号").show();
                        return;
                    }
                    if (editText.getText().toString().trim().replaceAll(" ", "").length() < 16) {
                        ToastUtil.makeText(v.getContext(), "请输入正确银行卡号").show();
                        return;
                    }
                }
                // callback1 is optional; without it, confirm only closes the popup after
                // validation.
                if (callback1 != null)
                    callback1.execute(editText.getText().toString().trim().replace(" ", ""));
                dismiss();
            }
        });
    }

    protected int getImplLayoutId() {
        return R.layout.popup_bank_edit;
    }
}
