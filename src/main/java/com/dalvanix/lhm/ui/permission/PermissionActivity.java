/*
 * Shows a consent screen that lets the user into the app only while the agreement checkbox is
 * ticked. The protocol and privacy links each open a web page. That page's address comes from the
 * remote config when it holds one, otherwise from a string resource. Entering stores guide step 4
 * and picks the next screen by app mode. The quit button closes every activity of the task and
 * ends the process, while the back key needs two presses within one second and then only sends the
 * task to the background.
 */
package com.dalvanix.lhm.ui.permission;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

/**
 * 权限说明
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Starts true, so entering works without touching the checkbox; each checkbox tap flips it
     * together with the image.
     */
    private boolean agree = true;
    /**
     * Starts at 0, so the first back press is always far more than 1000 ms after it and only shows
     * the hint.
     */
    private long upClickTime;
    /**
     * Shared by the three navigation listeners; each one assigns a new Intent before starting it.
     */
    private Intent intent = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 勾选用户协议
        findViewById(R.id.iv_checkbox_permission).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                ((ImageView) findViewById(R.id.iv_checkbox_permission)).setImageResource(agree?R.mipmap.checkbox_notselected:R.mipmap.checkbox_selected);
                agree=!agree;
            }
        });

        // 用户协议
        findViewById(R.id.tv_protocol_permission).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                String url = getString(R.string.iule_protocol_link);
                // The remote address wins only when the config exists and its field is non-empty;
                // otherwise the bundled resource link opened above is kept.
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().userProtocol)) {
                    url = ApiRequestUtil.getInstance().getmConfig().userProtocol;
                }
                intent = new Intent(PermissionActivity.this, CommonWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // 隐私协议
        findViewById(R.id.tv_privacy_permission).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                String url = getString(R.string.iule_private_link);
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().userPrivate)) {
                    url = ApiRequestUtil.getInstance().getmConfig().userPrivate;
                }
                intent = new Intent(PermissionActivity.this, CommonWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // 退出应用
        findViewById(R.id.tv_quit_permission).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Activities of the task are finished first, then System.exit ends the process,
                // unlike the back key, which only backgrounds it.
                finishAffinity();
                System.exit(0);
            }
        });

        // 进入应用
        findViewById(R.id.tv_enter_permission).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (agree) {
                    // Stored through SPUtil before leaving, and only when agree is true; the
                    // untick path below stores nothing.
                    SPUtil.get().setGuideSteps(4);
                    // Mode 0 opens HomeActivity; any other mode value opens NewPersonActivity.
                    if (SPUtil.get().getAppMode() == 0) {
                        intent = new Intent(PermissionActivity.this, HomeActivity.class);
                    } else {
                        intent = new Intent(PermissionActivity.this, NewPersonActivity.class);
                    }
                    startActivity(intent);
                    // Finishing here keeps back on the next screen from returning to this consent
                    // page.
                    finish();
                } else {
                    Toast.makeText(PermissionActivity.this, "请先阅读并勾选用户隐私协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 退出应用
     */
    @Override
    public void onBackPressed() {
        // Example: a press at 5000 ms stores 5000 and shows the hint; a press at 5800 gives 800 ≤
        // 1000 and backgrounds the task; a press at 6200 instead gives 1200, shows the hint again
        // and stores 6200.
        if (System.currentTimeMillis() - upClickTime <= 1000) {
            moveTaskToBack(true);
        } else {
            upClickTime = System.currentTimeMillis();
            ToastUtil.makeText(this, "再按一次退出领惠猫").show();
        }
    }
}
