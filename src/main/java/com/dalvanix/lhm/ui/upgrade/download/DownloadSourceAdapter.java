/*
 * Holds mutable byte counts for one download and derives a whole-number percentage from them.
 */
package com.dalvanix.lhm.ui.upgrade.download;

import java.io.File;

public class DownloadSourceAdapter implements DownloadSource {

    private int mSoFarBytes;

    /**
     * Starts at 1 so progress() yields 0 before any count arrives.
     */
    private int mTotalBytes = 1;

    private String mFile;

    DownloadSourceAdapter(String file) {
        mFile = file;
    }

    @Override
    public int soFarBytes() {
        return mSoFarBytes;
    }

    @Override
    public int totalBytes() {
        return mTotalBytes;
    }

    @Override
    public int progress() {
        if (mTotalBytes <= 0) {
            return 0;
        }
        // Multiplies in long to avoid int overflow on large files; e.g. 30 of 120 bytes gives 25.
        return (int) ((Long.valueOf(mSoFarBytes) * 100) / Long.valueOf(mTotalBytes));
    }

    @Override
    public File file() {
        return new File(mFile);
    }

    void setSoFarBytes(int soFarBytes) {
        this.mSoFarBytes = soFarBytes;
    }

    void setTotalBytes(int totalBytes) {
        this.mTotalBytes = totalBytes;
    }
}
