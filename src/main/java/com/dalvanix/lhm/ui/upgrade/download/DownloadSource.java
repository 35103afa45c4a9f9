package com.dalvanix.lhm.ui.upgrade.download;

import java.io.File;

public interface DownloadSource {


    /**
     * Downloaded bytes
     */
    int soFarBytes();


    /**
     * Total bytes
     */
    int totalBytes();


    /**
     * Download progress
     */
    int progress();

    File file();

}
