package com.dalvanix.common.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The app's own external files folder (no permission needed), or its internal files folder
     * when there is no external storage.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
