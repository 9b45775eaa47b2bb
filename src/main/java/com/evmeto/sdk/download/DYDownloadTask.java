package com.evmeto.sdk.download;

import java.io.File;

import okhttp3.Call;

/**
 * One file to download: its URL and where it goes. Until the download completes the bytes are
 * kept in "<fileName>.tmp" beside the target, from which a later download of the same task
 * resumes.
 */
public class DYDownloadTask {

    final String url;
    final File target;
    final File tempFile;
    volatile Call call;
    volatile boolean canceled;

    private DYDownloadTask(String url, File target) {
        this.url = url;
        this.target = target;
        this.tempFile = new File(target.getPath() + ".tmp");
    }

    /**
     * The downloaded file, or null while it is not complete.
     */
    public File getFile() {
        return target.isFile() ? target : null;
    }

    public static class Builder {

        private final String url;
        private final String parentPath;
        private final String fileName;

        public Builder(String url, String parentPath, String fileName) {
            this.url = url;
            this.parentPath = parentPath;
            this.fileName = fileName;
        }

        public DYDownloadTask build() {
            return new DYDownloadTask(url, new File(parentPath, fileName));
        }
    }
}
