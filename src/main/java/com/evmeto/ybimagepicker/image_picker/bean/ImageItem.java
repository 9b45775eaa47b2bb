package com.evmeto.ybimagepicker.image_picker.bean;

/**
 * A picked image: its original file, and the cropped or compressed copy made from it.
 */
public class ImageItem {
    /** The original file's path. */
    public String path;
    /** The cropped or compressed copy's path; null when the original is handed on as it is. */
    public String tempPath;
    /** Size in bytes of the file handed on (tempPath when set, else path). */
    public long size;
    /** Pixel size of the file handed on; 0 when unknown. */
    public int width;
    public int height;
}
