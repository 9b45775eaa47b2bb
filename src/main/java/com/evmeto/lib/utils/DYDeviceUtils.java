package com.evmeto.lib.utils;

import android.os.Build;
import android.util.DisplayMetrics;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Facts about the device.
 */
public class DYDeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The Android API level. */
    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The screen size in pixels as "width*height".
     */
    public static String getScreenResolution() {
        DisplayMetrics metrics = DYEnvConfig.application.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
