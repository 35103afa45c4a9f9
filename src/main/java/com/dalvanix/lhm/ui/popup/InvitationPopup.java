/*
 * A centered invitation-code dialog: the user types a code, and the confirm button turns active at
 * six or more characters. Confirming routes by login state. With no token it opens GuideActivity;
 * a logged-in user without a bound phone goes to BindPhoneActivity first; otherwise the code goes
 * to the invite API. On success a coin sound plays, a toast shows and callback receives the
 * submitted code, while the close icon sends callback null instead. The get-code link dismisses
 * and fires publicCallback, and every dismiss also runs ClickUtil.hideInput.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.lxj.xpopup.core.CenterPopupView;

public class InvitationPopup extends CenterPopupView {
    private FragmentActivity mContext;
    private MediaPlayer mediaPlayer;
    /**
     * Receives the accepted code after a successful request, or null when the user closes the
     * dialog with the close icon.
     */
    private Callback1<String> callback;
    /**
     * Fired without arguments after dismissal from the get-code link.
     */
    private Callback0 publicCallback;
    private EditText codeEditText;
    private TextView sureTextView;

    public InvitationPopup(FragmentActivity context, Callback1<String> callback, Callback0 publicCallback) {
        super(context);
        this.callback = callback;
        mContext = context;
        this.publicCallback = publicCallback;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.execute(null);
                }
                dismiss();
            }
        });

        codeEditText = findViewById(R.id.edit_code_popup_invitation);
        sureTextView = findViewById(R.id.tv_sure_popup_invitation);
        // Until the watcher first fires, the confirm button keeps whatever enabled state and style
        // the layout gives it.
        codeEditText.addTextChangedListener(textWatcher);

        sureTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

                // A non-empty saved token counts as logged in. Without one, the user is sent to
                // GuideActivity with comeType 3 and no code is submitted.
                if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                    if (ApiRequestUtil.getInstance().getUserInfoBean() == null || TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
                        mContext.startActivity(new Intent(mContext, BindPhoneActivity.class));
                        // This static callback is how BindPhoneActivity reports back. It rechecks
                        // the user's phone and submits the code only if a phone is now present;
                        // otherwise it asks the user to bind one first.
                        BindPhoneActivity.callback1 = new Callback1<String>() {
                            @Override
                            public void execute(String s) {

                                if (ApiRequestUtil.getInstance().getUserInfoBean() == null || TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
                                    Toast.makeText(mContext, "绑定手机后才可填写邀请码", Toast.LENGTH_SHORT).show();
                                } else {
                                    doCheckInviteCode();
                                }
                            }
                        };
                    } else {
                        // Input equal to the invite code held in the current user info is rejected
                        // with an error toast, and no request is made. The comparison uses the
                        // same trimming and space removal as the request, so " AB 12 34 " matches
                        // "AB1234".
                        if (!TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())
                                && codeEditText.getText().toString().trim().replace(" ", "").equals(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())) {
                            Toast.makeText(mContext, "邀请码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                        } else {
                            doCheckInviteCode();
                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, GuideActivity.class);
                    intent.putExtra("comeType", 3);
                    mContext.startActivity(intent);

                }

            }
        });

        findViewById(R.id.tv_getcode_popup_invitation).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
                if (publicCallback != null) {
                    publicCallback.execute();
                }
            }
        });

    }

    /**
     * Sends the input, trimmed and with every space removed, to inviteUserRequest. The failure
     * handler adds nothing of its own and returns false.
     */
    private void doCheckInviteCode() {
        Api.getInstance().getApiService().inviteUserRequest(codeEditText.getText().toString().trim().replace(" ", ""))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        try {
                            // Errors from creating or playing the sound are caught, so the toast,
                            // callback and dismiss below still run. The player releases itself
                            // when playback completes.
                            mediaPlayer = MediaPlayer.create(mContext, R.raw.gold_coin);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(mContext, "金币领取成功", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            // The code is read again from the field here, so it is whatever the
                            // field holds when the response arrives.
                            callback.execute(codeEditText.getText().toString().trim().replace(" ", ""));
                        }
                        dismiss();
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Fewer than six characters, spaces included, grey out and disable confirm; six or
            // more enable it with the active style. For example, "12345" stays disabled and
            // "123456" enables it.
            if (TextUtils.isEmpty(codeEditText.getText().toString()) || codeEditText.getText().toString().length() < 6) {
                sureTextView.setBackgroundResource(R.drawable.shape_gray_corners24);
                sureTextView.setTextColor(Color.parseColor("#69717E"));
                sureTextView.setEnabled(false);
            } else {
                sureTextView.setBackgroundResource(R.drawable.shape_next_bg);
                sureTextView.setTextColor(Color.parseColor("#FFFFFF"));
                sureTextView.setEnabled(true);
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the parent dismiss on every close path, including success and the get-code
        // link.
        ClickUtil.hideInput(mContext);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_invitation;
    }
}
