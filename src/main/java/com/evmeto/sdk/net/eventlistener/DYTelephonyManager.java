/*
 * Reads the device's active connection through ConnectivityManager and maps it to one number; the
 * class keeps no state, and each call asks the system afresh.
 */
package com.evmeto.sdk.net.eventlistener;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public class DYTelephonyManager {

    /**
     * 0 none, 1 Wi-Fi (or ethernet), 2 2G, 3 3G, 4 4G, 5 5G; a mobile network of another kind
     * counts as 4G.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the method
        // returns 0 instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than TYPE_MOBILE returns 1, and its subtype is never read.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Subtypes not listed below, such as NETWORK_TYPE_LTE or NETWORK_TYPE_UNKNOWN, fall to the
        // default branch and give 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            // NETWORK_TYPE_NR is the only subtype that yields 5.
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 4;
        }
    }
}
