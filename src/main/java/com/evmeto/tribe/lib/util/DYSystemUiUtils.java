package com.evmeto.tribe.lib.util;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen system UI for a TV screen: the status and navigation bars stay hidden until the
 * user swipes them in.
 */
public class DYSystemUiUtils {

    public static void setupSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
