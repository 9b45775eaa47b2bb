package com.dranorex.appinit.utils;

/**
 * Start-up timing: when the process began starting, set in the application's attachBaseContext.
 */
public class LauncherLog {

    public static long startTime;
}
