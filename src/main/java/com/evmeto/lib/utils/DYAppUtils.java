package com.evmeto.lib.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evmeto.lib.base.DYEnvConfig;

import java.util.List;

/**
 * The running app's package name and version, read from DYEnvConfig.application.
 */
public class DYAppUtils {

    public static String getPackageName() {
        return DYEnvConfig.application.getPackageName();
    }

    /**
     * The manifest's versionName, or "" when the package has none.
     */
    public static String getVersionName() {
        try {
            String name = DYEnvConfig.application.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's label.
     */
    public static String getAppName() {
        return DYEnvConfig.application.getApplicationInfo().loadLabel(DYEnvConfig.application.getPackageManager()).toString();
    }

    /**
     * The manifest's versionCode, or 0 when it can't be read.
     */
    public static int getVersionCode() {
        try {
            return DYEnvConfig.application.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The name of the process with the given pid, or the application's own process name when it
     * isn't among the running ones.
     */
    public static String getProcessName(Application application, int pid) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return application.getApplicationInfo().processName;
    }

    /**
     * The version code of the installed package packageName, or -999 when it isn't installed.
     */
    public static int getAppVersionCode(String packageName) {
        try {
            return DYEnvConfig.application.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -999;
        }
    }
}
