/*
 * Binds the home page's single row of shortcut entries. The String item is ignored; each frame in
 * the layout gets a debounced listener that opens a screen. The gift indicator follows the
 * giftVisible flag as it stands when the item is bound, so a caller that changes it through
 * setGiftVisible must rebind the item before the change shows. The help entry builds a web address
 * from the app mode and the server config, then opens it in the common web screen.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.me.activity.JoinUsActivity;
import com.dalvanix.lhm.ui.member.MemberActivity;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

public class HomeFunctionAdapter extends BaseDelegateAdapter<String> {

    /**
     * Read only in convert, so a new value shows only after the item is bound again.
     */
    private boolean giftVisible = false;

    public HomeFunctionAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setGiftVisible(boolean isVisible) {
        giftVisible = isVisible;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        // GONE also removes the indicator's space from the layout.
        holder.getView(R.id.iv_gift_content).setVisibility(giftVisible ? View.VISIBLE : View.GONE);
        holder.getView(R.id.frame_gift).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The sign-in helper is called with a null second argument.
                new SignUtil().toSignActivity(v.getContext(), null);
            }
        });
        holder.getView(R.id.frame_wechat).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), JoinUsActivity.class));
            }
        });
        holder.getView(R.id.frame_invite).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), InviteFriendsActivity.class));
            }
        });
        holder.getView(R.id.frame_tyg).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), MemberActivity.class));
            }
        });
        holder.getView(R.id.frame_help).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The default page depends on app mode: mode 0 gets the audit help page and every
                // other mode gets the regular index.
                String url = SPUtil.get().getAppMode() == 0 ? "http://h5.app.example/h5/app-h5/auditindex.html" : "http://h5.app.example/h5/app-h5/index.html";
                if (SPUtil.get().getAppMode() == 0) {
                    // A configured address replaces the default only when the config is loaded and
                    // the matching field is non-empty. For example, mode 0 with an empty
                    // auditquestionCenter keeps the default audit page.
                    if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().auditquestionCenter)) {
                        url = ApiRequestUtil.getInstance().getmConfig().auditquestionCenter;
                    }
                } else {
                    if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().questionCenter)) {
                        url = ApiRequestUtil.getInstance().getmConfig().questionCenter;
                    }
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                // The web screen reads the address from the "url" extra.
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_function;
    }
}
