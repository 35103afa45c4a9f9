/*
 * Builds a share poster off screen and renders it to a bitmap. initView inflates the poster
 * layout, keeps references to its parts, sets the target size to 360×640dp and shows the invite
 * line when the current user has an invite code. Callers fill it through the setters. The price,
 * trial and free setters pick which one of the three offer blocks stays visible. The two image
 * setters run their callback after the load succeeds or fails, or at once when there is nothing to
 * load, so a caller can wait for them before calling createImage. createImage measures and lays
 * out the view at the fixed size and draws it into an ARGB_8888 bitmap.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.util.ApiRequestUtil;

/**
 * @desc 分享的View
 */
public class ShareView extends FrameLayout {

    /**
     * Used for dp conversion and as the Glide context for the avatar.
     */
    private Context mContext;
    /**
     * These pixel defaults are replaced in initView by the dp-based size.
     */
    private int IMAGE_WIDTH = 720;
    private int IMAGE_HEIGHT = 1280;
    /**
     * View.inflate with a non-null root returns that root, so this refers to the ShareView itself.
     */
    private View layout;

    private TextView priceTextView;
    private TextView returnMoneyTextView;
    private TextView goodsTextView;
    private TextView invitaCodeTextView;
    private ImageView qrCodeImageView;
    private ImageView userImageView;
    private ImageView goodsImageView;
    private LinearLayout priceLinearLayout;
    private TextView trialTextView;
    private TextView freeTextView;

    public ShareView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        layout = View.inflate(getContext(), R.layout.share_view, this);
        priceTextView = layout.findViewById(R.id.tv_price_shareView);
        returnMoneyTextView = layout.findViewById(R.id.tv_return_money_shareView);
        goodsTextView = layout.findViewById(R.id.tv_goods_shareView);
        invitaCodeTextView = layout.findViewById(R.id.tv_invita_code_shareView);
        qrCodeImageView = layout.findViewById(R.id.iv_qrcode_shareView);
        userImageView = layout.findViewById(R.id.iv_user_shareView);
        goodsImageView = layout.findViewById(R.id.iv_goods_shareView);
        priceLinearLayout = layout.findViewById(R.id.ll_price_shareView);
        trialTextView = layout.findViewById(R.id.tv_trial_shareView);
        freeTextView = layout.findViewById(R.id.tv_free_shareView);
        ImageView ivTriangle = layout.findViewById(R.id.iv_triangle_shareView);
        // Converted to pixels for the device. For example, at density 2.0 the poster is 720×1280
        // px.
        IMAGE_WIDTH = DPUtil.dip2px(mContext,360);
        IMAGE_HEIGHT = DPUtil.dip2px(mContext,640);

        // The invite line and its triangle are switched on only when user info exists and its
        // invite code is non-empty. Otherwise they keep the visibility the layout gives them.
        if(ApiRequestUtil.getInstance().getUserInfoBean() != null
                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())){
            invitaCodeTextView.setText("输入我的邀请码“"+ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode()+"”，领更多好礼哦！");
            ivTriangle.setVisibility(VISIBLE);
            invitaCodeTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置二维码
     */
    public void setQrcode(Bitmap bmp) {
        // A null bitmap is ignored and any earlier QR image stays.
        if (qrCodeImageView != null && bmp != null) qrCodeImageView.setImageBitmap(bmp);
    }

    /**
     * 设置商品价格
     *
     * @param price
     */
    public void setPrice(String price) {
        if (!TextUtils.isEmpty(price) && priceTextView != null) {
            // For example, "99" becomes "原价¥99". An empty price leaves the text unchanged.
            priceTextView.setText("原价\u00A5" + price);
        }
    }

    /**
     * 设置返红包金额
     *
     * @param price
     */
    public void setReturnPrice(String price) {
        // A non-empty amount shows the price row and hides the trial and free labels. An empty
        // amount changes neither text nor visibility.
        if (!TextUtils.isEmpty(price) && returnMoneyTextView != null) {
            returnMoneyTextView.setText(price);
            priceLinearLayout.setVisibility(VISIBLE);
            trialTextView.setVisibility(GONE);
            freeTextView.setVisibility(GONE);
        }
    }

    /**
     * 显示体验折
     */
    public void setTrialVisible() {
        // The trial, free and price blocks are exclusive: each of these setters shows one block
        // and hides the other two.
        trialTextView.setVisibility(VISIBLE);
        freeTextView.setVisibility(GONE);
        priceLinearLayout.setVisibility(GONE);
    }

    /**
     * 显示0元购
     */
    public void setFreeVisible() {
        freeTextView.setVisibility(VISIBLE);
        trialTextView.setVisibility(GONE);
        priceLinearLayout.setVisibility(GONE);
    }

    /**
     * 设置用户头像
     */
    public void setUserImageView(String userImage, Callback0 callback0) {
        // When there is no URL, the callback still runs right away, so a caller that waits for
        // every image callback still gets one.
        if (!TextUtils.isEmpty(userImage) && userImageView != null) {
            loadUserImage(userImage, callback0);
        } else {
            if (callback0 != null) {
                callback0.execute();
            }
        }
    }

    /**
     * 设置商品主图
     */
    public void setGoodsImageView(String goodsImage, Callback0 callback0) {
        if (!TextUtils.isEmpty(goodsImage) && goodsImageView != null) {
            loadGoodsImage(goodsImage, callback0);
        } else {
            if (callback0 != null) {
                callback0.execute();
            }
        }
    }
    /**
     * 设置商品名称
     */
    public void setGoodsName(String goodsName) {
        if (!TextUtils.isEmpty(goodsName) && goodsTextView != null) {
            goodsTextView.setText(goodsName);
        }
    }

    /**
     * 将要截屏的layout生成图片
     */
    public Bitmap createImage() {
        // Exact measure specs force the fixed size whatever the parent is, so the view can be
        // measured, laid out and drawn without being attached to a window. At 720×1280 px the
        // bitmap takes 720·1280·4 = 3,686,400 bytes. Any exception gives null, which callers must
        // check.
        try {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, MeasureSpec.EXACTLY);
            measure(widthMeasureSpec, heightMeasureSpec);
            layout(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
            Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void loadGoodsImage(String goodsImage, final Callback0 callback0) {
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Only this centre-crop option is applied to the request.
        RequestOptions centerCrop = RequestOptions.bitmapTransform(new CenterCrop());
        Glide.with(App.getContext())
                .load(goodsImage)
                .apply(centerCrop)
                .transition(DrawableTransitionOptions.withCrossFade())
                .addListener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (callback0 != null) {
                            callback0.execute();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Glide calls the listener before its target sets the image, so the
                        // drawable is put in place here. That way the callback, which may trigger
                        // createImage, sees the loaded image. Returning false still lets the
                        // target apply it.
                        goodsImageView.setImageDrawable(resource);
                        if (callback0 != null) {
                            callback0.execute();
                        }
                        return false;
                    }
                })
                .into(goodsImageView);
    }
    /**
     * Loads the avatar with a circle crop and the unlogged-user picture as placeholder. The
     * callback runs on success and on failure.
     */
    private void loadUserImage(String userImage, final Callback0 callback0) {

        RequestOptions myOptions = new RequestOptions()
                .priority(Priority.HIGH)
                .placeholder(R.mipmap.unlogged_user_pic)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        myOptions = myOptions
                .transforms(new CircleCrop());
        Glide.with(mContext)
                .load(userImage)
                .apply(myOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the placeholder is set directly, before the callback runs, so
                        // a capture made in the callback shows the default avatar.
                        userImageView.setImageResource(R.mipmap.unlogged_user_pic);
                        if (callback0 != null) {
                            callback0.execute();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null) {
                            userImageView.setImageDrawable(resource);
                        }
                        if (callback0 != null) {
                            callback0.execute();
                        }
                        return false;
                    }
                })
                .into(userImageView);
    }
}
