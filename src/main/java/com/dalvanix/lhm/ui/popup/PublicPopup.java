/*
 * Centered popup that shows a QR image loaded with Glide from a configured address, or from a
 * fallback address. The close icon runs the callback and dismisses. The copy label puts fixed text
 * on the clipboard. The save label asks for storage permissions and, once they are granted,
 * downloads the image on a worker thread, writes it as a JPEG, inserts it into the media store and
 * broadcasts a scan. Each step posts SAVE_SUCCESS or SAVE_FAILURE to the handler. The handler
 * shows the result, and after a success it may launch another app and close the popup. dismiss
 * clears queued handler messages.
 */
package com.dalvanix.lhm.ui.popup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.PermissionUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BitmapUtil;
import com.dalvanix.lhm.util.CheckUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.core.CenterPopupView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PublicPopup extends CenterPopupView {
    private Callback0 publicCallback;
    private ImageView qrcodeImageView;
    private TextView saveTextView;
    private TextView copyTextView;
    private Bitmap bitmap;
    private Dialog dialog;
    private FragmentActivity mContext;
    /**
     * Stays empty until onCreate sets it to the configured address or the fallback.
     */
    private String qrCodeString = "";
    /**
     * Message codes posted by the save path and switched on in the handler.
     */
    private final static int SAVE_SUCCESS = 0;//保存图片成功
    private final static int SAVE_FAILURE = 1;//保存图片失败

    public PublicPopup(FragmentActivity context, Callback0 publicCallback) {
        super(context);
        this.mContext = context;
        this.publicCallback = publicCallback;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        qrcodeImageView = findViewById(R.id.iv_qrcoce_popup_public);
        saveTextView = findViewById(R.id.tv_save_popup_public);
        // Falls back to the fixed address when the config is missing or its URL is empty.
        if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().qrcode_url)) {
            qrCodeString = ApiRequestUtil.getInstance().getmConfig().qrcode_url;
        } else {
            qrCodeString = "https://assets.example/img/QRcode.png";
        }
        Glide.with(mContext).load(qrCodeString).into(qrcodeImageView);
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (publicCallback != null) {
                    publicCallback.execute();
                }
                dismiss();
            }
        });
        copyTextView = findViewById(R.id.tv_copy_popup_public);
        copyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        copyTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The success toast is shown without any check on the clipboard write.
                saveContent();
                ToastView.showToast(getContext(), "复制成功!", R.mipmap.copy_success_pic, true);
            }
        });
        saveTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Saving goes through the permission request rather than writing straight away.
                requestPermission();
            }
        });

    }

    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        // Subscribing makes the request. The consumer gets true only when both permissions are
        // granted, and false otherwise.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // A grant also copies the text, so the clipboard is filled before the
                            // image is saved.
                            saveContent();
                            // The download and the file writes run off the calling thread, and
                            // results come back only as handler messages.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // With an empty address, nothing is posted and no toast
                                        // appears.
                                        if (!TextUtils.isEmpty(qrCodeString)) {
                                            Bitmap qrBitmap = BitmapUtil.returnBitmap(qrCodeString);
                                            if (qrBitmap != null) {
                                                saveImageToPhotos(mContext, qrBitmap);
                                                // saveImageToPhotos handles its own errors, so the
                                                // bitmap is recycled after it returns whatever the
                                                // outcome.
                                                qrBitmap.recycle();
                                            } else {
                                                handler.obtainMessage(SAVE_FAILURE).sendToTarget();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure here is logged and reported as a failure
                                        // message.
                                        e.printStackTrace();
                                        handler.obtainMessage(SAVE_FAILURE).sendToTarget();
                                    }

                                }
                            }).start();
                        } else {
                            showPermissionDialog();
                        }
                    }
                });
    }

    private void saveContent() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData textCd = ClipData.newPlainText("Label", "示例商城");
        clipboard.setPrimaryClip(textCd);
    }

    /**
     * 保存图片到图库
     *
     * @param context
     * @param bmp
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "wechatgroup");
        // mkdir creates only this one folder and its result is not checked. A failed create shows
        // up as the FileNotFoundException caught below.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, so saves at different moments get
        // different files.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the top JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // Write errors are logged and reported; the gallery insert below is skipped.
            e.printStackTrace();
            handler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        }
        // 其次把文件插入到系统图库
        try {
            // A FileNotFoundException or null result from the gallery insert reports failure and
            // stops before the scan broadcast.
            if (MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null) == null) {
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
        // The scan broadcast uses a file URI so the gallery indexes the new file. Success is
        // posted only after this point.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
    }

    private void showPermissionDialog() {
        // A new dialog is built only when none is showing, so repeated denials do not stack
        // dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(getContext(), 5)
                    .setCancelable(false)
                    .setTitle("权限设置提醒")
                    .setMessage("需要访问设备上的文件及内容要用于存储二维码图片")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Here dialog is the DialogInterface parameter, which hides the field.
                            // Closing it comes before opening the permission settings.
                            PermissionUtil.gotoPermission(getContext());
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * A Handler built with no looper binds to the thread that constructs the popup, so messages
     * from the save thread run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:

                    // The success path goes on only when the check passes: it shows the toast,
                    // launches the com.tencent.mm package, runs the callback and dismisses.
                    // Otherwise a toast is shown and the popup stays open.
                    if (CheckUtil.isWeixinAvilible(mContext)) {
                        Toast.makeText(mContext, "二维码已保存，请使用微信扫一扫查找公众号", Toast.LENGTH_SHORT).show();
                        CheckUtil.startApp(mContext, "com.tencent.mm");
                        if (publicCallback != null) {
                            publicCallback.execute();
                        }
                        dismiss();
                    } else {
                        Toast.makeText(mContext, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case SAVE_FAILURE:
                    Toast.makeText(mContext, "保存二维码失败，请重新操作", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_attention_public;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This is null-checked because it is only ever set to null in the code shown.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (handler != null) {
            // Removes result messages still queued at dismiss time, so they are not delivered
            // after the popup closes.
            handler.removeCallbacksAndMessages(null);
        }

    }
}
