/*
 * Splits each emitted response by its code: exactly the string "0" calls onSuccess, and any other
 * or null code calls onError with the response.
 */
package com.dalvanix.lhm.api.subscriber;

import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;

public abstract class IuleNmsSubscriber<T> extends Subscriber<T> {
    public IuleNmsSubscriber() {
    }

    public IuleNmsSubscriber(boolean needRegisterEventBus) {
        super(needRegisterEventBus);
    }

    @Override
    public void onNext(T t) {
        // Any item that isn't an NmsBaseHttpRespData throws ClassCastException here.
        NmsBaseHttpRespData baseHttpResponse = (NmsBaseHttpRespData) t;
        if ("0".equals(baseHttpResponse.getCode())) {
            onSuccess(t);
        } else {
            onError(baseHttpResponse);
        }
    }
}
