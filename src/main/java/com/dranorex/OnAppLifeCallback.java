package com.dranorex;

/**
 * Told when the whole app comes to the foreground or goes to the background (not each activity).
 */
public interface OnAppLifeCallback {
    void onAppForeground();

    void onAppBackground();
}
