package com.evmeto.lib.utils.workmanager;

import android.content.Context;

import com.orhanobut.logger.MasterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app's background tasks on a shared pool of worker threads.
 */
public class DYWorkManager {

    private static DYWorkManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static synchronized DYWorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new DYWorkManager();
        }
        return instance;
    }

    public void submit(NamedRunnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs the task first after initialDelayMs, then every periodMs (milliseconds) until the process
     * ends. A run that throws is logged and does not stop the later runs.
     */
    public void schedulePeriodic(final NamedRunnable runnable, long initialDelayMs, long periodMs) {
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    MasterLog.i(e);
                }
            }
        }, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
