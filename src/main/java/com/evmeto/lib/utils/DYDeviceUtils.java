package com.evmeto.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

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

    /**
     * This window's brightness from 0 to 1; while the window follows the system setting, the
     * system brightness (0..255) scaled to 0..1.
     */
    public static float getScreenBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        if (value >= 0) {
            return value;
        }
        int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        return system / 255f;
    }

    /**
     * Sets this window's brightness, 0 to 1; the system setting is left alone.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(0f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(params);
    }
}
