/*
 * Downloads the data behind a Request's URL, stores it in a disk cache, and reports either the
 * cached file or the error to a DownloadCallback. run hands the URL to DownloadUtil, whose
 * listener writes the response stream into the DiskCache from the DiskCacheProvider under
 * Key.keyFor(url), then reads that entry back as a File for the callback. DownloadUtil fetches
 * synchronously, so the fetch, the cache write and the callback all happen on the thread that
 * calls run.
 */
package com.evmeto.tribe.lib.mp4.load.download;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.tribe.lib.mp4.cache.DiskCache;
import com.evmeto.tribe.lib.mp4.load.DataWriter;
import com.evmeto.tribe.lib.mp4.load.Key;
import com.evmeto.tribe.lib.mp4.load.Request;

import java.io.File;
import java.io.InputStream;

public class DownLoadJob implements Runnable {
    public static PatchRedirect patchRedirect;
    public final DiskCacheProvider cacheProvider;
    public final Request request;
    public final DownLoadJob.DownloadCallback callback;

    public DownLoadJob(Request request, DiskCacheProvider cacheProvider, DownloadCallback callback) {
        this.request = request;
        this.cacheProvider = cacheProvider;
        this.callback = callback;
    }

    /**
     * Static accessors that the anonymous listener in run uses to reach this job's fields.
     */
    public static DiskCacheProvider getCacheProvider(DownLoadJob job) {
        return job.cacheProvider;
    }

    public static Request getRequest(DownLoadJob job) {
        return job.request;
    }

    public static DownLoadJob.DownloadCallback getCallback(DownLoadJob job) {
        return job.callback;
    }

    public void run() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 929, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // A null request fails at once with an IllegalStateException. If there is also no
        // callback, the job ends without doing anything.
        if (this.request == null) {
            if (this.callback != null) {
                this.callback.onFailure(new IllegalStateException("request is null"));
            }
        } else {
            DownloadUtil.getInstance().download(this.request.getDataSource().getUrl(), new DownloadUtil.OnDownloadListener() {
                public static PatchRedirect patchRedirect;

                public void onSuccess(InputStream in) {
                    if (PatchProxy.proxy(new Object[]{in}, this, patchRedirect, false, 876, new Class[]{InputStream.class},
                            Void.TYPE).isSupport) {
                        return;
                    }
                    DiskCache diskCache = DownLoadJob.getCacheProvider(DownLoadJob.this).getDiskCache();
                    // The stream can only be read until this method returns, because DownloadUtil
                    // closes the response afterwards, so the cache write must consume it here.
                    DataWriter writer = new DataWriter(in);
                    diskCache.put(Key.keyFor(DownLoadJob.getRequest(DownLoadJob.this).getDataSource().getUrl()), writer);
                    if (DownLoadJob.getCallback(DownLoadJob.this) != null) {
                        // The entry is looked up again under the same key, so the callback gets
                        // whatever file the cache now holds for that URL. An exception thrown by
                        // put, get or the callback's onSuccess is caught in DownloadUtil and
                        // passed to onFailure, so a throwing callback is then also told of
                        // failure.
                        DownLoadJob.getCallback(DownLoadJob.this).onSuccess(diskCache.get(Key.keyFor(DownLoadJob.getRequest(DownLoadJob.this)
                                .getDataSource().getUrl())));
                    }
                }

                public void onFailure(Exception e) {
                    if (PatchProxy.proxy(new Object[]{e}, this, patchRedirect, false, 877, new Class[]{Exception.class},
                            Void.TYPE).isSupport) {
                        return;
                    }
                    if (DownLoadJob.getCallback(DownLoadJob.this) != null) {
                        DownLoadJob.getCallback(DownLoadJob.this).onFailure(e);
                    }
                }
            });
        }
    }

    public interface DownloadCallback {
        public static PatchRedirect patchRedirect = null;

        void onSuccess(File file);

        void onFailure(Exception exception);
    }

    public interface DiskCacheProvider {
        public static PatchRedirect patchRedirect = null;

        DiskCache getDiskCache();
    }
}
