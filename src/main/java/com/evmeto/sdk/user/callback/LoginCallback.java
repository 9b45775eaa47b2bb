/*
 * Declares a login result listener: onSuccess takes no arguments, while onError carries an integer
 * code and a message.
 */
package com.evmeto.sdk.user.callback;

import com.evmeto.lib.huskar.base.PatchRedirect;

public interface LoginCallback {

    public static PatchRedirect patchRedirect = null;

    /**
     * 登录成功
     */
    public void onSuccess();

    /**
     * 登录失败
     *
     * @param code
     * @param msg
     */
    public void onError(int code, String msg);
}
