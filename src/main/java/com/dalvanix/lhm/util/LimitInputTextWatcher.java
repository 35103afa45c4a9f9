package com.dalvanix.lhm.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only Chinese characters (and the name dot ·) in the watched field (a card holder's
 * name); anything else typed or pasted is removed.
 */
public class LimitInputTextWatcher implements TextWatcher {
    private static final String REGEX = "[^\\u4E00-\\u9FA5·]";
    private EditText et;

    public LimitInputTextWatcher(EditText et) {
        this.et = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        String inputStr = str.replaceAll(REGEX, "");
        if (!str.equals(inputStr)) {
            et.removeTextChangedListener(this);
            editable.replace(0, editable.length(), inputStr);
            et.setSelection(editable.length());
            et.addTextChangedListener(this);
        }
    }
}
