/*
 * Shows a network-error notice with one button. The button copies a fixed account string to the
 * system clipboard and shows a toast asking the user to search for and add it.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 网络错误
 */
public class NetErrorPopup extends CenterPopupView {


    public NetErrorPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.tv_copy_wechat).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "sample_service01");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                // The toast is shown right after setPrimaryClip, with no check that the copy
                // succeeded.
                ToastUtil.makeText(v.getContext(),"复制成功，请到微信搜索添加").show();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_net_error;
    }
}
