package com.evmeto.sdk.download.listener;

import com.evmeto.sdk.download.DYDownloadTask;

/**
 * What a download reports, on its download thread; override the calls wanted.
 */
public class SimpleDYDownloadListener {

    /**
     * @param progress   percent done, 0 to 100
     * @param sofarBytes bytes of the file held so far
     */
    public void progress(DYDownloadTask task, float progress, long sofarBytes) {
    }

    /**
     * @param averageSpeed bytes per second over this run
     */
    public void completed(DYDownloadTask task, long averageSpeed) {
    }

    public void error(DYDownloadTask task, Exception e) {
    }
}
