package com.evmeto.sdk.dot2;

/**
 * Told by AbsLifecycle when the app starts, comes back to the foreground or goes to the background.
 */
public interface AppStatusObserver {

    void onAppStart();

    void onForeground();

    void onBackground();
}
