/*
 * Tracks a started, paused or destroyed state and passes each change on to the registered
 * LifecycleListeners. Listeners are held weakly, and one added late is told the current state at
 * once. Each dispatch iterates a null-free copy of the set, so callbacks may add or remove
 * listeners while it runs.
 */
package com.evmeto.tribe.lib.mp4.manager;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityFragmentLifecycle implements Lifecycle {
    public static PatchRedirect patchRedirect;
    /**
     * Weak keys let a listener that is no longer referenced elsewhere drop out without
     * removeListener. Because this is a set, adding the same listener twice keeps one entry, but
     * the listener is still called back again.
     */
    public final Set<LifecycleListener> lifecycleListeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    /**
     * Once set, isDestroyed is never cleared, and addListener checks it before isStarted.
     */
    public boolean isDestroyed;
    public boolean isStarted;

    /**
     * Copies into a new list and skips null elements; an empty collection gives an empty list.
     */
    public static <T> List<T> copyNonNull(Collection<T> collection) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{collection}, null, patchRedirect, true, 918, new Class[]{Collection.class}, List.class);
        if (proxyResult.isSupport) {
            return (List) proxyResult.result;
        }
        List<T> result = new ArrayList(collection.size());
        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            T item = (T) iterator.next();
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patchRedirect, false, 913, new Class[]{LifecycleListener.class}, Void.TYPE).isSupport) {
            return;
        }
        this.lifecycleListeners.add(listener);
        // Replays the current state. For example, after onStart and then onDestroy both flags are
        // true, and a new listener gets only onDestroy. Before any event has fired, it gets
        // onPause.
        if (this.isDestroyed) {
            listener.onDestroy();
        } else if (this.isStarted) {
            listener.onStart();
        } else {
            listener.onPause();
        }

    }

    @Override
    public void removeListener(LifecycleListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patchRedirect, false, 914, new Class[]{LifecycleListener.class}, Void.TYPE).isSupport) {
            return;
        }
        this.lifecycleListeners.remove(listener);
    }

    public void onStart() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 916, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The flag is set before dispatch, so a listener added from inside a callback already sees
        // the new state through addListener. The snapshot does not include it, so it is notified
        // only once.
        this.isStarted = true;
        Iterator iterator = copyNonNull(this.lifecycleListeners).iterator();

        while (iterator.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) iterator.next();
            lifecycleListener.onStart();
        }

    }

    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 915, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        this.isStarted = false;
        Iterator iterator = copyNonNull(this.lifecycleListeners).iterator();

        while (iterator.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) iterator.next();
            lifecycleListener.onPause();
        }

    }

    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 917, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        this.isDestroyed = true;
        Iterator iterator = copyNonNull(this.lifecycleListeners).iterator();

        while (iterator.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) iterator.next();
            lifecycleListener.onDestroy();
        }
    }
}
