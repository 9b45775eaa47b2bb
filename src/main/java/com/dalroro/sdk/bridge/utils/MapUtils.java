package com.dalroro.sdk.bridge.utils;

import java.util.Map;

/**
 * Reads values out of a bridge call's parameter map.
 */
public class MapUtils {

    /**
     * The value under key as text (a number 3 gives "3"), or null when the map or the value is
     * missing.
     */
    public static String getString(String key, Map map) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
