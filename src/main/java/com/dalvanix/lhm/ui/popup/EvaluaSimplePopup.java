/*
 * Shows a centred dialog with a single sample image and a close button. simpleType is compared
 * with the video, image and order constants in IuleConstant, and any other value falls through to
 * the content image. A platform of "2" picks the alternative image in every branch; any other
 * string, or null, picks the default. The sub-title is hidden only for the order type.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.lxj.xpopup.core.CenterPopupView;

public class EvaluaSimplePopup extends CenterPopupView {

    private int simpleType;
    /**
     * Compared with "2".equals, so a null platform is allowed and picks the default images.
     */
    private String platform;
    public EvaluaSimplePopup(@NonNull Context context,int simpleType, String platform) {
        super(context);
        this.simpleType =simpleType;
        this.platform =platform;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView mImageView = findViewById(R.id.iv_simple);
        if (simpleType == IuleConstant.VIDEO_SIMPLE){
          if ("2".equals(platform)){
              mImageView.setImageResource(R.mipmap.evalua_video_simple_pdd);
          }else {
              mImageView.setImageResource(R.mipmap.evalua_video_simple);
          }
        }else if (simpleType == IuleConstant.IMAGE_SIMPLE){
            if ("2".equals(platform)){
                mImageView.setImageResource(R.mipmap.evalua_image_simple_pdd);
            }else {
                mImageView.setImageResource(R.mipmap.evalua_image_simple);
            }
        }else if (simpleType == IuleConstant.ORDER_SIMPLE){
            if ("2".equals(platform)){
                mImageView.setImageResource(R.mipmap.evalua_order_simple_pdd);
            }else {
                mImageView.setImageResource(R.mipmap.evalua_order_simple_tb);
            }
        }else {
            if ("2".equals(platform)){
                mImageView.setImageResource(R.mipmap.evalua_content_simple_pdd);
            }else {
                mImageView.setImageResource(R.mipmap.evalua_content_simple);
            }
        }
        // The sub-title is hidden for the order sample and shown for all other types.
        findViewById(R.id.tv_sub_title).setVisibility(simpleType == IuleConstant.ORDER_SIMPLE ? GONE : VISIBLE);
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_evalua_simple;
    }
}
