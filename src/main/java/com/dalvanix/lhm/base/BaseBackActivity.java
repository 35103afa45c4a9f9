/*
 * Base screen that binds a shared toolbar: a back icon that runs an optional hook and then
 * finishes, plus an optional title, right text and customer-service icon. A subclass calls one
 * initToolBar overload once its layout is set, since the views are found by id. The click handlers
 * read the listener fields when tapped, so listeners can be set before or after the toolbar is
 * bound. The login token is also carried across instance-state save and restore.
 */
package com.dalvanix.lhm.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.SPUtil;
import com.umeng.message.PushAgent;

public abstract class BaseBackActivity extends BaseActivity {
    //返回键的图片
    private ImageView backImageView;
    /**
     * 右侧的客服
     */
    private ImageView customerServiceImageView;
    private View.OnClickListener clickListener;
    private View.OnClickListener rightClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports each activity start to the Umeng push agent.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        setDefaultViewTop();
    }

    protected void initToolBar() {
        // Each overload passes through to the private three-argument version; parts that are
        // omitted keep whatever state the layout gives them.
        initToolBar(null, null, false);
    }

    protected void initToolBar(String title) {
        initToolBar(title, null, false);
    }

    protected void initToolBar(String title, String rightText) {
        initToolBar(title, rightText, false);
    }

    protected void initToolBar(String title, boolean hasCustomerService) {
        initToolBar(title, null, hasCustomerService);
    }

    protected ImageView getCustomerServiceImageView() {
        return customerServiceImageView;
    }

    private void initToolBar(String title, String rightText, boolean hasCustomerService) {
        Toolbar toolbar = findViewById(R.id.toolbar_tools_bar);
        //界面中没有toolbar就返回
        if (toolbar == null) {
            // Nothing is bound in this case, so backImageView and customerServiceImageView stay
            // null.
            return;
        }
        backImageView = toolbar.findViewById(R.id.iv_back_tools_bar);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // finish runs after the hook every time, so a back hook can't keep the screen
                // open.
                finish();
            }
        });
        // A null or empty title leaves the title view as the layout declares it.
        if (!TextUtils.isEmpty(title)) {
            TextView titleTextView = toolbar.findViewById(R.id.tv_title_tools_bar);
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(rightText)) {
            TextView rightTextView = toolbar.findViewById(R.id.tv_right_content_tools_bar);
            rightTextView.setText(rightText);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(v);
                    }
                }
            });
        }
        if (hasCustomerService) {
            customerServiceImageView = toolbar.findViewById(R.id.iv_customer_service_tools_bar);
            customerServiceImageView.setVisibility(View.VISIBLE);
            // Shares rightClickListener with the right text, so one listener serves both; tell
            // them apart by the clicked view's id.
            customerServiceImageView.setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(v);
                    }
                }
            });
        }
    }

    protected void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * 设置点击返回后的点击监听事件
     */
    protected void setBackClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    protected void setBackImageGone() {
        if (backImageView != null) {
            backImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showToast(String content) {
        // Null or empty text is dropped rather than shown as a blank toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    protected void toNextActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "token" only when non-empty; onRestoreInstanceState reads the same key.
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            outState.putString("token", SPUtil.get().getToken());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored non-empty token is written back into SPUtil and passed to NetWork as the
        // Authorization header.
        if (savedInstanceState != null && savedInstanceState.containsKey("token")) {
            String token = savedInstanceState.getString("token");
            if (!TextUtils.isEmpty(token)) {
                SPUtil.get().saveToken(token);
                NetWork.get().addExtraMoreHeaders("Authorization", token);
            }
        }
    }
}
