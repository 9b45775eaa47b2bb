package com.dalroro.tribe;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, as the display metrics of the context give it.
 */
public class WindowUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
