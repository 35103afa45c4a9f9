package com.dalvanix.lhm.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.popup.NewSharePopup;
import com.lxj.xpopup.XPopup;

/**
 * Opens the goods share sheet (NewSharePopup) over the activity.
 */
public class ShareUtil {

    public void showSharePopup(final FragmentActivity activity, GoodsDetailsResponse goods) {
        NewSharePopup popup = new NewSharePopup(activity);
        popup.setGoods(goods);
        // "More" hands the rendered picture to the system share chooser.
        popup.setClicklistener(new NewSharePopup.ClickListenerInterface() {
            @Override
            public void doSharePic(int platform, Uri uri) {
                if (uri == null) {
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                activity.startActivity(Intent.createChooser(shareIntent, "分享好友"));
            }

            @Override
            public void doShareLink(int platform, String url) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(shareIntent, "分享好友"));
            }
        });
        new XPopup.Builder(activity).asCustom(popup).show();
    }
}
