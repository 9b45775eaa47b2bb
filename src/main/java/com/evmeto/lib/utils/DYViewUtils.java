package com.evmeto.lib.utils;

import android.os.SystemClock;

/**
 * View helpers.
 */
public class DYViewUtils {

    /** Clicks closer together than this count as one. */
    private static final long FAST_CLICK_INTERVAL_MS = 500;

    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the last call that returned false, so a double tap
     * acts once.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
