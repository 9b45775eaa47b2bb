package com.evmeto.tribe.lib.mp4.cache;

import java.io.File;

/**
 * A disk cache that keeps nothing: every get misses, so every load downloads.
 */
public class DiskCacheAdapter implements DiskCache {

    @Override
    public File get(String key) {
        return null;
    }

    @Override
    public void put(String key, Writer writer) {
    }

    @Override
    public void delete(String key) {
    }
}
