package com.dalroro.sdk.bridge.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Image helpers for the bridge.
 */
public class ImageUtil {

    /**
     * Width and height in pixels of the image file at uri (a file: URI or a plain path), read from
     * its header only; {0, 0} when it can't be read.
     */
    public static int[] getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String path = uri == null ? null : (uri.getPath() != null ? uri.getPath() : uri.toString());
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
