package com.evmeto.tribe.lib.util;

import android.text.TextUtils;

/**
 * Image addresses as the servers hand them out.
 */
public class OssImageUtils {

    /**
     * url made whole: "" for none, a scheme-relative "//host/a.png" gets "https:", anything else
     * is returned trimmed.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        return trimmed;
    }
}
