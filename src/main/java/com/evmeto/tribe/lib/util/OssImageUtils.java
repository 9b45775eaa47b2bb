package com.evmeto.tribe.lib.util;

import android.text.TextUtils;

/**
 * Puts image and media urls into one form, so urls written alike compare alike: surrounding
 * spaces are dropped and a scheme-relative url ("//host/path") gets https.
 */
public class OssImageUtils {

    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String formatted = url.trim();
        if (formatted.startsWith("//")) {
            formatted = "https:" + formatted;
        }
        return formatted;
    }
}
