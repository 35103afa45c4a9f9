package com.dalvanix.common.net.rxjava;

import android.util.Log;

import com.dalvanix.common.net.bean.BaseHttpRespData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request whose item is a BaseHttpRespData. Exactly one of the three callbacks runs:
 * onSuccess for code SUCCESS_CODE, onError(data) for any other code, onFailed when the request
 * itself fails (network, parsing).
 */
public abstract class Subscriber<T> implements Observer<T> {

    public static final String SUCCESS_CODE = "200";
    private static final String TAG = "Subscriber";

    public Subscriber() {
    }

    /**
     * Kept for subclasses that pass it; no subscriber takes events, so nothing is registered.
     */
    public Subscriber(boolean needRegisterEventBus) {
    }

    public abstract void onSuccess(T t);

    /**
     * Server answered with a code other than SUCCESS_CODE. By default only logged.
     */
    public void onError(BaseHttpRespData<T> data) {
        Log.w(TAG, "code " + (data == null ? null : data.getCode()) + ": " + (data == null ? null : data.getMsg()));
    }

    /**
     * The request failed without an answer. Return true when handled; false logs the failure.
     */
    public boolean onFailed(Throwable e) {
        return false;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(T t) {
        BaseHttpRespData data = (BaseHttpRespData) t;
        if (SUCCESS_CODE.equals(data.getCode())) {
            onSuccess(t);
        } else {
            onError(data);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!onFailed(e)) {
            Log.w(TAG, "request failed", e);
        }
    }

    @Override
    public void onComplete() {
    }
}
