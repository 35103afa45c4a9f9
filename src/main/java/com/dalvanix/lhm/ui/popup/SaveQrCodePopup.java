/*
 * Shows a QR code image and lets the user save it to the phone's gallery. The image address comes
 * from the app config's groupQRcode, or a fixed fallback address when the config or that field is
 * empty. Tapping save asks for storage permissions. When they are granted, a worker thread
 * downloads the bitmap, writes it as a JPEG under external storage, inserts it into MediaStore and
 * sends a media scan broadcast. The outcome comes back as SAVE_SUCCESS or SAVE_FAILURE messages to
 * handler, which shows a toast and, on success, dismisses the popup. When the permissions are
 * denied, a dialog leads to the permission settings.
 */
package com.dalvanix.lhm.ui.popup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BitmapUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.core.CenterPopupView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveQrCodePopup extends CenterPopupView {
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_FAILURE = 1;
    /**
     * Holds the activity passed in, not the context; Glide, RxPermissions, the dialog and the
     * toasts all use it.
     */
    private FragmentActivity mContext;
    private TextView saveQrcodeTextView;
    private ToastView toastView;
    private ImageView qrCodeImageView;
    private Dialog dialog;
    private String qrCodeString;
    private Bitmap bitmap;

    public SaveQrCodePopup(Context context, FragmentActivity activity) {
        super(context);
        mContext = activity;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        qrCodeImageView = findViewById(R.id.iv_qr_code);
        saveQrcodeTextView = findViewById(R.id.tv_save_qrcode);

        if (ApiRequestUtil.getInstance().getmConfig() != null
                && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().groupQRcode)) {
            // The config value wins only when it is non-empty, so qrCodeString is never empty
            // after onCreate.
            qrCodeString = ApiRequestUtil.getInstance().getmConfig().groupQRcode;
        } else {
            qrCodeString = "https://assets.example/img/wechat_qrCode.png";
        }
        Glide.with(mContext)
                .load(qrCodeString)
                .into(qrCodeImageView);

        saveQrcodeTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                requestPermission();
            }
        });
    }

    private void requestPermission() {
        // Both storage permissions are requested together. The consumer gets one Boolean that is
        // true only when both are granted.
        new RxPermissions(mContext)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The download and file write run off the main thread. Results come back
                        // only as handler messages, so an exception here is logged and reported
                        // as a failure message.
                        if (aBoolean) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!TextUtils.isEmpty(qrCodeString)) {
                                            // Owned by this thread, which recycles it after the save.
                                            Bitmap qrBitmap = BitmapUtil.returnBitmap(qrCodeString);
                                            if (qrBitmap != null) {
                                                try {
                                                    // The bitmap is recycled in finally, even if
                                                    // saveImageToPhotos throws. saveImageToPhotos posts
                                                    // its own result message.
                                                    saveImageToPhotos(mContext, qrBitmap);
                                                } finally {
                                                    qrBitmap.recycle();
                                                }
                                            } else {
                                                // A null download is reported as a failure and
                                                // nothing is written.
                                                handler.obtainMessage(SAVE_FAILURE).sendToTarget();
                                            }
                                        }
                                    } catch (Exception e) {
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

    /**
     * Runs on the worker thread and ends by sending exactly one result message on each path that
     * returns normally.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "wechatgroup");
        if (!appDir.exists()) {
            // The result of mkdir is not checked; if the folder still does not exist, opening the
            // stream throws FileNotFoundException and failure is reported.
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds plus ".jpg", so repeated saves create
        // separate files.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // Write errors are logged and reported as a failure, and insertImage is skipped.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the maximum JPEG quality. A false return is turned into an
                // IOException so that it takes the same failure path as write errors.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException("JPEG compression failed");
                }
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compression fails or flush
                // throws.
                fos.close();
            }
        } catch (FileNotFoundException e) {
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
            // A FileNotFoundException or null result here reports failure and skips the scan broadcast.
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
        intent.setData(Uri.fromFile(file));
        // The broadcast asks the media scanner to index the file written above, so it shows in
        // gallery apps.
        context.sendBroadcast(intent);
        handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
    }

    /**
     * Created with the no-argument constructor during field initialization, so it uses the looper
     * of the thread that built the popup. Worker-thread messages are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:
                    if (toastView == null) toastView = new ToastView();
                    toastView.showToast(mContext, "保存成功，请前往微信扫描二维码加入");
                    // The popup closes only on success; on failure it stays open so the user can
                    // tap save again.
                    dismiss();
                    break;
                case SAVE_FAILURE:
                    Toast.makeText(mContext, "保存二维码失败，请重新操作", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void showPermissionDialog() {
        // Keeps a single permission dialog: if one is already showing, the call returns without
        // building another.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new AlertDialog.Builder(mContext, 5)
                .setCancelable(false)
                .setTitle("权限设置提醒")
                .setMessage("需要访问设备上的文件及内容要用于存储二维码图片")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog cannot be cancelled, so the only button closes it and opens
                        // the permission settings through PermissionUtil.
                        PermissionUtil.gotoPermission(mContext);
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void dismiss() {
        // After the popup closes, any save result still queued is dropped, so no toast or second
        // dismiss follows.
        super.dismiss();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Recycles the bitmap field only if it is set and not yet recycled, then nulls it so a
        // later dismiss skips it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_save_qrcode;
    }
}
