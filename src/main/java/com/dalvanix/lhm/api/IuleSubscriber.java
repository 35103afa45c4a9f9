package com.dalvanix.lhm.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.App;
import com.lxj.xpopup.XPopup;

import io.reactivex.disposables.Disposable;

/**
 * The app's subscriber for the app and config hosts: code "200" goes to onSuccess, any other code
 * to onError(data), a failed request to onFailed. A refresh layout given to it stops spinning on
 * error and failure (callers stop it themselves on success); showLoading shows a loading popup
 * over the refresh layout's screen until the answer arrives.
 */
public abstract class IuleSubscriber<T> extends Subscriber<T> {

    private boolean showLoading;
    private SwipeRefreshLayout mRefresh;
    private LoadingPopupView mLoading;

    public IuleSubscriber() {
    }

    public IuleSubscriber(boolean needRegisterEventBus) {
        super(needRegisterEventBus);
    }

    public IuleSubscriber(SwipeRefreshLayout refresh) {
        this.mRefresh = refresh;
    }

    public IuleSubscriber(Boolean showLoading, SwipeRefreshLayout refresh) {
        this.showLoading = showLoading != null && showLoading;
        this.mRefresh = refresh;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        if (showLoading && mRefresh != null) {
            mLoading = new LoadingPopupView(mRefresh.getContext());
            new XPopup.Builder(mRefresh.getContext()).asCustom(mLoading).show();
        }
    }

    @Override
    public void onNext(T t) {
        hideLoading();
        if (!SUCCESS_CODE.equals(((BaseHttpRespData) t).getCode())) {
            stopRefresh();
        }
        super.onNext(t);
    }

    /**
     * Shows the "iule_<code>" string when the app has one, otherwise the server's message.
     */
    @Override
    public void onError(BaseHttpRespData<T> data) {
        if (data == null) {
            return;
        }
        Context context = App.getContext();
        String msg = data.getMsg();
        if (!TextUtils.isEmpty(data.getCode())) {
            int id = context.getResources().getIdentifier("iule_" + data.getCode(), "string", context.getPackageName());
            if (id > 0) {
                msg = context.getString(id);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.makeText(context, msg).show();
        }
    }

    /**
     * A failed request: unless onFailed returns true (handled), the network message is shown.
     */
    @Override
    public void onError(Throwable e) {
        hideLoading();
        stopRefresh();
        if (!onFailed(e)) {
            ToastUtil.makeText(App.getContext(), "网络异常，请检查网络").show();
        }
    }

    private void stopRefresh() {
        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
    }

    private void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
    }
}
