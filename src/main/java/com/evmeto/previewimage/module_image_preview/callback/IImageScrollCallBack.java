package com.evmeto.previewimage.module_image_preview.callback;

/**
 * Listener kept per page for the image preview's scrolling; the preview calls none of it yet, so
 * it has no members.
 */
public interface IImageScrollCallBack {
}
