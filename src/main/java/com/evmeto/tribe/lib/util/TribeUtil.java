package com.evmeto.tribe.lib.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap and file helpers.
 */
public class TribeUtil {

    /**
     * bitmap as PNG, Base64 on one line; null for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The total size in bytes of the files in dir and below it; 0 for a missing dir.
     */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * bitmap readied for a list cover: one wider than 320 px is scaled down to 320 px wide,
     * keeping its aspect ratio; smaller ones come back as they are; null for a null bitmap.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 320) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * 320 / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, 320, height, true);
    }
}
