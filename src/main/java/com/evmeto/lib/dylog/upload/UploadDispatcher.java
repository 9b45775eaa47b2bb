/*
 * Process-wide singleton that owns the lazily built thread pool on which both upload tasks run.
 * Callers get it through getInstance and hand it work through execute2.
 */
package com.evmeto.lib.dylog.upload;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UploadDispatcher {

    public static PatchRedirect patchRedirect;

    public static UploadDispatcher instance;

    // 线程池
    public ExecutorService         executor;

    public static UploadDispatcher getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 380, new Class[0], UploadDispatcher.class);
        if (proxy.isSupport) {
            return (UploadDispatcher) proxy.result;
        }
        if (instance == null) {
            synchronized (UploadDispatcher.class) {
                if (instance == null) {
                    instance = new UploadDispatcher();
                }
            }
        }
        return instance;
    }


    private synchronized ExecutorService getExecutor() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 381, new Class[0], ExecutorService.class);
        if (proxy.isSupport) {
            return (ExecutorService) proxy.result;
        }
        if (executor == null) {
            // With one core thread and a bounded queue of 100, tasks run one at a time while the
            // rest wait in the queue. A second thread starts only when the queue is full, for
            // example on the 102nd pending task. Once 100 threads are busy and 100 tasks are
            // queued, the default policy makes execute throw RejectedExecutionException. Extra
            // threads that sit idle stop after 60 seconds.
            executor = new ThreadPoolExecutor(1, 100, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
        }
        return executor;
    }

    public void execute2(Runnable runnable) {
        if (PatchProxy.proxy(new Object[]{runnable}, this, patchRedirect, false, 382, new Class[]{Runnable.class}, Void.TYPE).isSupport) {
            return;
        }
        getExecutor().execute(runnable);
    }

}
