package com.evmeto.sdk.user.callback;

import com.evmeto.lib.huskar.base.PatchRedirect;

/**
 * The result of one request: onSuccess with its value or onError with a code and a message.
 */
public interface Callback<T> {

    public static PatchRedirect patchRedirect = null;

    void onSuccess(T t);

    void onError(int code, String msg);
}
