package com.geetest.sdk;

import org.json.JSONObject;

/**
 * Stand-in for GeeTest's captcha settings (GT3ConfigBean), part of an outside SDK that isn't
 * rebuilt. It only holds what it is given.
 */
public class GT3ConfigBean {

    private int pattern;
    private GT3Listener listener;
    private JSONObject api1Json;

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public void setListener(GT3Listener listener) {
        this.listener = listener;
    }

    public GT3Listener getListener() {
        return listener;
    }

    /**
     * The first-stage answer (gt, challenge, success) the app's server handed over.
     */
    public void setApi1Json(JSONObject api1Json) {
        this.api1Json = api1Json;
    }
}
