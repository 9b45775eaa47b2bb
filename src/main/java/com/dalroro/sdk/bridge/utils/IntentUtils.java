package com.dalroro.sdk.bridge.utils;

import android.content.Intent;

import java.util.Map;

/**
 * Hands a page's parameters on to a native page as intent extras.
 */
public class IntentUtils {

    /**
     * Puts each entry of params into intent as an extra of the value's own type; other values go
     * as their text. A null map adds nothing.
     */
    public static void putExtras(Map params, Intent intent) {
        if (params == null || intent == null) {
            return;
        }
        for (Object k : params.keySet()) {
            String key = String.valueOf(k);
            Object value = params.get(k);
            if (value == null) {
                continue;
            }
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }
}
