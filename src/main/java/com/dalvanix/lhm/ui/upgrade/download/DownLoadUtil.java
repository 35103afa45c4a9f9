/*
 * Lazily creates one shared helper and sets up the FileDownloader library on first use. It turns a
 * storage-relative folder, a file name and a URL into a DownloadCall that is ready but not yet
 * started.
 */
package com.dalvanix.lhm.ui.upgrade.download;

import android.content.Context;

import com.dalvanix.common.utils.FileUtil;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownLoadUtil {


    private static DownLoadUtil downLoadUtil;

    public static DownLoadUtil getInstance(Context context) {
        if (downLoadUtil == null) {
            downLoadUtil = new DownLoadUtil();
            FileDownloader.setup(context);
        }
        return downLoadUtil;
    }


    public DownloadCall download(Context context, String path, String name, String url) {
        String storageDir = FileUtil.getStorageDir(context);
        String concat = storageDir + File.separator + path;
        File file = new File(concat);

        // A plain file sitting where the target folder should be is deleted, with one retry, so
        // the folder path can be used. An existing directory is removed only when it cannot be
        // written to.
        if (file.exists()) {
            if (!file.isDirectory()) {
                if (!file.delete()) {
                    file.delete();
                }
            } else {
                if (!file.isFile() && !file.canWrite()) {
                    if (!file.delete()) {
                        file.delete();
                    }
                }
            }
        }

        DownloadCallAdapter downloadSource = new DownloadCallAdapter();
        downloadSource.download(concat + File.separator + name, url);

        return downloadSource;
    }

}
