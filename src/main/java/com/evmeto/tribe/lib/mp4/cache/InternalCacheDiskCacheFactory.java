package com.evmeto.tribe.lib.mp4.cache;

import android.content.Context;

import java.io.File;

/**
 * Builds a disk cache in the app's internal cache directory, one file per key under
 * cache/tribe_gif_cache. A file is written beside its entry first and renamed into place only
 * when the writer succeeds, so get never returns a half-written file.
 */
public class InternalCacheDiskCacheFactory implements DiskCache.Factory {

    public static final String DEFAULT_DISK_CACHE_DIR = "tribe_gif_cache";

    public final Context context;

    public InternalCacheDiskCacheFactory(Context context) {
        this.context = context;
    }

    /**
     * Null when there is no cache directory, in which case the engine uses a DiskCacheAdapter.
     */
    @Override
    public DiskCache build() {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File dir = new File(cacheDir, DEFAULT_DISK_CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new FileDiskCache(dir);
    }

    public static class FileDiskCache implements DiskCache {
        public final File directory;

        public FileDiskCache(File directory) {
            this.directory = directory;
        }

        @Override
        public synchronized File get(String key) {
            File file = new File(directory, key);
            return file.isFile() ? file : null;
        }

        @Override
        public synchronized void put(String key, Writer writer) {
            File tmp = new File(directory, key + ".tmp");
            if (writer.write(tmp)) {
                File file = new File(directory, key);
                file.delete();
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            } else {
                tmp.delete();
            }
        }

        @Override
        public synchronized void delete(String key) {
            new File(directory, key).delete();
        }
    }
}
