package com.evmeto.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * The device's network state.
 */
public class DYNetUtils {

    /**
     * The active network's type: "wifi", "mobile", "ethernet" or "other", or "none" when the
     * device is not connected.
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) DYEnvConfig.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    public static boolean isConnected() {
        return !"none".equals(getNetworkType());
    }

    public static boolean isWifi() {
        return "wifi".equals(getNetworkType());
    }
}
