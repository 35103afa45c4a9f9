/*
 * Shows a group QR code and two copyable account names, taking each from the configuration held by
 * ApiRequestUtil. When a value is absent, the layout's own content stays in place. onCreate calls
 * initView, which looks up the views and then calls initData, which fills them and attaches every
 * click handler. Tapping the QR code opens a SaveQrCodePopup, each copy button puts the text
 * beside it on the clipboard and shows a toast, and the back icon finishes the activity.
 */
package com.dalvanix.lhm.ui.me.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.ui.popup.SaveQrCodePopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.XPopup;

/**
 * 加入我们
 */
public class JoinUsActivity extends BaseActivity {

    private ImageView qrCodeImageView;
    private TextView copyPublicTextView;
    private TextView copyCustomerTextView;

    private TextView publicTextView;
    private TextView customerTextView;

    private ToastView toastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_join_us;
    }

    private void initView() {
        qrCodeImageView = findViewById(R.id.iv_qrcode);
        copyPublicTextView = findViewById(R.id.tv_copy_public);
        copyCustomerTextView = findViewById(R.id.tv_copy_customer);
        publicTextView = findViewById(R.id.tv_public);
        customerTextView = findViewById(R.id.tv_customer);
        initData();
    }

    private void initData() {
        // Built-in fallback image address, replaced only when the configuration exists and its
        // groupQRcode is non-empty.
        String url = "https://assets.example/img/wechat_qrCode.png";
        if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().groupQRcode)) {
            url = ApiRequestUtil.getInstance().getmConfig().groupQRcode;
        }
        Glide.with(this).load(url).into(qrCodeImageView);

        // When the configuration or its customer field is missing, the text view keeps whatever
        // the layout set.
        if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().customer)) {
            customerTextView.setText(ApiRequestUtil.getInstance().getmConfig().customer);
        }

        if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().txOfficialAccounts)) {
            publicTextView.setText(ApiRequestUtil.getInstance().getmConfig().txOfficialAccounts);
        }

        qrCodeImageView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // A second tap while a popup is showing does nothing, so popups never stack. A new
                // popup is created only after the previous one has closed.
                if (saveQrCodePopup != null && saveQrCodePopup.isShow()) {
                    return;
                }
                saveQrCodePopup = new SaveQrCodePopup(JoinUsActivity.this, JoinUsActivity.this);
                new XPopup.Builder(JoinUsActivity.this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .asCustom(saveQrCodePopup)
                        .show();
            }
        });

        copyPublicTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Copies the text currently displayed, not the configuration value, so the
                // layout's own text is copied when the configuration was absent.
                ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(v.getContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", publicTextView.getText().toString());
                cmb.setPrimaryClip(clip);

                // One ToastView is created lazily and shared by both copy buttons.
                if (toastView == null) {
                    toastView = new ToastView();
                }
                toastView.showToast(JoinUsActivity.this, "复制成功，请前往微信搜索关注公众号");
            }
        });

        copyCustomerTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Same clipboard steps as the public-account button, using the customer text
                // instead.
                ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(v.getContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", customerTextView.getText().toString());
                cmb.setPrimaryClip(clip);

                if (toastView == null) {
                    toastView = new ToastView();
                }
                toastView.showToast(JoinUsActivity.this, "复制成功，请前往微信搜索添加客服");
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

    }


    /**
     * Holds the most recently created popup so the QR click handler can tell whether it is still
     * on screen; it is null until the first tap.
     */
    private SaveQrCodePopup saveQrCodePopup;
}
