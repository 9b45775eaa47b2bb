package com.evmeto.tribe.lib.mp4.manager;

/**
 * A source of start, pause and destroy events for LifecycleListeners.
 */
public interface Lifecycle {

    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);
}
