package com.evmeto.tribe.sdk.upload.callback;

/**
 * Told how an upload goes; called on the upload's own thread.
 */
public interface UploadCallback<T> {

    /**
     * @param code    the server's error code, or -1 when no usable answer came
     * @param what    the HTTP status, or 0 when the server could not be reached
     * @param message what went wrong
     */
    void onError(int code, int what, String message);

    /** Bytes sent so far out of total. */
    void onProgress(long progress, long total);

    void onSuccess(T bean);
}
