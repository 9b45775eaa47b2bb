package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Tencent Bugly's crash reporting, an outside service that isn't rebuilt: reports
 * are only logged.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void postException(int category, String name, String message, Map<String, String> extra, Object stack) {
        Log.w(TAG, category + " " + name + ": " + message + " " + extra);
    }

    /**
     * Bugly's form for exceptions from another language layer: category, type, message, stack
     * text and extra info.
     */
    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        Log.w(TAG, category + " " + errorType + ": " + errorMsg + "\n" + stack + " " + extraInfo);
    }
}
