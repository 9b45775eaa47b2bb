package com.evmeto.sdk.net.callback;

import com.evmeto.sdk.net.bean.ErrorModel;

import rx.Subscriber;

/**
 * Subscriber of a ServiceGenerator service call, called on the main thread. A failure arrives as
 * onError(code, message, errorModel), message and errorModel never null.
 */
public abstract class NewAPISubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        String message = APIErrors.message(e);
        onError(APIErrors.code(e), message, new ErrorModel(message));
    }

    public abstract void onError(int code, String msg, ErrorModel errorModel);
}
