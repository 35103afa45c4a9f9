/*
 * Defines a chained download handle. Callers register progress, completed and error observers,
 * each call returning the same handle, then call start; stop pauses the transfer.
 */
package com.dalvanix.lhm.ui.upgrade.download;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public interface DownloadCall {

    /**
     * start downloading
     */
    void start();


    /**
     * stop downloading
     */
    void stop();


    /**
     * downloading progress callback
     */
    DownloadCall progress(LifecycleOwner lifecycleOwner, Observer<DownloadSource> observer);



    /**
     * download completed callback
     */
    DownloadCall completed(LifecycleOwner lifecycleOwner, Observer<DownloadSource> observer);


    /**
     * download error callback.
     */
    DownloadCall error(LifecycleOwner lifecycleOwner, Observer<DownloadSource> observer);

    DownloadCall setDownloadListener();

}
