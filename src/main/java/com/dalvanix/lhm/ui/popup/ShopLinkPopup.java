/*
 * A centred popup in which the user pastes a product link from the clipboard and confirms it.
 * Confirmation runs a CheckShibboleth check of the pasted text against goodsLink inside a fresh
 * WebView. On success it calls the link API with the checked value and goodsId, and only a true
 * response fires the confirm listener and closes the popup. Every failure path goes through
 * checkFall, which hides the loading popup, shows an error line and clears the pasted text. mStick
 * carries the pasted text from the paste handler to the confirm handler, and mLoading is shared
 * between the confirm handler, the API success callback and checkFall.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.ui.web.LollipopFixedWebView;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CheckShibboleth;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.view.TextViewLineBottom;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ShopLinkPopup extends CenterPopupView {

    private Context mContext;
    private String goodsId;
    private String goodsLink;
    /**
     * The trimmed pasted text. It is null or empty until a paste succeeds, and checkFall resets it
     * to "".
     */
    private String mStick;
    /**
     * Created for each confirm attempt and nulled whenever it is dismissed, so a later callback
     * finds null and doesn't dismiss it again.
     */
    private LoadingPopupView mLoading;

    private OnConfirmListener mConfirmListener;
    public void setConfirmListener(OnConfirmListener mConfirmListener) {
        this.mConfirmListener = mConfirmListener;
    }
    public ShopLinkPopup(Context context, String goodsId, String goodsLink) {
        super(context);
        this.goodsId = goodsId;
        this.mContext = context;
        this.goodsLink = goodsLink;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_shoplink_sure;
    }

    private TextView tv_past_shoplink;
    private TextView tv_link_fail;
    private CharSequence mLinkFailText;
    private TextViewLineBottom howCopyTextView;



    @Override
    protected void onCreate() {
        super.onCreate();

        tv_past_shoplink = findViewById(R.id.tv_past_shoplink);
        tv_link_fail = findViewById(R.id.tv_link_fail);
        // Keeps the layout's original failure text so checkFall can restore it after a
        // network-error message has replaced it.
        mLinkFailText = tv_link_fail.getText();
        howCopyTextView = findViewById(R.id.tv_how_copy_shoplink);


        tv_past_shoplink.setText("");
        tv_past_shoplink.setHint("点击此处粘贴商品链接");
        tv_past_shoplink.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Clipboard clipboard = new Clipboard();
                String stick = clipboard.getClipboardContent(v.getContext());
                // mStick takes the clipboard value before the empty check. An empty paste
                // therefore also drops a previously pasted link, and confirm will refuse until the
                // next successful paste.
                mStick = stick;
                if (!TextUtils.isEmpty(stick)) {
                    // Trimmed before storing, so surrounding whitespace from the clipboard never
                    // reaches the check.
                    stick = stick.trim();
                    mStick = stick;
                    tv_past_shoplink.setText(stick);
                } else {
                    Toast.makeText(v.getContext(), "请先复制商品链接再点击粘贴", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });


        howCopyTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A built-in default guide page, replaced by the server config's copyLink when the
                // config exists and that field is non-empty.
                String copyLink = "http://h5.example/h5/app-h5/detail/list05.html";
                if(ApiRequestUtil.getInstance().getmConfig() != null &&
                        !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyLink)){
                    copyLink = ApiRequestUtil.getInstance().getmConfig().copyLink;
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", copyLink);
                v.getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_sure_shoplink).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // isEmpty covers both null (never pasted) and "" (cleared by checkFall or an empty
                // paste).
                if(TextUtils.isEmpty(mStick)){
                    ToastUtil.makeText(v.getContext(), "请点击粘贴商品链接后再进行确认").show();
                    return;
                }

                // A new loading popup is shown for each confirm attempt, with a check indicator
                // and a total time of 10000. It is dismissed by checkFall or the API success
                // callback.
                mLoading = new LoadingPopupView(v.getContext());
                mLoading.setShowCheck(true);
                mLoading.setTotalTime(10000);
                new XPopup.Builder(v.getContext()).asCustom(mLoading).show();

                CheckShibboleth check = new CheckShibboleth();
                check.setShibboleth(mStick, v.getContext());
                // goodsLink is the link the pasted text is checked against. The "1" is passed
                // through as given.
                check.setGoodsLink(goodsLink, "1");
                check.setOnCheckListener(new CheckShibboleth.OnCheckListener() {
                    @Override
                    public void onSucceed(String shibboleth) {
                        //校验成功就链接
                        Api.getInstance().getApiService()
                                .link(shibboleth,goodsId)
                                .compose(SchedulerApplier.DefaultSchedulers())
                                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>(){
                                    @Override
                                    public boolean onFailed(Throwable e) {
                                        checkFall(tv_past_shoplink, false);
                                        return false;
                                    }

                                    @Override
                                    public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                                        super.onError(data);
                                        checkFall(tv_past_shoplink, false);
                                    }

                                    @Override
                                    public void onSuccess(BaseHttpRespData<Boolean> data) {
                                        // The loading popup is hidden before branching on the
                                        // result, so it goes away for both true and false
                                        // responses.
                                        if (mLoading != null) {
                                            mLoading.dismiss();
                                            mLoading = null;
                                        }
                                        // Only a true result counts as linked. A false result is
                                        // treated like a failed check, and the popup stays open
                                        // for another paste.
                                        if(data.getData()){
                                            if(mConfirmListener!=null){
                                                mConfirmListener.onConfirm();
                                            }
                                            dismiss();
                                        }else{
                                            checkFall(tv_past_shoplink, false);

                                        }
                                    }
                                });

                    }

                    @Override
                    public void onFall() {
                        // A failed check and a failed network check both end in checkFall. Only
                        // the network case passes true, which swaps the message to ask the user to
                        // check the network.
                        checkFall(tv_past_shoplink, false);
                    }

                    @Override
                    public void onNetFail() {
                        //网络不好
                        checkFall(tv_past_shoplink, true);
                    }
                });
                // The check runs inside a new WebView created per attempt. Its outcome arrives
                // through the listener set above.
                check.startCheck(new LollipopFixedWebView(v.getContext()));
            }
        });
    }

    /**
     * 校验失败情况下处理
     */
    private void checkFall(TextView pasteShibboleth, boolean isNetFail) {
        // The loading popup is nulled after dismissing so the other path can't dismiss it twice.
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }

        tv_link_fail.setVisibility(View.VISIBLE);

        // Network failures show the network text; other failures restore the layout's original text.
        if (isNetFail) {
            tv_link_fail.setText("请检查网络");
        } else {
            tv_link_fail.setText(mLinkFailText);
        }

        //清空
        mStick = "";
        pasteShibboleth.setText("");
        pasteShibboleth.setHint("点击此处粘贴商品链接");
    }
}
