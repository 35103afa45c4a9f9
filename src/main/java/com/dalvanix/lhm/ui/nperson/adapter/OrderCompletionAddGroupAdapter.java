/*
 * Shows a QR code image and lets the user save it to the photo gallery. Binding picks the image
 * URL and wires the save button; a tap asks for storage permissions through RxPermissions, then a
 * worker thread downloads the bitmap with BitmapUtil and writes it through saveImageToPhotos.
 * Outcomes come back as SAVE_SUCCESS or SAVE_FAILURE messages on handler, which shows a toast. A
 * denied request opens a settings dialog instead. The downloaded bitmap stays in a field until
 * finishAdapter recycles it.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.PermissionUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BitmapUtil;
import com.dalvanix.lhm.util.CheckUtil;
import com.dalvanix.lhm.view.ToastView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OrderCompletionAddGroupAdapter extends BaseDelegateAdapter<String> {

    /**
     * Last downloaded QR bitmap, written by the worker thread and released by finishAdapter.
     */
    private Bitmap bitmap;
    /**
     * Kept so showPermissionDialog can tell whether a dialog is already on screen.
     */
    private Dialog dialog;
    /**
     * URL chosen in the latest convert call; the save button reads it at tap time.
     */
    private String qrCodeString;
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_FAILURE = 1;
    /**
     * RxPermissions is built from this activity; it also serves toasts, the dialog and the content
     * resolver.
     */
    private FragmentActivity mContext;

    public OrderCompletionAddGroupAdapter(LayoutHelper layoutHelper, FragmentActivity mContext) {
        super(layoutHelper);
        this.mContext = mContext;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        // Reset to the built-in URL on every bind, then replaced when the ApiRequestUtil config
        // exists and has a non-empty qrcode_url.
        qrCodeString = "https://cdn.example/img/QRcode.png";
        if (ApiRequestUtil.getInstance().getmConfig()!=null&&!TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().qrcode_url )) {
            qrCodeString = ApiRequestUtil.getInstance().getmConfig().qrcode_url;
        }
        holder.setImage(R.id.iv_qrcode, qrCodeString);
        holder.getView(R.id.tv_save_qrcode).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                requestPermission(qrCodeString);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * messages sent from the download thread are handled there and not on the worker.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:
                    // On success the toast text depends on CheckUtil.isWeixinAvilible: one message
                    // when it returns true, an install prompt otherwise.
                    if (CheckUtil.isWeixinAvilible(mContext)) {
                        new ToastView().showToast(mContext, "保存成功，前往微信扫描二维码加入");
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

    /**
     * coupons_code carries the URL that convert stored in qrCodeString.
     */
    private void requestPermission(String coupons_code) {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        // request emits a single Boolean that is true only when both read and write storage
        // permissions are granted; false leads to the settings dialog.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // The download and file write run on a separate thread. An empty URL
                            // or a null bitmap sends no message, so the user gets no toast.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!TextUtils.isEmpty(coupons_code)) {
                                            // The download runs here on the worker thread; any
                                            // exception from it or from the save is caught below
                                            // and reported as SAVE_FAILURE.
                                            bitmap = BitmapUtil.returnBitmap(coupons_code);
                                            if (bitmap != null)
                                                saveImageToPhotos(mContext, bitmap);
                                            else
                                                handler.obtainMessage(SAVE_FAILURE).sendToTarget();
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

    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "wechat_group");
        if (!appDir.exists()) {
            // If the folder still does not exist after mkdir, opening the stream below throws
            // FileNotFoundException, which reports failure.
            appDir.mkdir();
        }
        // The same name is reused as the gallery title in insertImage.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 100. A write error reports failure and the file is not inserted.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        } finally {
            // Closing in finally releases the stream on every path, including the early returns,
            // and happens before insertImage reads the file.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        try {
            // A FileNotFoundException or null result here reports failure to the user.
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
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
    }

    private void showPermissionDialog() {
        // Returning early while a dialog is showing means repeated denials show it only once.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Not cancelable and with only a positive button, so the user leaves it by tapping that
        // button, which calls PermissionUtil.gotoPermission.
        dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setTitle("权限设置提醒")
                .setMessage("需要访问设备上的文件及内容要用于存储二维码图片")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtil.gotoPermission(mContext);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Recycles the last downloaded bitmap and clears the field; a later save still works because
     * the worker assigns a fresh bitmap before using it.
     */
    public void finishAdapter(){
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_order_completion_add_group;
    }
}
