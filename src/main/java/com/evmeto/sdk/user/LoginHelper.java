/*
 * Coordinates the user's login, token and profile requests against the user API and keeps the
 * shared login state between them. Captcha and third-party logins run through one LoginProcessor
 * held in processor: requestCaptcha or loginThirdParty first releases any earlier one and installs
 * a new one, submitCaptcha and pauseLogin then act on it, and cancelLogin or resetLogin drops it.
 * Direct login, token refresh and profile fetches subscribe to UserApi observables and persist
 * results through UserInfoUtils, while tokens and refresh time are read back from UserInfoManager.
 * The refreshing flag lets only one refreshToken request run at a time. The Observable-returning
 * variants only build the request, leaving subscription and persistence to the caller.
 */
package com.evmeto.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor.CaptchaCallback;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.sdk.user.processor.ThirdPartyLoginProcessor;
import com.evmeto.sdk.user.processor.ThirdPartyLoginProcessor.ThirdParty;
import com.evmeto.sdk.user.utils.UserInfoUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * 登录Helper类,token管理、revoketoken、refreshtoken
 */

public class LoginHelper {

    /**
     * Passed to every PatchProxy.proxy call below; when the proxy result reports isSupport, the
     * method returns result.result (or just returns, for void methods) without running its own
     * body.
     */
    public static PatchRedirect patchRedirect;
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static LoginHelper instance;
    /**
     * The login flow in progress. requestCaptcha and loginThirdParty release and replace it,
     * cancelLogin drops it, and submitCaptcha and pauseLogin act on whatever it holds.
     */
    public LoginProcessor processor;

    /**
     * True while a refreshToken request is outstanding. Set before the request is sent, cleared by
     * that request's onCompleted or onError, or by resetLogin; while it is true, refreshToken only
     * shows a toast.
     */
    public boolean refreshing = false;

    /**
     * Lazily creates the shared instance when none exists, then returns it.
     */
    public static LoginHelper getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 158, new Class[0], LoginHelper.class);
        if (result.isSupport) {
            return (LoginHelper) result.result;
        }
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /**
     * Reads the code from the "phoneCaptcha" entry. It only acts when the current processor is a
     * CaptchaLoginProcessor, i.e. after requestCaptcha and before any cancel; otherwise the call
     * does nothing and loginCallback is never invoked.
     */
    public void submitCaptcha(Map<String, String> map, LoginProcessor.LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{map, loginCallback}, this, patchRedirect, false, 169, new Class[]{Map.class, LoginProcessor.LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String captcha = map.get("phoneCaptcha");
        if (this.processor != null && (this.processor instanceof CaptchaLoginProcessor)) {
            // The callback is attached before startVerify() so the outcome of this attempt reaches it.
            this.processor.setCallback(loginCallback);
            ((CaptchaLoginProcessor) this.processor).setPendingCode(captcha);
            this.processor.startVerify();
        }
    }

    /**
     * Starts a phone captcha flow from the "areaCode" and "phone" entries. The login callback is
     * passed as null here, because submitCaptcha attaches it later.
     */
    public void requestCaptcha(Context context, Map<String, String> map, CaptchaCallback captchaCallback) {
        if (PatchProxy.proxy(new Object[]{context, map, captchaCallback}, this, patchRedirect, false, 168, new Class[]{Context.class, Map.class, CaptchaCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String areaCode = map.get("areaCode");
        String phone = map.get("phone");
        // Any earlier processor is dismissed and released before the field is overwritten, so it
        // is not left running.
        cancelLogin();
        this.processor = new CaptchaLoginProcessor(context, areaCode, phone, null, captchaCallback);
        this.processor.login();
    }

    /**
     * Refreshes when either token is empty or the stored refresh time has passed. Example:
     * refreshTime "1000" with server time 1500 gives expired = true, so refreshToken runs.
     */
    public void refreshTokenIfExpired() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 167, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Server time is used rather than the device clock, and the stored refresh time string is
        // parsed to a long before comparing.
        boolean expired = DYNetTime.getServerTimeMillis() > DYNumberUtils.parseLong(UserInfoManager.getInstance().getRefreshTime());
        String accessToken = UserInfoManager.getInstance().getAccessToken();
        String refreshToken = UserInfoManager.getInstance().getRefreshToken();
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || expired) {
            refreshToken();
        }
    }

    /**
     * Requests the profile, saves it with UserInfoUtils, then reports it; a null callback is
     * allowed, in which case only the save happens.
     */
    public void fetchUserInfo(final Callback<UserInfo> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, patchRedirect, false, 165, new Class[]{Callback.class}, Void.TYPE).isSupport) {
            return;
        }
        ServiceGenerator.create(UserApi.class).getUserInfo(Constants.API_HOST).subscribe(new APISubscriber() {

            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String message, Throwable throwable) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), message, throwable}, this, patchRedirect, false, 120, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport || callback == null) {
                    return;
                }
                callback.onError(code, message);
            }

            public void handleUserInfo(UserInfo userInfo) {
                // A null UserInfo is neither saved nor reported, so the callback gets neither
                // onSuccess nor onError.
                if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 121, new Class[]{UserInfo.class}, Void.TYPE).isSupport || userInfo == null) {
                    return;
                }
                UserInfoUtils.saveUserInfo(userInfo);
                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
            }

            @Override
            public void onNext(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 122, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                // The getUserInfo observable is expected to emit UserInfo; anything else fails
                // this cast.
                handleUserInfo((UserInfo) obj);
            }
        });
    }

    /**
     * Posts the map unchanged as the login request. On success the LoginBean is stored before
     * onSuccess, so the callback can already read the new tokens from UserInfoManager.
     */
    public void login(Map<String, String> map, final LoginCallback loginCallback) {
        if (PatchProxy.proxy(new Object[]{map, loginCallback}, this, patchRedirect, false, 159, new Class[]{Map.class, LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        ServiceGenerator.create(UserApi.class).login(Constants.API_HOST, map).subscribe(new APISubscriber() {

            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String message, Throwable throwable) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), message, throwable}, this, patchRedirect, false, 223, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport || loginCallback == null) {
                    return;
                }
                loginCallback.onError(code, message);
            }

            public void handleLoginBean(LoginBean loginBean) {
                if (PatchProxy.proxy(new Object[]{loginBean}, this, patchRedirect, false, 224, new Class[]{LoginBean.class}, Void.TYPE).isSupport || loginBean == null) {
                    return;
                }
                UserInfoUtils.saveLoginBean(loginBean);
                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }
            }

            @Override
            public void onNext(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 225, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                handleLoginBean((LoginBean) obj);
            }

            // Overridden with an empty body, so the superclass onCompleted is not run for this
            // subscriber.
            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Chooses the endpoint by loginType: only a match with Constants.ALTERNATE_LOGIN_TYPE uses
     * alternateLogin, and any other value, including null, uses login. Nothing is saved here.
     */
    public Observable<LoginBean> requestLogin(Map<String, String> map, String loginType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map, loginType}, this, patchRedirect, false, 160, new Class[]{Map.class, String.class}, Observable.class);
        if (result.isSupport) {
            return (Observable) result.result;
        }
        return TextUtils.equals(loginType, Constants.ALTERNATE_LOGIN_TYPE) ? ServiceGenerator.create(UserApi.class).alternateLogin(Constants.API_HOST, map) : ServiceGenerator.create(UserApi.class).login(Constants.API_HOST, map);
    }

    /**
     * The parameters are built before clearUserInfo runs, since clearing first would lose the
     * refresh token being revoked. The subscriber ignores the outcome, and the clear is called
     * straight after subscribe rather than from a callback, so local user data is cleared whatever
     * the server answers.
     */
    public void revokeToken() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 164, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", UserInfoManager.getInstance().getRefreshToken());
        params.put("bizType", Constants.BIZ_TYPE);
        ServiceGenerator.create(UserApi.class).revokeToken(Constants.API_HOST, params).subscribe(new Subscriber() {

            public static PatchRedirect patchRedirect;

            @Override
            public void onNext(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 212, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                // Dispatches to the String overload below, which does nothing with the response.
                onNext((String) obj);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            public void onNext(String response) {
            }
        });
        UserInfoUtils.clearUserInfo();
    }

    /**
     * Only builds the revoke request; unlike revokeToken it does not clear local user data.
     */
    public Observable<String> requestRevoke(Map<String, String> map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, this, patchRedirect, false, 163, new Class[]{Map.class}, Observable.class);
        return result.isSupport ? (Observable) result.result : ServiceGenerator.create(UserApi.class).revokeToken(Constants.API_HOST, map);
    }

    /**
     * Dismisses the processor's dialog, releases the processor and drops it, so later submitCaptcha
     * and pauseLogin calls do nothing.
     */
    public void cancelLogin() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 171, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (this.processor != null) {
            this.processor.dismissDialog();
            this.processor.release();
            this.processor = null;
        }
    }

    /**
     * Drops the login in progress, as cancelLogin does, and lets a new token refresh start.
     */
    public void resetLogin() {
        cancelLogin();
        this.refreshing = false;
    }

    /**
     * Calls onStart2 on the current processor, if any; with no processor it does nothing.
     */
    public void pauseLogin() {
        if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 172, new Class[0], Void.TYPE).isSupport && this.processor != null) {
            this.processor.onStart2();
        }
    }

    /**
     * Exchanges the stored refresh token for a new LoginBean. With an empty refresh token there is
     * nothing to exchange, so user info is cleared and no request is made; refreshing stays false
     * in that case.
     */
    public void refreshToken() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 166, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (this.refreshing) {
            ToastUtils.show("正在刷新Token,错误码：-10002");
            return;
        }
        String refreshToken = UserInfoManager.getInstance().getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            UserInfoUtils.clearUserInfo();
            return;
        }
        // Set before subscribing, so a second call made while the request is in flight hits the
        // guard above.
        this.refreshing = true;
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        params.put("bizType", Constants.BIZ_TYPE);
        ServiceGenerator.create(UserApi.class).refreshToken(Constants.API_HOST, params).subscribe(new APISubscriber() {

            public static PatchRedirect patchRedirect;

            public void handleLoginBean(LoginBean loginBean) {
                if (PatchProxy.proxy(new Object[]{loginBean}, this, patchRedirect, false, 249, new Class[]{LoginBean.class}, Void.TYPE).isSupport) {
                    return;
                }
                // Unlike login, a null LoginBean is not filtered out here and goes straight to
                // saveLoginBean.
                UserInfoUtils.saveLoginBean(loginBean);
            }

            @Override
            public void onCompleted() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 250, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                // The flag is cleared after the superclass completion handling, which lets the
                // next refresh start.
                super.onCompleted();
                LoginHelper.this.refreshing = false;
            }

            @Override
            public void onNext(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 251, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                handleLoginBean((LoginBean) obj);
            }

            @Override
            public void onError(int code, String message, Throwable throwable) {
                // a failed refresh must not block later attempts
                LoginHelper.this.refreshing = false;
            }
        });
    }

    /**
     * Only builds the refresh request from caller-supplied parameters; the refreshing flag is not
     * checked or set and nothing is saved.
     */
    public Observable<LoginBean> refreshTokenObservable(Map<String, String> map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, this, patchRedirect, false, 162, new Class[]{Map.class}, Observable.class);
        return result.isSupport ? (Observable) result.result : ServiceGenerator.create(UserApi.class).refreshToken(Constants.API_HOST, map);
    }

    /**
     * Maps "unionType" to a platform: "0" keeps the default set below, "1" and "2" pick the other
     * two ThirdParty constants, and any other value returns silently. A missing or empty value
     * reports error -10000 through loginCallback, which must therefore be non-null.
     */
    public void loginThirdParty(Context context, Map<String, String> map, LoginProcessor.LoginCallback loginCallback) {
        // Default platform, kept when unionType is "0".
        ThirdParty thirdParty = ThirdParty.WEIXIN;
        if (PatchProxy.proxy(new Object[]{context, map, loginCallback}, this, patchRedirect, false, 170, new Class[]{Context.class, Map.class, LoginProcessor.LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String unionType = map.get("unionType");
        if (TextUtils.isEmpty(unionType)) {
            loginCallback.onError(-10000, "unionType参数缺失");
            return;
        }
        switch (unionType) {
            case "0":
                break;
            case "1":
                thirdParty = ThirdParty.QQ;
                break;
            case "2":
                thirdParty = ThirdParty.WEIBO;
                break;
            default:
                thirdParty = null;
                break;
        }
        // Returning here, before cancelLogin, leaves an unrecognised unionType without effect on
        // the current processor.
        if (thirdParty == null) {
            return;
        }
        cancelLogin();
        switch (thirdParty) {
            case WEIBO:
                this.processor = new ThirdPartyLoginProcessor(context, loginCallback, ThirdParty.WEIBO);
                break;
            case QQ:
                this.processor = new ThirdPartyLoginProcessor(context, loginCallback, ThirdParty.QQ);
                break;
            case WEIXIN:
                this.processor = new ThirdPartyLoginProcessor(context, loginCallback, ThirdParty.WEIXIN);
                break;
        }
        // The second switch covers every ThirdParty the first can yield, so processor is non-null
        // here. Any earlier processor was released by cancelLogin above.
        this.processor.login();
    }

    /**
     * Only builds the profile request; unlike fetchUserInfo it does not save the result.
     */
    public Observable<UserInfo> fetchUserInfoObservable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 161, new Class[0], Observable.class);
        return result.isSupport ? (Observable) result.result : ServiceGenerator.create(UserApi.class).getUserInfo(Constants.API_HOST);
    }
}
