/*
 * Runs submitted Runnables on one shared static executor; execute hands the task over unless the
 * PatchProxy call reports isSupport, in which case it returns without queuing anything.
 */
package com.evmeto.tribe.lib.mp4.load;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class RequestService {
    public static PatchRedirect patchRedirect;
    /**
     * The queue's capacity is Integer.MAX_VALUE, so the pool never grows past its one core thread.
     * Tasks therefore run one at a time, in submission order, on a non-daemon thread.
     */
    public static ExecutorService executor =
            new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
                    Util.threadFactory("OkHttp Dispatcher", false));

    public static void execute(Runnable runnable) {
        if (PatchProxy.proxy(new Object[]{runnable}, null, patchRedirect, true, 875, new Class[]{Runnable.class}, Void.TYPE).isSupport) {
            return;
        }
        executor.execute(runnable);
    }
}
