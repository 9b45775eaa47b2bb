/*
 * Pairs one AndroidPatch with one FlutterPatch, both set in the constructor. The getters return
 * them unchecked, and either may be null.
 */
package com.evmeto.lib.huskar.core;

import com.evmeto.lib.huskar.base.PatchRedirect;

public class AllPatch {
    public static PatchRedirect patch$Redirect;
    public AndroidPatch androidPatch;
    public FlutterPatch flutterPatch;

    public AllPatch(AndroidPatch androidPatch, FlutterPatch flutterPatch) {
        this.androidPatch = androidPatch;
        this.flutterPatch = flutterPatch;
    }

    public AndroidPatch getAndroidPatch() {
        return this.androidPatch;
    }

    public FlutterPatch getFlutterPatch() {
        return this.flutterPatch;
    }
}
