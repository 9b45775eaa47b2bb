package com.evmeto.lib.utils.workmanager;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background tasks on a shared pool of worker threads.
 */
public class DYWorkManager {

    private static DYWorkManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized DYWorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new DYWorkManager();
        }
        return instance;
    }

    public void submit(NamedRunnable runnable) {
        executor.execute(runnable);
    }
}
