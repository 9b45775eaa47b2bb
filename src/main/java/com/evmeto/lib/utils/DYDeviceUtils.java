package com.evmeto.lib.utils;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DYDeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
