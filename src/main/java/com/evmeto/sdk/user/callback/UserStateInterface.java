/*
 * Declares listener callbacks for user state: visitor-mode changes, login, logout, token expiry,
 * login cancellation and an updated UserInfo, plus a constant TAG string.
 */
package com.evmeto.sdk.user.callback;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.sdk.user.bean.UserInfo;

public interface UserStateInterface {

    public static PatchRedirect patchRedirect = null;

    public static final String TAG = "UserStateInterface";

    /**
     * 游客状态变化
     *
     * @param isVisitor
     */
    public void onVisitorChanged(boolean isVisitor);

    public void onLogin();

    public void onLogout();

    public void onTokenExpired();

    public void onLoginCancel();

    /**
     * 用户信息更新
     *
     * @param userInfo
     */
    public void onUserInfoUpdated(UserInfo userInfo);
}
