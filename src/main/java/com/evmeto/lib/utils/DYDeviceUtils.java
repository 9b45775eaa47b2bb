package com.evmeto.lib.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Facts about the device.
 */
public class DYDeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The Android API level, for example 29.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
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
}
