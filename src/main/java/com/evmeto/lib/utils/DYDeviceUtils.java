package com.evmeto.lib.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Facts about the device.
 */
public class DYDeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The phone's IMEI, or "" when there is none or the app may not read it.
     */
    public static String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) DYEnvConfig.application.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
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

    /** The Android release, e.g. "11". */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
