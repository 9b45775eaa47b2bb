package com.evmeto.lib.base;

import android.app.Application;

/**
 * The process-wide environment that DYBaseApplication fills in attachBaseContext: one application
 * context and one debug flag for every module.
 */
public class DYEnvConfig {

    public static Application application;

    public static boolean isDebug;

    public static String channelName;

    /** Build time in epoch milliseconds, as a decimal string. */
    public static String buildTime = "0";
}
