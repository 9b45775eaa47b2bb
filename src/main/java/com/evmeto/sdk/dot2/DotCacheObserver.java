/*
 * Ties app lifecycle events to DYPointManager: app start schedules a repeating flush, foreground
 * restores cached dots and background saves them.
 */
package com.evmeto.sdk.dot2;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;

public class DotCacheObserver implements AppStatusObserver {
    @Override
    public void onAppStart() {
        // Interval in milliseconds passed to schedulePeriodic: 120 s normally and 5 s in debug
        // builds, so queued dots leave much sooner while debugging.
        long delay = 120_000;
        if (DYEnvConfig.isDebug) {
            delay = 5_000;
        }
        DYWorkManager.getInstance(DYEnvConfig.application).schedulePeriodic(new NamedRunnable("DotCacheObserver") {
            @Override
            public void execute() {
                DYPointManager.getInstance().flush();
            }
        }, 15_000, delay);
    }

    @Override
    public void onForeground() {
        DYPointManager.getInstance().restoreCache();
    }

    @Override
    public void onBackground() {
        DYPointManager.getInstance().saveCache();
    }
}
