package com.evmeto.sdk.dot2.net;

/**
 * The outcome of one DotHttpUtils request, called on the HTTP client's thread. onFailure gets the
 * HTTP status, or -1 when no answer came (no server listening, bad URL, broken connection).
 */
public interface HttpCallback {

    void onFailure(int code, String msg);

    void onSuccess(String content);
}
