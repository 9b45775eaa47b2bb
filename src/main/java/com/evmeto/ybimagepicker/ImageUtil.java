package com.evmeto.ybimagepicker;

import java.util.Locale;

/**
 * Smallest form of the image picker library's ImageUtil: only formatFileSize, which the player
 * uses for the BT download speed.
 */
public class ImageUtil {

    /**
     * A byte count in the largest unit that keeps it at least 1: 512 gives "512B", 1536 "1.50KB",
     * 5242880 "5.00MB".
     */
    public static String formatFileSize(int size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
