/*
 * Public static entry point of the user SDK. Each method first offers its arguments to
 * PatchProxy.proxy and returns at once when the result reports isSupport; otherwise it forwards
 * the same arguments, unchanged, to the matching static method on UserProxy. The class keeps no
 * state of its own apart from patchRedirect, so listeners, tokens and saved user data all live
 * behind UserProxy and LoginHelper. init is the only call here that sets UserProxy.appContext and
 * runs Constants.init.
 */
package com.evmeto.sdk.user;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;

import java.util.Map;

/**
 * 用户中台对外接口
 */
public class UserKit {
    /**
     * Passed to every PatchProxy.proxy call below, together with the arguments, a fixed integer
     * per method and the parameter and return types; nothing in this class assigns it.
     */
    public static PatchRedirect patchRedirect;

    public static void init(Context context) {
        // When isSupport is set, the method ends here and UserProxy.init is never reached, so
        // appContext is not assigned by this call; the same early-return guard opens every method
        // in this class.
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 102, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        UserProxy.init(context);
    }

    public static void addUserStateListener(DefaultUserStateInterface defaultUserStateInterface) {
        if (PatchProxy.proxy(new Object[]{defaultUserStateInterface}, null, patchRedirect, true, 103, new Class[]{DefaultUserStateInterface.class}, Void.TYPE).isSupport) {
            return;
        }
        UserProxy.addUserStateListener(defaultUserStateInterface);
    }

    public static void removeUserStateListener(DefaultUserStateInterface defaultUserStateInterface) {
        if (PatchProxy.proxy(new Object[]{defaultUserStateInterface}, null, patchRedirect, true, 104, new Class[]{DefaultUserStateInterface.class}, Void.TYPE).isSupport) {
            return;
        }
        UserProxy.removeUserStateListener(defaultUserStateInterface);
    }

    public static void loginWithParams(Map<String, String> map, LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{map, loginCallback}, null, patchRedirect, true, 105, new Class[]{Map.class, LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // The caller supplies no token and Constants.DEFAULT_LOGIN_TOKEN is always passed, so
        // listeners get onVisitorChanged(true) only if that constant equals
        // Constants.VISITOR_LOGIN_TOKEN. loginCallback must be non-null, because UserProxy calls
        // its onSuccess and onError without checking.
        UserProxy.loginWithToken(map, Constants.DEFAULT_LOGIN_TOKEN, loginCallback);
    }

    public static void loginWithCaptcha(Context context, Map<String, String> map, CaptchaLoginProcessor.CaptchaCallback captchaCallback) {
        if (PatchProxy.proxy(new Object[]{context, map, captchaCallback}, null, patchRedirect, true, 106, new Class[]{Context.class, Map.class, CaptchaLoginProcessor.CaptchaCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // A null captchaCallback is accepted, since UserProxy wraps it and checks for null before
        // forwarding either outcome.
        UserProxy.loginWithCaptcha(context, map, captchaCallback);
    }

    public static void login(Context context, Map<String, String> map, LoginProcessor.LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{context, map, loginCallback}, null, patchRedirect, true, 107, new Class[]{Context.class, Map.class, LoginProcessor.LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Submits through LoginHelper.submitCaptcha, while loginSilently uses
        // LoginHelper.loginThirdParty; both then save the LoginBean and fetch the profile, and a
        // failed fetch revokes the token.
        UserProxy.login(context, map, loginCallback);
    }

    public static void loginSilently(Context context, Map<String, String> map, LoginProcessor.LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{context, map, loginCallback}, null, patchRedirect, true, 108, new Class[]{Context.class, Map.class, LoginProcessor.LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        UserProxy.loginSilently(context, map, loginCallback);
    }

    public static void cancelLogin() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 114, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        UserProxy.cancelLogin();
    }

    public static void logout() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 112, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Unlike clearSession, clearLoginCache and resetLoginState, which only call LoginHelper,
        // this revokes the token, clears UserInfoManager, sends onLogout to listeners and posts 1
        // to the shared login state.
        UserProxy.logout();
    }

    public static void clearSession() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 111, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Reaches LoginHelper.refreshToken only; no listener is notified and UserInfoManager is
        // left untouched.
        UserProxy.clearSession();
    }

    public static void clearLoginCache() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 110, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Reaches LoginHelper.pauseLogin only, again without notifying listeners.
        UserProxy.clearLoginCache();
    }

    public static void resetLoginState() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 113, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        UserProxy.resetLoginState();
    }

    /**
     * Refetches user info with no callback, as UserProxy.refreshUserInfo does.
     */
    public static void refreshUserInfo() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 116, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        UserProxy.refreshUserInfo();
    }

    public static void fetchUserInfo(@Nullable Callback<UserInfo> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, null, patchRedirect, true, 109, new Class[]{Callback.class}, Void.TYPE).isSupport) {
            return;
        }
        // A null callback is allowed. Listeners still get onUserInfoUpdated on success, and on
        // failure they get onLoginCancel even when no login is in progress.
        UserProxy.fetchUserInfo(callback);
    }

    public static void updateUserInfo(UserInfo userInfo) {
        if (PatchProxy.proxy(new Object[]{userInfo}, null, patchRedirect, true, 115, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
            return;
        }
        // Only notifies listeners with the given object; nothing is saved through UserInfoUtils
        // and no request is made.
        UserProxy.updateUserInfo(userInfo);
    }
}
