/*
 * Finds the Activity behind a context by unwrapping ContextWrapper base contexts one level at a
 * time.
 */
package com.evmeto.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Activity helpers.
 */
public class DYActivityUtils {

    /**
     * The activity context is, or wraps; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would loop forever, so the search ends with null.
            if (base == context) {
                return null;
            }
            context = base;
        }
        // A null base context also ends the loop here.
        return null;
    }
}
