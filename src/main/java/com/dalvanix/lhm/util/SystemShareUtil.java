/*
 * Shares an invite text through the system share chooser, and sends users without a token to
 * GuideActivity instead. The text is built from a message followed by a link. Each part is taken
 * from the server config in ApiRequestUtil when present and from built-in text otherwise, with the
 * user's invite code filled in where one exists.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.guide.GuideActivity;

public class SystemShareUtil {
    public static void startSystemShare(Context context) {
        // An empty token from SPUtil opens GuideActivity, and no share sheet is shown.
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            Intent intentLogin = new Intent(context, GuideActivity.class);
            context.startActivity(intentLogin);
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent(context));
        // createChooser always shows the picker with this title instead of going straight to a
        // default app.
        context.startActivity(Intent.createChooser(shareIntent, "分享好友"));
    }


    public static String getShareContent(Context context) {
        StringBuilder inviteContent = new StringBuilder();
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null
                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())) {
            // A user with an invite code gets invite_title with every ${invite_code} replaced; for
            // example, the title "code ${invite_code}" with code AB12 gives "code AB12".
            if (ApiRequestUtil.getInstance().getmConfig() != null
                    && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().invite_title)) {
                inviteContent.append(ApiRequestUtil.getInstance().getmConfig().invite_title
                        .replace("${invite_code}", ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode()));
            } else {
                inviteContent.append("我发现了一个买东西可以省钱的平台，你也来试试吧，记得填我的邀请码哈");
                inviteContent.append(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode());
                inviteContent.append("\n点击下载↓↓↓\n");
            }
        } else {
            //没邀请码
            if (ApiRequestUtil.getInstance().getmConfig() != null
                    && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().invite_title_nocode)) {
                inviteContent.append(ApiRequestUtil.getInstance().getmConfig().invite_title_nocode);
            } else {
                inviteContent.append("我发现了一个买东西可以省钱的平台，你也来试试吧");
                inviteContent.append("\n点击下载↓↓↓\n");
            }
        }

        // The link is appended right after the message with no separator. The built-in messages
        // end in a newline, but config titles do so only if they contain one.
        if (ApiRequestUtil.getInstance().getmConfig() != null
                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().invite_url)) {
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null
                    && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())) {
                inviteContent.append(ApiRequestUtil.getInstance().getmConfig().invite_url
                        .replace("${invite_code}", ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode()));
            } else {
                inviteContent.append(ApiRequestUtil.getInstance().getmConfig().invite_url);
            }
        } else {
            // Without a config invite_url, the iule_share_url string resource is used, with the
            // same placeholder substitution when a code exists.
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null
                    && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())) {
                inviteContent.append(context.getString(R.string.iule_share_url)
                        .replace("${invite_code}", ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode()));
            } else {
                inviteContent.append(context.getString(R.string.iule_share_url));
            }
        }
        return inviteContent.toString();
    }
}
