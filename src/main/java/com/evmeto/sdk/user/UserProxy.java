/*
 * Holds the user SDK's shared state and runs its login flows. The state is a copy-on-write list of
 * UserStateInterface listeners, the context set by init, and a LoginEvent view model from
 * LoginStoreOwner.INSTANCE whose login state LiveData receives 0 after each successful login and 1
 * after logout. The token, captcha-submit and silent login paths each get a LoginBean from
 * LoginHelper, store it with UserInfoUtils.saveLoginBean and then fetch the profile. Only once the
 * profile arrives do they clear UserInfoManager, tell listeners onVisitorChanged and post the
 * login state, and a failed profile fetch after a stored LoginBean revokes the token.
 * fetchUserInfo is the shared fetch step, which saves the profile and announces onUserInfoUpdated,
 * and both login and loginSilently go through it.
 */
package com.evmeto.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.callback.UserStateInterface;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.sdk.user.utils.UserInfoUtils;
import com.evmeto.sdk.user.viewmodel.LoginEvent;
import com.evmeto.sdk.user.viewmodel.LoginStoreOwner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func1;

/**
 * 用户中台代理类
 */
public class UserProxy {
    /**
     * Passed with null as the receiver to each static method's PatchProxy.proxy guard; every
     * anonymous callback below declares its own static patchRedirect and passes this instead.
     */
    public static PatchRedirect patchRedirect;

    // 用户状态监听
    public static List<UserStateInterface> userStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Raw-typed view of the same live list, which callers cast back. Neither getter returns a
     * copy. Every notify loop walks a snapshot of this copy-on-write list, so a listener may add or
     * remove listeners from inside a callback.
     */
    public static List getUserStateListeners() {
        return userStateListeners;
    }

    /**
     * Typed alias of getUserStateListeners. The notify loops below use the raw getter with a cast,
     * while logout and updateUserInfo read the field directly, and all of them reach the same
     * list.
     */
    public static List<UserStateInterface> getUserStateList() {
        return userStateListeners;
    }

    // 全局上下文
    public static Context appContext;

    /**
     * 初始化
     */
    public static void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 183, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        // appContext is assigned before Constants.init() runs. This is the only place in this
        // class that sets it, and nothing here reads it back.
        appContext = context;
        Constants.init();
    }

    /**
     * 添加用户状态变化监听器
     */
    public static void addUserStateListener(UserStateInterface stateChangeListener) {
        if (PatchProxy.proxy(new Object[]{stateChangeListener}, null, patchRedirect, true, 195, new Class[]{UserStateInterface.class}, Void.TYPE).isSupport) {
            return;
        }
        // Null is ignored and a listener already present by equals is not added again, so each
        // listener gets at most one call per notification round.
        if (stateChangeListener != null && !userStateListeners.contains(stateChangeListener)) {
            userStateListeners.add(stateChangeListener);
        }
    }

    /**
     * 删除用户状态变化监听器
     */
    public static void removeUserStateListener(UserStateInterface stateChangeListener) {
        if (PatchProxy.proxy(new Object[]{stateChangeListener}, null, patchRedirect, true, 196, new Class[]{UserStateInterface.class}, Void.TYPE).isSupport) {
            return;
        }
        if (stateChangeListener != null) {
            // Removes one matching entry, and add never allows more than one. A loop that is
            // already running still calls the removed listener.
            userStateListeners.remove(stateChangeListener);
        }
    }

    /**
     * 使用自定义参数登录，成功回调callback#onSuccess，失败回调callback#onError
     *
     * @param customParams 第一次获取帐号token所需的参数
     */
    public static void loginWithToken(final Map<String, String> customParams, final String token, final LoginCallback callback) {
        if (PatchProxy.proxy(new Object[]{customParams, token, callback}, null, patchRedirect, true, 184, new Class[]{Map.class, String.class, LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // requestLogin emits a LoginBean, and flatMap replaces it with the profile request, so the
        // profile is fetched only after saveLoginBean has run. A failure in either request ends at
        // the single subscriber below.
        LoginHelper.getInstance().requestLogin(customParams, token)
                .flatMap(new Func1<LoginBean, Observable<UserInfo>>() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public Observable<UserInfo> call(LoginBean loginBean) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{loginBean}, this, patchRedirect, false, 123, new Class[]{LoginBean.class}, Observable.class);
                        // Anonymous callbacks use the same guard with this as the receiver; here a
                        // supported result's own Observable takes the place of the profile fetch.
                        if (result.isSupport) {
                            return (Observable) result.result;
                        }
                        // 这里取到token了, 做相关动作
                        UserInfoUtils.saveLoginBean(loginBean);

                        return LoginHelper.getInstance().fetchUserInfoObservable();
                    }
                })
                .subscribe(new APISubscriber<UserInfo>() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 208, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // 存储用户信息
                        UserInfoUtils.saveUserInfo(userInfo);
                        // Cleared after the new profile is saved but before any listener is
                        // notified, the reverse of login and loginSilently, where listeners hear
                        // onUserInfoUpdated first.
                        UserInfoManager.getInstance().clearAll();

                        // 回调全局监听器
                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            // The visitor flag comes from the token argument, not the server
                            // reply. Passing Constants.VISITOR_LOGIN_TOKEN reports true; any other
                            // token reports false, and so does null unless the constant is also
                            // null.
                            stateInterface.onVisitorChanged(TextUtils.equals(token, Constants.VISITOR_LOGIN_TOKEN));
                        }

                        // ViewModelProvider returns the same LoginEvent for the same store, so
                        // every login path and logout post into one LiveData. postValue delivers
                        // on the main thread, so an observer may see only the last of several
                        // values posted close together.
                        new ViewModelProvider(LoginStoreOwner.INSTANCE).get(LoginEvent.class).getLoginState().postValue(0);

                        // 通知用户信息更新并回调调用方
                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            stateInterface.onUserInfoUpdated(userInfo);
                        }
                        // Runs last, after both listener rounds. callback must be non-null,
                        // because it is invoked without a check after storage and listeners have
                        // already been updated.
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg, Throwable e) {
                        if (PatchProxy.proxy(new Object[]{new Integer(code), msg, e}, this, patchRedirect, false, 207, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // Runs for a failure in either step, including a profile fetch that fails
                        // after the flatMap step has already saved the LoginBean.
                        LoginHelper.getInstance().revokeToken();

                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            // Listeners hear onLoginCancel rather than the error; only the
                            // caller's callback receives the code and message.
                            stateInterface.onLoginCancel();
                        }
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 使用图形验证码登录
     */
    public static void loginWithCaptcha(Context context, Map<String, String> params, final CaptchaLoginProcessor.CaptchaCallback captchaCallback) {
        if (PatchProxy.proxy(new Object[]{context, params, captchaCallback}, null, patchRedirect, true, 186, new Class[]{Context.class, Map.class, CaptchaLoginProcessor.CaptchaCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // The wrapper only forwards both outcomes behind null checks; the captcha step touches no
        // saved data, listeners or login state.
        LoginHelper.getInstance().requestCaptcha(context, params, new CaptchaLoginProcessor.CaptchaCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onCaptchaSuccess() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 243, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                if (captchaCallback != null) {
                    captchaCallback.onCaptchaSuccess();
                }
            }

            @Override
            public void onCaptchaError(int errorCode, String errorMsg) {
                if (PatchProxy.proxy(new Object[]{new Integer(errorCode), errorMsg}, this, patchRedirect, false, 244, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                if (captchaCallback != null) {
                    captchaCallback.onCaptchaError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 使用图形验证码登录
     */
    public static void login(Context context, Map<String, String> params, final LoginProcessor.LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{context, params, loginCallback}, null, patchRedirect, true, 187, new Class[]{Context.class, Map.class, LoginProcessor.LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // submitCaptcha yields the LoginBean. The profile then comes through fetchUserInfo, which
        // saves it and sends onUserInfoUpdated before the inner onSuccess below runs.
        LoginHelper.getInstance().submitCaptcha(params, new LoginProcessor.LoginCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess(LoginBean loginBean, Map<String, String> extraData) {
                if (PatchProxy.proxy(new Object[]{loginBean, extraData}, this, patchRedirect, false, 219, new Class[]{LoginBean.class, Map.class}, Void.TYPE).isSupport) {
                    return;
                }
                UserInfoUtils.saveLoginBean(loginBean);
                fetchUserInfo(new Callback<UserInfo>() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onError(int code, String msg) {
                        if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 229, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // fetchUserInfo has already sent onLoginCancel to listeners by now; the
                        // LoginBean saved above is followed by revokeToken before the caller hears
                        // the error.
                        LoginHelper.getInstance().revokeToken();
                        if (loginCallback != null) {
                            loginCallback.onError(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 228, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // 回调全局监听器
                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            // Always false on this path, unlike loginWithToken, which compares its
                            // token with Constants.VISITOR_LOGIN_TOKEN.
                            stateInterface.onVisitorChanged(false);
                        }

                        UserInfoManager.getInstance().clearAll();
                        new ViewModelProvider(LoginStoreOwner.INSTANCE).get(LoginEvent.class).getLoginState().postValue(0);

                        if (loginCallback != null) {
                            // The caller receives the LoginBean and extraData from the outer
                            // success, not the fetched UserInfo.
                            loginCallback.onSuccess(loginBean, extraData);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String reason) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), reason}, this, patchRedirect, false, 220, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                // A failed submit saved no LoginBean, so unlike the fetch failure there is no
                // revokeToken and no listener is notified.
                if (loginCallback != null) {
                    loginCallback.onError(code, reason);
                }
            }
        });
    }

    /**
     * 静默登录
     */
    public static void loginSilently(Context context, Map<String, String> params, final LoginProcessor.LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{context, params, loginCallback}, null, patchRedirect, true, 188, new Class[]{Context.class, Map.class, LoginProcessor.LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Same sequence as login, except that the LoginBean comes from LoginHelper.loginThirdParty
        // instead of a captcha submit.
        LoginHelper.getInstance().loginThirdParty(context, params, new LoginProcessor.LoginCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess(LoginBean loginBean, Map<String, String> extraData) {
                if (PatchProxy.proxy(new Object[]{loginBean, extraData}, this, patchRedirect, false, 79, new Class[]{LoginBean.class, Map.class}, Void.TYPE).isSupport) {
                    return;
                }
                UserInfoUtils.saveLoginBean(loginBean);
                fetchUserInfo(new Callback<UserInfo>() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onError(int code, String msg) {
                        if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 128, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // As in login, a failed fetch after saving the LoginBean revokes the
                        // token, and listeners already got onLoginCancel from fetchUserInfo.
                        LoginHelper.getInstance().revokeToken();
                        if (loginCallback != null) {
                            loginCallback.onError(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 127, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // 回调全局监听器
                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            // Also fixed to false, whatever the params contained.
                            stateInterface.onVisitorChanged(false);
                        }

                        UserInfoManager.getInstance().clearAll();
                        new ViewModelProvider(LoginStoreOwner.INSTANCE).get(LoginEvent.class).getLoginState().postValue(0);

                        if (loginCallback != null) {
                            loginCallback.onSuccess(loginBean, extraData);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String reason) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), reason}, this, patchRedirect, false, 80, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                // No revokeToken here, since no LoginBean was saved on this failure.
                if (loginCallback != null) {
                    loginCallback.onError(code, reason);
                }
            }
        });
    }

    /**
     * 取消登录
     */
    public static void cancelLogin() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 191, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Only LoginHelper is told; listeners and the login state LiveData are not touched.
        LoginHelper.getInstance().cancelLogin();
    }


    /**
     * 退出登录
     */
    public static void logout() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 189, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The token is revoked and UserInfoManager cleared before listeners get onLogout; then 1
        // is posted to the same login state that successful logins set to 0.
        LoginHelper.getInstance().revokeToken();
        UserInfoManager.getInstance().clearAll();

        // Iterates the field directly; the copy-on-write iterator is a snapshot, just as in the
        // loops that go through getUserStateListeners.
        for (UserStateInterface stateInterface : userStateListeners) {
            stateInterface.onLogout();
        }

        new ViewModelProvider(LoginStoreOwner.INSTANCE).get(LoginEvent.class).getLoginState().postValue(1);
    }

    /**
     * 清除本地session
     */
    public static void clearSession() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 193, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Only LoginHelper.refreshToken is called, with no listener notification and no login
        // state post.
        LoginHelper.getInstance().refreshToken();
    }

    /**
     * 清除登录缓存
     */
    public static void clearLoginCache() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 194, new Class[0], Void.TYPE).isSupport) {
            return;
        }

        // Only LoginHelper.pauseLogin is called, with no listener notification and no login state
        // post.
        LoginHelper.getInstance().pauseLogin();
    }

    /**
     * 重置登录
     */
    public static void resetLoginState() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 190, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Only LoginHelper.resetLogin is called; listeners are not told and the login state keeps
        // its last value.
        LoginHelper.getInstance().resetLogin();
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfo() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 192, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Passing null makes fetchUserInfo skip the caller callback while still saving the profile
        // and notifying listeners.
        fetchUserInfo(null);
    }

    /**
     * 获取最新用户信息
     */
    public static void fetchUserInfo(final Callback<UserInfo> userInfoCallback) {
        if (PatchProxy.proxy(new Object[]{userInfoCallback}, null, patchRedirect, true, 185, new Class[]{Callback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Shared by refreshUserInfo, login and loginSilently. On success the profile is saved,
        // listeners hear onUserInfoUpdated and then the optional callback runs; on failure
        // listeners hear onLoginCancel even for a plain refresh, then the callback's onError.
        LoginHelper.getInstance().fetchUserInfoObservable()
                .subscribe(new APISubscriber<UserInfo>() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onError(int code, String msg, Throwable throwable) {
                        if (PatchProxy.proxy(new Object[]{new Integer(code), msg, throwable}, this, patchRedirect, false, 93, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            stateInterface.onLoginCancel();
                        }
                        if (userInfoCallback != null) {
                            userInfoCallback.onError(code, msg);
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 94, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        UserInfoUtils.saveUserInfo(userInfo);

                        for (UserStateInterface stateInterface : (List<UserStateInterface>) getUserStateListeners()) {
                            stateInterface.onUserInfoUpdated(userInfo);
                        }
                        if (userInfoCallback != null) {
                            userInfoCallback.onSuccess(userInfo);
                        }
                    }

                });
    }

    /**
     * 通知监听器用户信息已更新
     */
    public static void updateUserInfo(UserInfo userInfo) {
        if (PatchProxy.proxy(new Object[]{userInfo}, null, patchRedirect, true, 197, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
            return;
        }
        // Unlike fetchUserInfo, the object is not saved through UserInfoUtils and not checked for
        // null, so listeners receive exactly what the caller passed.
        for (UserStateInterface stateInterface : userStateListeners) {
            stateInterface.onUserInfoUpdated(userInfo);
        }
    }
}
