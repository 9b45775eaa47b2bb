package com.geetest.sdk;

/**
 * Stand-in for GeeTest's captcha listener (GT3Listener), part of an outside SDK that isn't
 * rebuilt; only the callbacks the app uses.
 */
public abstract class GT3Listener {

    /** The custom flow started: the app asks for the captcha with getGeetest. */
    public abstract void onButtonClick();

    /** The captcha was passed: a JSON object with geetest_challenge, geetest_validate and geetest_seccode. */
    public void onDialogResult(String result) {
    }

    public abstract void onFailed(GT3ErrorBean errorBean);

    /** The user closed the captcha. */
    public abstract void onClosed(int num);
}
