package com.umeng.umverify.listener;

/**
 * Stand-in for UMeng one-tap verify's token listener (UMTokenResultListener), part of an outside
 * SDK that isn't rebuilt. Results are UMTokenRet JSON.
 */
public interface UMTokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
