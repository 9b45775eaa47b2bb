package com.umeng.socialize;

/**
 * Stand-in for UMeng social's settings (UMShareConfig), part of an outside SDK that isn't rebuilt.
 * It only holds what it is given.
 */
public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }
}
