package com.orhanobut.logger;

import android.util.Log;

/**
 * Stand-in for the app's MasterLog logger, which can't be had: each call goes to android.util.Log
 * (debug, verbose, warn, info and error levels), with the tag "MasterLog" where the caller gives
 * none.
 */
public class MasterLog {

    private static final String TAG = "MasterLog";

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void m(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void g(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void c(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void f(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void l(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
