package com.evmeto.tribe.lib.util;

import android.app.Activity;

/**
 * Questions about the app's activities.
 */
public class TribeActivityManager {

    private static final TribeActivityManager instance = new TribeActivityManager();

    public static TribeActivityManager getInstance() {
        return instance;
    }

    /**
     * Whether the activity can still show something: neither finishing nor destroyed.
     */
    public boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
