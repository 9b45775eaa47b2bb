package com.dranorex;

/**
 * Told when the app comes back to the foreground or goes to the background.
 */
public interface OnAppLifeCallback {

    void onAppForeground();

    void onAppBackground();
}
