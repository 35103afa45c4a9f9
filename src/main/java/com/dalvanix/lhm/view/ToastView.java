/*
 * Shows toasts with custom layouts, centred on screen unless the caller gives a gravity. Each call
 * inflates a fresh view, fills its text when the message is non-empty, and then shows a new Toast.
 * The static method adds an icon and can enlarge the text, while the two instance methods need a
 * ToastView object and differ only in where the toast is placed.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.lhm.R;

/**
 * 自定义Toast的类
 */

public class ToastView {

    /**
     * 绑定成功
     */
    public static void showToast(Context mContext, String message, int res, boolean isAddSize) {
        // res must be a valid drawable resource, since it is applied to the icon without any
        // check.
        Toast toast = new Toast(mContext);

        // Inflating with a null root drops the layout parameters of the layout's root element.
        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_bind_success,null);
        TextView tvContent = view.findViewById(R.id.tv_content_bind_success);
        ImageView ivImage = view.findViewById(R.id.iv_toast);
        ivImage.setImageResource(res);
        if (!TextUtils.isEmpty(message)) {
            tvContent.setText(message);
            // The larger size is used only when there is a non-empty message. With an empty
            // message, the layout's default text and size stay.
            if (isAddSize) {
                // Passed as pixels, because getDimensionPixelSize has already converted the
                // dimension.
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.sp_14));
            }
        }

        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public void showToast(Context mContext, String message) {
        Toast toast = new Toast(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_tb_question,null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        // An empty message leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(message)){
            tvContent.setText(message);
        }
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(Context mContext, String message,int gravity,int xOffset,int yOffset) {
        Toast toast = new Toast(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_tb_question,null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        if(!TextUtils.isEmpty(message)){
            tvContent.setText(message);
        }
        toast.setView(view);
        // The gravity and offsets are passed straight to Toast.setGravity. For example,
        // Gravity.BOTTOM with a yOffset of 100 shows the toast 100px above the bottom.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
