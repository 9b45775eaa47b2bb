package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for UMeng social's share request (ShareAction), an outside service that isn't rebuilt:
 * nothing can be sent to a platform, so share ends in the callback's onError.
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.d(TAG, "share to " + platform + " (" + (web != null ? web.getUrl() : text) + "): not available");
        if (callback != null) {
            callback.onStart(platform);
            callback.onError(platform, new IllegalStateException("UMeng share is not available"));
        }
    }
}
