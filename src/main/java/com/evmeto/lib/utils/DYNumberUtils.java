package com.evmeto.lib.utils;

/**
 * Reads numbers from text without throwing.
 */
public class DYNumberUtils {

    /**
     * @return the number in text, or 0 when text is null or not a whole number
     */
    public static long parseLong(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
