package com.evmeto.lib.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels on this screen.
 */
public class DYDensityUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Converts pixels on this screen to density-independent pixels. */
    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
