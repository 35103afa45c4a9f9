/*
 * Shows a centered agreement dialog whose title, body and link text depend on agreementType: 0
 * gives the rebate agreement and any other value gives the trial agreement. onCreate finds the
 * three text views in popup_agreement, fills them through one of the two init methods, then makes
 * refuse dismiss the popup and agree call the confirm listener. Tapping the link text opens
 * CommonWebActivity with a URL taken from the config held by ApiRequestUtil, or from a string
 * resource when that config or its field is null or empty. Agree does not dismiss the popup
 * itself; closing it is left to the listener.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class AgreementPopup extends CenterPopupView {
    /**
     * Kept so that click handlers can read string resources and start the web activity long after
     * construction.
     */
    private Context mContext;
    private TextView titleTextView, contentTextView, rebateTextView;

    /**
     * Only 0 selects the rebate agreement, so 1, 2 or -1 all give the trial agreement.
     */
    private int agreementType;

    private OnConfirmListener mConfirmListener;

    /**
     * Read only when agree is tapped, so it may be set before or after the popup is shown; while
     * it is null, agree does nothing.
     */
    public void setConfirmListener(OnConfirmListener confirmListener) { mConfirmListener = confirmListener; }

    public AgreementPopup(Context context, int agreementType) {
        super(context);
        mContext = context;
        this.agreementType = agreementType;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        titleTextView = findViewById(R.id.tv_title_popup_agreement);
        contentTextView = findViewById(R.id.tv_content_popup_agreement);
        rebateTextView = findViewById(R.id.tv_rebate_popup_agreement);

        // The chosen init method sets the texts and also attaches the link's click handler, so
        // that handler always opens the agreement that matches the title.
        if(agreementType == 0) { // 返利协议
            initRebateAgreement();
        }else { // 试用协议
            initTrialProtocol();
        }

        findViewById(R.id.tv_refuse_popup_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuse closes the popup only when the ClickUtil.notFastClick guard lets the tap
                // through.
                if(ClickUtil.notFastClick()) {
                    dismiss();
                }
            }
        });

        findViewById(R.id.tv_agree_popup_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtil.notFastClick()) {
                    // The popup stays open after this call unless the listener closes it.
                    if (mConfirmListener != null) { mConfirmListener.onConfirm(); }
                }
            }
        });
    }

    // 初始化返利协议
    private void initRebateAgreement() {
        titleTextView.setText("领惠猫超级返利协议");
        contentTextView.setText("尊敬的用户：\n\t欢迎您使用领惠猫软件，并参与支持超级返利活动。为了您能正常使用领惠猫软件参与该活动，请您点击下方链接仔细阅读本协议的全部内容。若您阅读后同意该协议，请点击“同意并继续”进入活动后续流程。如果您不同意本协议的任意内容，请不要后续操作。");
        rebateTextView.setText("《领惠猫超级返利协议》");

        rebateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String local = mContext.getString(R.string.iule_rebateagreement_link);
                // The remote config wins only when it exists and its rebateagreement field is
                // non-empty; a null config or an empty field falls back to the bundled link
                // resource.
                String agreementUrl = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().rebateagreement) ? ApiRequestUtil.getInstance().getmConfig().rebateagreement : local;
                toCommonWeb(agreementUrl);
            }
        });
    }

    // 初始化试用协议
    private void initTrialProtocol() {
        titleTextView.setText("领惠猫免费试用协议");
        contentTextView.setText("尊敬的用户：\n\t欢迎您使用领惠猫软件，并参与支持免费试用活动。为了您能正常使用领惠猫软件参与该活动，请您点击下方链接仔细阅读本协议的全部内容。若您阅读后同意该协议，请点击“同意并继续”进入活动后续流程。如果您不同意本协议的任意内容，请不要继续后续操作。");
        rebateTextView.setText("《领惠猫免费试用协议》");

        rebateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String local = mContext.getString(R.string.iule_trialagreement_link);
                // Same fallback as the rebate link, but it uses the config's trialagreement field
                // and the trial link resource.
                String agreementUrl = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().trialagreement) ? ApiRequestUtil.getInstance().getmConfig().trialagreement : local;
                toCommonWeb(agreementUrl);
            }
        });
    }

    private void toCommonWeb(String url) {
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        // The target page receives the URL as the "url" extra.
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * The layout must contain every id looked up in onCreate, including the refuse and agree
     * views.
     */
    @Override
    protected int getImplLayoutId() { return R.layout.popup_agreement; }
}
