/*
 * Thin wrappers over android.util.Log, so every router message carries the same tag.
 */
package com.evmeto.lib.dyrouter.api.utils;

import android.util.Log;

/**
 * 路由日志
 */
public final class RouterLogger {

    public static final String TAG = "DYRouter";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
