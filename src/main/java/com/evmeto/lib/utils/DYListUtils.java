package com.evmeto.lib.utils;

import java.util.Collection;

/**
 * Null-safe checks on lists and other collections.
 */
public class DYListUtils {

    /**
     * True when the collection is not null and holds at least one element.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
