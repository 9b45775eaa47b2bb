package com.evmeto.ybimagepicker.image_picker.module;

/**
 * The image picker's settings for the current pick: whether picked images are recompressed, and
 * the JPEG quality (0-100) used then. ImagePickerUtil sets them from the caller's compress ratio.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    private boolean compress;
    private int compressScale = 100;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public boolean canCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public int getCompressScale() {
        return compressScale;
    }

    public void setCompressScale(int compressScale) {
        this.compressScale = compressScale;
    }
}
