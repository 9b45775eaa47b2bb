package com.evmeto.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DYDateUtils {

    /**
     * Formats an epoch time in seconds as local "yyyy-MM-dd HH:mm"; 0 gives the epoch's date.
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
