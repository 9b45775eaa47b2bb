package com.evmeto.lib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number parsing that never throws: text that is not a number gives the default.
 */
public class DYNumberUtils {

    /**
     * The int in str, or 0.
     */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The int in str, or defaultValue.
     */
    public static int parseInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The number in str, or 0 when it isn't one.
     */
    public static long parseLong(String str) {
        return parseLong(str, 0);
    }

    /**
     * The long in str, or defaultValue.
     */
    public static long parseLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The number in str with at most two decimals and no trailing zeros ("45.0" gives "45",
     * "12.345" gives "12.35"); str itself when it is not a number.
     */
    public static String formatNumber(String str) {
        try {
            return new BigDecimal(str.trim()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return str;
        }
    }

    /** The double in str, or 0. */
    public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The number in text, or 0 when it isn't one.
     */
    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }
}
