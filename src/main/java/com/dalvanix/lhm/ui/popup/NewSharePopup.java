/*
 * Builds a shareable product poster in a bottom sheet and offers several ways to send it. onCreate
 * fills a ShareView with the goods' tag, price, name and QR code, then runs two image steps, one
 * for the banner and one for the avatar. Once both steps report back, createBitmap renders the
 * poster into the shared bitmap field and shows a preview. The buttons read that field: a gallery
 * save goes through a storage permission request, WeChat friend and moments shares go through the
 * Handler, "more" saves the poster to a Uri for the listener, and the link option shares text.
 * setGoods must be called before the popup is shown.
 */
package com.dalvanix.lhm.ui.popup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.PermissionUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.constant.CommonConstant;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.SystemShareUtil;
import com.dalvanix.lhm.util.UriUtil;
import com.dalvanix.lhm.util.WechatShareManager;
import com.dalvanix.lhm.view.RoundAngleImageView;
import com.dalvanix.lhm.view.ShareView;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSharePopup extends BottomPopupView {
    private FragmentActivity mContext;
    private ClickListenerInterface clickListenerInterface;
    //分享控件
    private Bitmap bitmap;//最终分享的bitmap
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Counts finished image steps. The poster is rendered only when this reaches exactly 2, after
     * both the banner step and the avatar step have reported back, whether they loaded an image or
     * were skipped.
     */
    private int callBackNum = 0;
    private WechatShareManager mShareManager;
    private ImageView downImageView;//下载
    private AlertDialog dialog;
    /**
     * baos and datas hold the JPEG of the last poster sent to WeChat; the Handler refills them on
     * each share and passes the bytes on through setBytes.
     */
    private ByteArrayOutputStream baos;
    private byte[] datas;

    /**
     * Message codes for save results; codes 0 and 1 are taken by the WeChat friend and moments
     * shares, so these values must stay distinct from them.
     */
    private static final int SAVE_SUCCESS = 100;
    private static final int SAVE_FAILURE = 101;

    private GoodsDetailsResponse mGoodsDetailsResponse;

    public NewSharePopup(@NonNull FragmentActivity context) {
        super(context);
        mContext = context;
    }

    /**
     * With no stored token this also starts GuideActivity, but the popup is still shown either
     * way.
     */
    @Override
    public BasePopupView show() {
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            mContext.startActivity(new Intent(mContext, GuideActivity.class));
        }
        return super.show();
    }


    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Read only in onCreate, so it has to be set before the first show; if it is null the poster
     * is left empty and no bitmap is ever created.
     */
    public void setGoods(GoodsDetailsResponse response) {
        mGoodsDetailsResponse = response;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_new_share;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        mShareManager = WechatShareManager.getInstance(mContext);

        RoundAngleImageView shareImageView = findViewById(R.id.iv_share_new_share);
        downImageView = findViewById(R.id.iv_down);
        //share
        ShareView shareView = new ShareView(mContext);

        //设置标签是：试用购买，0元购商品，几点返多少钱
        if (mGoodsDetailsResponse != null) {
            // The literal is on the left, so a null type is handled: "1" shows the trial tag, "0"
            // shows the zero-price tag, and any other value, null included, shows the return-price
            // label when floatPrice is non-empty.
            if ("1".equals(mGoodsDetailsResponse.type)) {//试用购买的标签
                shareView.setTrialVisible();
            } else if ("0".equals(mGoodsDetailsResponse.type)) {//零元购
                shareView.setFreeVisible();
            } else {//正常商品返多少
                if (!TextUtils.isEmpty(mGoodsDetailsResponse.floatPrice)) {
                    //设置返还价格
                    shareView.setReturnPrice(mGoodsDetailsResponse.floatPrice);
                }
            }

            if (!TextUtils.isEmpty(mGoodsDetailsResponse.unitPrice))
                //设置价格
                shareView.setPrice(mGoodsDetailsResponse.unitPrice);
            //设置商品名称
            if (!TextUtils.isEmpty(mGoodsDetailsResponse.name))
                shareView.setGoodsName(mGoodsDetailsResponse.name);
            //设置二维码
            if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().invite_url)) {
                // Uses the configured invite_url when the config has one, and the app's built-in
                // share URL otherwise; in both cases generateQRCode fills in the invite code.
                Bitmap qrCode = generateQRCode(ApiRequestUtil.getInstance().getmConfig().invite_url);
                bitmapList.add(qrCode);
                shareView.setQrcode(qrCode);
            } else {
                Bitmap qrCode = generateQRCode(mContext.getString(R.string.iule_share_url));
                bitmapList.add(qrCode);
                shareView.setQrcode(qrCode);
            }
            //设置主图
            if (mGoodsDetailsResponse.bannerUrl != null && mGoodsDetailsResponse.bannerUrl.size() > 0) {
                // The banner step and the avatar step below each reach createBitmap, either from
                // the image-loaded callback or directly when there is nothing to load; the second
                // of these calls renders the poster.
                shareView.setGoodsImageView(mGoodsDetailsResponse.bannerUrl.get(0), new Callback0() {
                    @Override
                    public void execute() {
                        createBitmap(shareView, shareImageView);
                    }
                });
            } else {
                createBitmap(shareView, shareImageView);
            }
            //设置用户头像
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getHeadImgUrl())) {
                shareView.setUserImageView(ApiRequestUtil.getInstance().getUserInfoBean().getHeadImgUrl(), new Callback0() {
                    @Override
                    public void execute() {
                        createBitmap(shareView, shareImageView);
                    }
                });
            } else {
                createBitmap(shareView, shareImageView);
            }
        }

        //点击取消
        findViewById(R.id.tv_cancle_new_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text and both side views share the same close handler, which recycles
                // the poster to free its pixel memory before dismissing.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                dismiss();
            }
        });
        findViewById(R.id.view_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                dismiss();
            }
        });
        findViewById(R.id.view_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                dismiss();
            }
        });
        //预览图片放大
        shareImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an enlarged preview in a SharePicPopup that ignores back presses and
                // outside touches; ClickUtil.notFastClick drops rapid repeated taps.
                if (ClickUtil.notFastClick()) {
                    new XPopup.Builder(mContext)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(new SharePicPopup(mContext, bitmap)).show();
                }
            }
        });

        downImageView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                //下载
                requestPermission();
            }
        });

        //更多
        findViewById(R.id.ll_share_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no listener is set or before the poster exists; otherwise it
                // writes the bitmap through UriUtil.saveBitmap and passes the resulting Uri on
                // with platform code 2.
                if (clickListenerInterface != null) {//将bitmap保存获取uri
                    if (bitmap == null) {
                        return;
                    }
                    Uri uri = UriUtil.saveBitmap(bitmap, "save", mContext);
                    clickListenerInterface.doSharePic(2, uri);
                }
            }
        });
        //微信好友
        findViewById(R.id.ll_share_wechat).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (bitmap == null) {
                    return;
                }
                // Friend shares post message 0 and moments shares post message 1; the Handler
                // compresses the poster, shares it and then dismisses.
                Message message = handler.obtainMessage();
                message.obj = bitmap;
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        //朋友圈
        findViewById(R.id.ll_share_circlefriends).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (bitmap == null) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.obj = bitmap;
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        //分享链接
        findViewById(R.id.ll_share_link).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Shares the text from SystemShareUtil.getShareContent to WeChat friends rather
                // than the poster, so this works even before the bitmap exists.
                WechatShareManager.ShareContentText text = (WechatShareManager.ShareContentText)
                        mShareManager.getShareContentText(SystemShareUtil.getShareContent(mContext));
                mShareManager.shareByWebchat(text, CommonConstant.SHARE_WECHAT);
                dismiss();
            }
        });
    }

    /**
     * 生成二维码
     * 要转换的地址或字符串,可以是中文
     */
    private Bitmap generateQRCode(String url) {
        // The ${invite_code} placeholder is replaced only when the user has a non-empty invite
        // code; otherwise the URL is encoded unchanged.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())) {
            url = url.replace("${invite_code}", ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode());
        }
        Bitmap bitmap = null;
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        //设置字符编码
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // UTF-8 lets the payload contain Chinese text, and a margin of 1 keeps the quiet zone
        // around the code to one module.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix is requested at 250x250, so the loop below makes 62,500 setPixel calls
            // into an RGB_565 bitmap; on WriterException the method returns null, and the caller
            // still adds that null to bitmapList and passes it to ShareView.
            BitMatrix encode = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, 250, 250, hints);
            int width = encode.getWidth();
            int height = encode.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    //通过循环,编码矩阵中的每个值,如果为true(当前点为黑点),那么将二维码的像素点涂黑
                    bitmap.setPixel(x, y, encode.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Called once for each finished image step; only the call that brings the count to 2 renders,
     * any later call does nothing, and a null from createImage leaves bitmap unset.
     */
    private void createBitmap(ShareView view, RoundAngleImageView imageView) {
        callBackNum++;
        if (callBackNum == 2) {
            if (view.createImage() != null) {
                bitmap = view.createImage();
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Implemented by the caller; the "more" button calls doSharePic with platform 2 and the Uri of
     * the saved image.
     */
    public interface ClickListenerInterface {
        void doSharePic(int platform, Uri uri);

        void doShareLink(int platform, String url);
    }

    @SuppressLint("CheckResult")
    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        // Both storage permissions are requested together and the consumer receives one combined
        // result. On grant, the download button is disabled until a save result message re-enables
        // it; on refusal, a dialog points the user to settings.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //同意权限
                            if (bitmap == null) {
                                return;
                            }
                            downImageView.setEnabled(false);
                            saveImageToPhotos(mContext, bitmap);
                        } else {
                            //拒绝权限
                            showPermissionDialog();
                        }
                    }
                });
    }

    private void showPermissionDialog() {
        // Returns early while an earlier dialog is still showing, so repeated refusals don't stack
        // dialogs; the dialog can't be cancelled, and its only button opens the permission
        // settings.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(getContext(), 5)
                .setCancelable(false)
                .setTitle("权限设置提醒")
                .setMessage("需要访问设备上的文件及内容要用于存储用户本地数据")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        PermissionUtil.gotoPermission(getContext());
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Writes the poster as a quality-100 JPEG, named by the current millisecond time, into a
     * wechatgroup folder on external storage. It then registers the file with MediaStore and
     * broadcasts a media scan so galleries pick it up. Each path that posts a result message
     * returns right after posting, so at most one result reaches the Handler.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "wechatgroup");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 其次把文件插入到系统图库
        try {
            // insertImage returns null when the gallery insert fails, and that counts as a save
            // failure even though the file on disk was already written.
            if (MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null) == null) {
                handler.obtainMessage(SAVE_FAILURE).sendToTarget();
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(file.getPath())));
        context.sendBroadcast(intent);
        handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the popup. Save results re-enable the download button. Codes 0 and 1 turn the
     * bitmap into JPEG bytes for the share manager and share it to WeChat friends or moments
     * before dismissing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:
                    ToastView.showToast(getContext(), "图片保存成功!\n去分享给好友吧~!", R.mipmap.copy_success_pic, true);
                    downImageView.setEnabled(true);
                    break;
                case SAVE_FAILURE:
                    Toast.makeText(mContext, "保存图片失败，请重新操作", Toast.LENGTH_SHORT).show();
                    downImageView.setEnabled(true);
                    break;
                case 0:
                    // The two share branches differ only in the target constant;
                    // getShareContentPicture receives 0 in both.
                    bitmap = (Bitmap) msg.obj;
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    datas = baos.toByteArray();
                    mShareManager.setBytes(datas);
                    WechatShareManager.ShareContentPicture picture =
                            (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(0, bitmap);
                    mShareManager.shareByWebchat(picture, CommonConstant.SHARE_WECHAT);
                    dismiss();
                    break;
                case 1:
                    bitmap = (Bitmap) msg.obj;
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    datas = baos.toByteArray();
                    mShareManager.setBytes(datas);
                    WechatShareManager.ShareContentPicture picture1 =
                            (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(0, bitmap);
                    mShareManager.shareByWebchat(picture1, CommonConstant.SHARE_WECHAT_CIRCLEFRIENDS);
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing every pending message on close means a share or save result queued just before
        // dismissal is dropped, so that message will not re-enable the download button afterwards.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
