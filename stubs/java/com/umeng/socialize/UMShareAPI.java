package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for UMeng social's entry point (UMShareAPI), an outside service that isn't rebuilt.
 * Whether a platform's app is installed is asked of the package manager; signing in through a
 * platform can't be done, so getPlatformInfo ends in the listener's onError.
 */
public class UMShareAPI {

    private static final String TAG = "UMShareAPI";

    /** The action code of getPlatformInfo. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;
    private UMShareConfig config;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String packageName;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                packageName = "com.tencent.mm";
                break;
            case QQ:
            case QZONE:
                packageName = "com.tencent.mobileqq";
                break;
            case SINA:
                packageName = "com.sina.weibo";
                break;
            default:
                return false;
        }
        Context c = activity != null ? activity : context;
        try {
            c.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Log.d(TAG, "getPlatformInfo " + platform + ": not available");
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("UMeng social login is not available"));
    }
}
