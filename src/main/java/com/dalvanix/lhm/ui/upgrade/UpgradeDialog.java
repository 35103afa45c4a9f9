/*
 * Shows an update prompt with a title, release notes, a close icon and a download area. Tapping
 * the download area fetches an APK through DownLoadUtil and feeds its progress, completion and
 * error events to observers bound to the hosting context. On completion the file goes to the
 * system package installer. The constructor only stores its arguments, and onCreate builds the
 * views from them.
 */
package com.dalvanix.lhm.ui.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.upgrade.download.DownLoadUtil;
import com.dalvanix.lhm.ui.upgrade.download.DownloadCall;
import com.dalvanix.lhm.ui.upgrade.download.DownloadSource;

import java.io.File;

public class UpgradeDialog extends Dialog {


    private ProgressBar progressBar;
    private TextView upgradeTextView;
    private FrameLayout downloadFrameLayout;

    private Context mContext;
    private String versionId;
    private String updateContent;
    private boolean isForce;
    private String downloadUrl;
    /**
     * Optional; it is notified of a close-icon tap just before the dialog dismisses itself.
     */
    private ClickListenerInterface clickListenerInterface;


    public UpgradeDialog(Context context, String versionId,String updateContent, boolean isForce, String downloadUrl) {
        super(context, R.style.common_dialog);
        this.mContext = context;
        this.versionId = versionId;
        this.updateContent= updateContent;
        this.isForce = isForce;
        this.downloadUrl = downloadUrl;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_upgrade, null);
        setContentView(view);

        ImageView close = findViewById(R.id.iv_close_upgrade);
        progressBar = findViewById(R.id.progressbar_upgrade);
        upgradeTextView = findViewById(R.id.tv_progress_upgrade);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancle();
                }
                dismiss();
            }
        });

        // INVISIBLE keeps the icon's layout space. Because show() also blocks back presses and
        // outside touches, a forced upgrade gives the user no way to close the dialog.
        close.setVisibility(isForce ? View.INVISIBLE : View.VISIBLE);

        TextView content = findViewById(R.id.tv_content_upgrade);
        TextView title = findViewById(R.id.tv_title_upgrade);

        // Empty or null text keeps whatever the layout already shows instead of overwriting it.
        if (!TextUtils.isEmpty(updateContent)) {
            content.setText(updateContent);
        }
        if (!TextUtils.isEmpty(versionId)) {
            title.setText(versionId + "版本更新");
        }

        downloadFrameLayout = findViewById(R.id.frame_download_upgrade);
        downloadFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // get screen resolution information
        // Sizes the window to 80% of the screen width, e.g. 864 px on a 1080 px wide display; the
        // cast drops any fraction.
        p.width = (int) (d.widthPixels * 0.8); // width is set to 80%
        dialogWindow.setAttributes(p);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        public void doCancle();
    }

    /**
     * Each tap creates a new download call and task. The observers follow the context's lifecycle:
     * they fire only while it is started and are removed when it is destroyed. The casts require
     * the context to be a LifecycleOwner.
     */
    private void startDownload() {
        DownloadCall call = DownLoadUtil.getInstance(mContext).download(mContext, "DownLoad/iule", "领惠猫.apk", downloadUrl);
        if (call != null) {
            call.progress((LifecycleOwner) mContext, new Observer<DownloadSource>() {
                @Override
                public void onChanged(DownloadSource downloadSource) {
                    // The first progress event shows the bar and clears the label's background so
                    // the percentage replaces the idle look.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(downloadSource.progress());
                    upgradeTextView.setText("下载中…" + downloadSource.progress() + "%");
                    upgradeTextView.setBackground(null);
                }
            })
                    .completed((LifecycleOwner) mContext, new Observer<DownloadSource>() {
                        @Override
                        public void onChanged(DownloadSource downloadSource) {
                            // The completed event carries no final byte counts, so the bar and
                            // label are forced to 100 here.
                            progressBar.setProgress(100);
                            upgradeTextView.setText("100%");
                            upgradeTextView.setBackground(null);
                            installApp(downloadSource.file(), mContext);
                            // Leaves the download area clickable so another tap can start the
                            // download again.
                            downloadFrameLayout.setEnabled(true);
                        }
                    }).error((LifecycleOwner) mContext, new Observer<DownloadSource>() {
                @Override
                public void onChanged(DownloadSource downloadSource) {
                    downloadFrameLayout.setEnabled(true);
                }
            }).start();
        }
    }


    /**
     * A missing file returns silently without launching anything.
     */
    private void installApp(File file, Context context) {
        if (!file.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri mUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions accept a plain file URI, so no permission grant is needed.
            mUri = Uri.parse("file://" + file.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (mUri != null) {
            intent.setDataAndType(mUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Cancelling by back press or by an outside touch is turned off each time the dialog is shown.
     */
    @Override
    public void show() {
        super.show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
