package com.evmeto.sdk.share.util;

public class DYShareUtils {

    /**
     * @return text cut to its first limit characters; "" for null
     */
    public static String truncate(String text, int limit) {
        if (text == null) {
            return "";
        }
        return text.length() > limit ? text.substring(0, limit) : text;
    }
}
