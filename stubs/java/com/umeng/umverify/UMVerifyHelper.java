/*
 * Each environment check, page preload and token request fails at once on the caller's thread;
 * getInstance's latest listener hears the check, setAuthListener's listener hears the token
 * request, and the other methods do nothing.
 */
package com.umeng.umverify;

import android.content.Context;
import android.util.Log;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * Stand-in for UMeng one-tap verify (UMVerifyHelper), an outside service that isn't rebuilt: the
 * carrier can't be asked, so the environment check fails and a login is cancelled (code 700000)
 * without a login page.
 */
public class UMVerifyHelper {

    private static final String TAG = "UMVerifyHelper";

    private static UMVerifyHelper instance;

    private UMTokenResultListener checkListener;
    private UMTokenResultListener authListener;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.checkListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.authListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void checkEnvAvailable(int type) {
        Log.d(TAG, "checkEnvAvailable: not available");
        if (checkListener != null) {
            checkListener.onTokenFailed("{\"code\":\"600002\",\"msg\":\"one-tap login is not available\"}");
        }
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
        if (listener != null) {
            listener.onTokenFailed("", "{\"code\":\"600002\",\"msg\":\"one-tap login is not available\"}");
        }
    }

    public void getLoginToken(Context context, int timeout) {
        Log.d(TAG, "getLoginToken: not available, cancelled");
        if (authListener != null) {
            authListener.onTokenFailed("{\"code\":\"700000\",\"msg\":\"one-tap login is not available\"}");
        }
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
