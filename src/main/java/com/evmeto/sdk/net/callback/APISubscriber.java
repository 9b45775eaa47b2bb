package com.evmeto.sdk.net.callback;

import rx.Subscriber;

/**
 * Subscriber of a ServiceGenerator service call, called on the main thread. A failure arrives as
 * onError(code, message, throwable): the server's "error" and "msg", the HTTP status, or -1 when
 * nothing answered.
 */
public abstract class APISubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onError(APIErrors.code(e), APIErrors.message(e), e);
    }

    public void onError(int code, String message, Throwable t) {
    }
}
