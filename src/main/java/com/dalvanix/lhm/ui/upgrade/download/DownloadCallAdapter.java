/*
 * Wraps one FileDownloader task behind DownloadCall. download() builds the task and its listener,
 * the observer methods attach to lazily created LiveData, and start() launches the task. Listener
 * callbacks update one shared DownloadSourceAdapter and post it, so observers receive it on the
 * main thread. download() must run before start() or stop(). Observers must be registered before
 * events arrive, or those events are dropped.
 */
package com.dalvanix.lhm.ui.upgrade.download;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public final class DownloadCallAdapter implements DownloadCall {

    /**
     * Mutated in place by every byte-count callback, so observers read its current fields rather
     * than a snapshot.
     */
    private DownloadSourceAdapter mDownloadSource;

    private MutableLiveData<DownloadSource> mProgressLiveData;

    private MutableLiveData<DownloadSource> mCompletedLiveData;

    private MutableLiveData<DownloadSource> mErrorLiveData;

    private BaseDownloadTask mDownloader;

    public void download(String path, String url) {
        final FileDownloadListener listener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                mDownloadSource.setSoFarBytes(soFarBytes);
                mDownloadSource.setTotalBytes(totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                mDownloadSource.setSoFarBytes(soFarBytes);
                mDownloadSource.setTotalBytes(totalBytes);

                if (mProgressLiveData != null) {

                    // postValue may merge rapid updates so an observer sees only the latest.
                    // Because the same object is posted each time, that one still holds the newest
                    // counts.
                    mProgressLiveData.postValue(mDownloadSource);

                }

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (mCompletedLiveData != null) {
                    mCompletedLiveData.postValue(mDownloadSource);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                mDownloadSource.setSoFarBytes(soFarBytes);
                mDownloadSource.setTotalBytes(totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (mErrorLiveData != null) {
                    mErrorLiveData.postValue(mDownloadSource);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
        mDownloadSource = new DownloadSourceAdapter(path);
        // Asks the library for up to 100 progress callbacks over the transfer, and a 100 ms
        // minimum interval between speed updates.
        mDownloader = FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(100)
                .setListener(listener);
    }


    @Override
    public void start() {
        mDownloader.start();
    }

    @Override
    public void stop() {
        mDownloader.pause();
    }

    @Override
    public DownloadCall progress(LifecycleOwner lifecycleOwner, Observer<DownloadSource> observer) {
        // Created on the first registration; later calls add more observers to the same LiveData.
        if (mProgressLiveData == null) {
            mProgressLiveData = new MutableLiveData<>();

        }
        mProgressLiveData.observe(lifecycleOwner, observer);

        return this;
    }



    @Override
    public DownloadCall completed(LifecycleOwner lifecycleOwner, Observer<DownloadSource> observer) {
        if (mCompletedLiveData == null) {
            mCompletedLiveData = new MutableLiveData<>();

        }
        mCompletedLiveData.observe(lifecycleOwner, observer);

        return this;
    }

    @Override
    public DownloadCall error(LifecycleOwner lifecycleOwner, Observer<DownloadSource> observer) {
        if (mErrorLiveData == null) {
            mErrorLiveData = new MutableLiveData<>();

        }
        mErrorLiveData.observe(lifecycleOwner, observer);

        return this;
    }

    @Override
    public DownloadCall setDownloadListener() {

        return null;
    }
}
