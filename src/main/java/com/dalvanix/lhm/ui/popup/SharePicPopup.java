/*
 * A popup positioned over the screen that shows a caller-supplied bitmap, centred vertically, with
 * a close button that dismisses it. Quick repeated taps are filtered through ClickUtil.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.PositionPopupView;

public class SharePicPopup extends PositionPopupView {

    private Bitmap bitmap;

    public SharePicPopup(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_share_pic;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The cast assumes the content view sits in a FrameLayout. Its gravity is overridden so
        // the picture is vertically centred inside the positioned popup.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        getPopupContentView().setLayoutParams(layoutParams);

        ImageView imageView = findViewById(R.id.iv_pic_popup_sharePic);
        // A null bitmap leaves the ImageView with whatever the layout defines.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        findViewById(R.id.iv_close_popup_sharePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notFastClick filters rapid repeat taps, so only a tap it accepts dismisses.
                if (ClickUtil.notFastClick()) {
                    dismiss();
                }
            }
        });
    }
}
