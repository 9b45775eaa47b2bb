package com.geetest.sdk;

import android.content.Context;

/**
 * Stand-in for GeeTest's captcha SDK (GT3GeetestUtils), an outside service that isn't rebuilt: no
 * captcha can be shown, so a started check ends in the listener's onFailed.
 */
public class GT3GeetestUtils {

    private GT3ConfigBean config;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    /**
     * Starts the custom flow: the listener's onButtonClick asks for the captcha with getGeetest.
     */
    public void startCustomFlow() {
        if (config != null && config.getListener() != null) {
            config.getListener().onButtonClick();
        }
    }

    public void getGeetest() {
        if (config != null && config.getListener() != null) {
            config.getListener().onFailed(new GT3ErrorBean("-1", "GeeTest captcha is not available"));
        }
    }

    public void dismissGeetestDialog() {
    }
}
