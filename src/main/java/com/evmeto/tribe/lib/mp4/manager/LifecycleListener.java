/*
 * Callbacks a Lifecycle uses to report started, paused and destroyed states.
 */
package com.evmeto.tribe.lib.mp4.manager;

import com.evmeto.lib.huskar.base.PatchRedirect;

public interface LifecycleListener {
    public static PatchRedirect patchRedirect = null;

    void onStart();

    void onPause();

    void onDestroy();
}
