/*
 * A lifecycle that is always started: each listener gets onStart as soon as it is added and is not
 * stored, so no pause or destroy ever follows and removal has nothing to undo.
 */
package com.evmeto.tribe.lib.mp4.manager;

import androidx.annotation.NonNull;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

public class ApplicationLifecycle implements Lifecycle {
    public static PatchRedirect patchRedirect;

    @Override
    public void removeListener(@NonNull LifecycleListener listener) {
    }

    @Override
    public void addListener(@NonNull LifecycleListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patchRedirect, false, 800, new Class[]{LifecycleListener.class}, Void.TYPE).isSupport) {
            return;
        }
        listener.onStart();
    }
}
