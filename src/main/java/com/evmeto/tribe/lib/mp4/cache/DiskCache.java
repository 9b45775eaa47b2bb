package com.evmeto.tribe.lib.mp4.cache;

import java.io.File;

/**
 * Files kept under a key (Key.keyFor of the url).
 */
public interface DiskCache {

    /**
     * The file held for the key, or null when there is none.
     */
    File get(String key);

    /**
     * Has the writer fill the file for the key; the entry is kept only when the writer reports
     * success.
     */
    void put(String key, Writer writer);

    void delete(String key);

    interface Writer {
        boolean write(File file);
    }

    interface Factory {
        DiskCache build();
    }
}
