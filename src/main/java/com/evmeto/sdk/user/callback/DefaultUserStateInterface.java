package com.evmeto.sdk.user.callback;

import com.evmeto.sdk.user.bean.UserInfo;

/**
 * A UserStateInterface with empty bodies, so a listener overrides only what it needs. A login
 * reaches listeners as onVisitorChanged, which is passed on as onLogin(true), or onLogin(false)
 * for a visitor login.
 */
public class DefaultUserStateInterface implements UserStateInterface {

    @Override
    public void onVisitorChanged(boolean isVisitor) {
        onLogin(!isVisitor);
    }

    @Override
    public void onLogin() {
    }

    public void onLogin(boolean isLogin) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
    }
}
