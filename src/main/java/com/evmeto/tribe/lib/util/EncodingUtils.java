package com.evmeto.tribe.lib.util;

import java.io.UnsupportedEncodingException;

/**
 * Decodes bytes in a named charset, falling back to the platform's default for an unknown name.
 */
public class EncodingUtils {

    public static String getString(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
