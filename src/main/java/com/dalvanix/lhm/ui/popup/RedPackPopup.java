/*
 * Red packet popup that offers a WeChat share. The back button checks whether WeChat is installed,
 * shares the app's share text through WechatShareManager, runs the optional callback and closes;
 * without WeChat it only shows a toast and stays open. The close button dismisses without running
 * the callback.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.constant.CommonConstant;
import com.dalvanix.lhm.util.CheckUtil;
import com.dalvanix.lhm.util.SystemShareUtil;
import com.dalvanix.lhm.util.WechatShareManager;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 红包页面
 */
public class RedPackPopup extends CenterPopupView {

    private Context mContext;
    /**
     * Optional and set through setCallback; it runs only after a share has been started, never on
     * close.
     */
    private Callback0 callback0;

    public void setCallback(Callback0 callback0) {
        this.callback0 = callback0;
    }

    public RedPackPopup(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new OnVibrateSafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                // When WeChat is missing, the popup stays open and the callback is skipped, so the
                // user can install it and tap again.
                if (CheckUtil.isWeixinAvilible(mContext)) {
                    WechatShareManager wechatShareManager = WechatShareManager.getInstance(mContext);
                    // The share text comes from SystemShareUtil and is wrapped by
                    // getShareContentText before it is sent with the SHARE_WECHAT target.
                    wechatShareManager.shareByWebchat(wechatShareManager.getShareContentText(SystemShareUtil.getShareContent(mContext)), CommonConstant.SHARE_WECHAT);
                    if(callback0 != null){
                        callback0.execute();
                    }
                    dismiss();
                }else{
                    Toast.makeText(mContext,"您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();//请先安装微信客户端
                }

            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_redpack;
    }
}
