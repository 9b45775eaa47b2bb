package com.evmeto.tribe.lib.util;

import android.content.res.Resources;
import android.provider.Settings;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Facts about the system navigation bar.
 */
public class DYNavigationBarUtils {

    /** The navigation bar is not shown. */
    public static final int NAVIGATION_BAR_HIDDEN = 1;

    /** The navigation bar is shown. */
    public static final int NAVIGATION_BAR_SHOWN = 2;

    /**
     * NAVIGATION_BAR_SHOWN when the system shows a navigation bar (config_showNavigationBar),
     * otherwise NAVIGATION_BAR_HIDDEN.
     */
    public static int getNavigationBarState() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id) ? NAVIGATION_BAR_SHOWN : NAVIGATION_BAR_HIDDEN;
    }

    /**
     * The system navigation mode (Settings.Secure "navigation_mode"): 0 three buttons, 1 two
     * buttons, 2 gestures; 0 when the setting is missing.
     */
    public static int getNavigationMode() {
        try {
            return Settings.Secure.getInt(DYEnvConfig.application.getContentResolver(), "navigation_mode", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
