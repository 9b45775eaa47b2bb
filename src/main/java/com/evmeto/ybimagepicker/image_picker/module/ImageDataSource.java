package com.evmeto.ybimagepicker.image_picker.module;

import java.io.File;

/**
 * The image picker's media-store data source; here only its file helper.
 */
public class ImageDataSource {

    /**
     * The length of file in bytes; 0 when it is missing, is not a plain file, or can't be read.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }
}
