/*
 * Passes one event, given as category, action and label strings, straight to native code through a
 * static method. Nothing is checked or buffered on the Java side. If PatchProxy reports isSupport,
 * the native call is skipped.
 */
package com.dalroro.playenginesdk;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

public class EventDot {
    public static PatchRedirect patch$Redirect;

    public static void addEvent(String cat, String action, String label) {
        if (PatchProxy.proxy(new Object[]{cat, action, label}, null, patch$Redirect, true, 7776,
                new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        nativeAddEvent(cat, action, label);
    }

    public static native void nativeAddEvent(String cat, String action, String label);
}
