package com.evmeto.lib.huskar.core;

import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;

import java.util.List;

public class Huskar {
    public static final String KEY_SP_DEBUG = "DebugSp";
    public static final String HUSKAR_SWITCH = "huskar_switch";
    public static PatchRedirect patch$Redirect;

    public static List<AndroidPatch> getPatchCache() {
        return PatchCache.patches;
    }

    /**
     * The switch is read from the DebugSp preferences and defaults to false. Loading starts only
     * when DYEnvConfig.isDebug is false or the switch is on. Otherwise nothing runs and the callback is
     * never handed on.
     */
    public static void init(Context context, PatchLoadCallback patchLoadCallback) {
        boolean huskarSwitchOn = context.getSharedPreferences(KEY_SP_DEBUG, Context.MODE_PRIVATE).getBoolean(HUSKAR_SWITCH, false);
        if (!DYEnvConfig.isDebug || huskarSwitchOn) {
            new PatchExecutor(context, new PatchManipulateImp(), patchLoadCallback).start();
        }
    }
}
