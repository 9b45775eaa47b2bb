package com.umeng.umverify.listener;

/**
 * Stand-in for UMeng one-tap verify's login-page preload listener (UMPreLoginResultListener), part
 * of an outside SDK that isn't rebuilt.
 */
public interface UMPreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
