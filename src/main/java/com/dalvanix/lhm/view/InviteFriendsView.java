/*
 * Off-screen invite card that is filled with the current user's invite code and name, an avatar, a
 * background and a QR code, then drawn into a bitmap of a fixed size. User details are read from
 * the shared ApiRequestUtil instance when the view is built, so they reflect the user info held at
 * that moment. The two image setters load through Glide and run their callback once loading ends,
 * or at once when there is nothing to load. createImage measures, lays out and draws the view
 * itself at the target size instead of relying on a parent layout.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.util.ApiRequestUtil;

public class InviteFriendsView extends FrameLayout {

    private Context mContext;
    private ImageView qrCodeImageView;
    private ImageView userImageView;
    private ImageView backImageView;

    /**
     * Pixel size of the exported image. initView replaces these starting values with 360 x 640 dp
     * converted for the device density.
     */
    private int IMAGE_WIDTH = 720;
    private int IMAGE_HEIGHT = 1280;

    public InviteFriendsView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.item_invite_friends, this);
        backImageView = rootView.findViewById(R.id.iv_back_pic);

        TextView tvInvitaCode = rootView.findViewById(R.id.tv_invita_code);
        TextView tvUserName = rootView.findViewById(R.id.tv_username);
        qrCodeImageView = rootView.findViewById(R.id.iv_qrcode);
        userImageView = rootView.findViewById(R.id.iv_user);
        ImageView ivTriangle = rootView.findViewById(R.id.iv_triangle);

        IMAGE_WIDTH = DPUtil.dip2px(mContext, 360);
        IMAGE_HEIGHT = DPUtil.dip2px(mContext, 640);

        // The invite-code line and its pointer image are shown only when a user exists and has a
        // non-empty invite code; otherwise they keep their visibility from the layout.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null
                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())){
            tvInvitaCode.setText("输入我的邀请码“" + ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode() + "”，领更多好礼哦！");
            ivTriangle.setVisibility(VISIBLE);
            tvInvitaCode.setVisibility(VISIBLE);
        }

        if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
            UserInfoBean infoBean = ApiRequestUtil.getInstance().getUserInfoBean();
            // The inviter name falls back from the nickname to the phone number, and then to a
            // guest label when both are empty.
            if (!TextUtils.isEmpty(infoBean.getNickName())) {
                StringBuilder nickName = new StringBuilder();
                // Names longer than 8 characters keep their first 7 and get three dots: a
                // 10-character name shows 7 characters plus the dots, while an 8-character name is
                // shown whole.
                if (infoBean.getNickName().length() > 8) {
                    nickName.append(infoBean.getNickName().substring(0, 7));
                    nickName.append("...");
                } else {
                    nickName.append(infoBean.getNickName());
                }
                tvUserName.setText(String.format("邀请人：%s", nickName.toString()));
            } else if (!TextUtils.isEmpty(infoBean.getPhone())) {
                tvUserName.setText(String.format("邀请人：%s", infoBean.getPhone()));
            } else {
                tvUserName.setText("邀请人：游客");
            }
        } else {
            tvUserName.setText("邀请人：游客");
        }
    }

    /**
     * A null bitmap leaves the current QR image unchanged.
     */
    public void setQrcode(Bitmap qrcode) {
        if (qrCodeImageView != null && qrcode != null) {
            qrCodeImageView.setImageBitmap(qrcode);
        }
    }

    public void setUserImageView(String url, Callback0 finishCallback) {
        // The callback still runs when nothing is loaded, so a caller waiting for completion is
        // not left waiting on this path.
        if (TextUtils.isEmpty(url) || userImageView == null) {
            if (finishCallback != null) finishCallback.execute();
            return;
        }
        loadUserImage(url, finishCallback);
    }

    public void setBackImageView(String url, Callback0 finishCallback) {
        if (TextUtils.isEmpty(url) || backImageView == null) {
            if (finishCallback != null) finishCallback.execute();
            return;
        }
        loadBackImage(url, finishCallback);
    }

    /**
     * Exact measure specs lay the card out at precisely IMAGE_WIDTH by IMAGE_HEIGHT, and it is
     * then drawn into an ARGB_8888 bitmap of the same size.
     */
    public Bitmap createImage() {
        try {
            int widthSpec = MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, MeasureSpec.EXACTLY);
            measure(widthSpec, heightSpec);
            layout(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);

            Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH,
                    IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }

    }

    private void loadBackImage(String url, Callback0 finishCallback) {
        // The drawable is placed manually, and the callback runs after the image arrives or fails.
        Glide.with(mContext).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<?
                    super Drawable> transition) {
                if (resource != null) {
                    backImageView.setImageDrawable(resource);
                }
                if (finishCallback != null) finishCallback.execute();

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (finishCallback != null) finishCallback.execute();
            }
        });
    }

    /**
     * Loads the avatar with high priority as a circle crop cached on disk, showing the unlogged
     * placeholder while it loads.
     */
    private void loadUserImage(String url, Callback0 finishCallback) {
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .placeholder(R.mipmap.unlogged_user_pic)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CircleCrop());
        Glide.with(mContext).load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Sets the placeholder explicitly and returns false, so Glide still
                        // carries out its own failure handling on the target.
                        userImageView.setImageResource(R.mipmap.unlogged_user_pic);
                        if (finishCallback != null) finishCallback.execute();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null) {
                            userImageView.setImageDrawable(resource);
                        }
                        if (finishCallback != null) finishCallback.execute();
                        // Returning false lets Glide also deliver the drawable to userImageView,
                        // so the image is set both here and by the target.
                        return false;
                    }
                })
                .into(userImageView);
    }

}
