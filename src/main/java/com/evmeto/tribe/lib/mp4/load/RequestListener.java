package com.evmeto.tribe.lib.mp4.load;

/**
 * Told on the main thread whether a request's file was found in the disk cache or downloaded
 * (onLoadSuccess), or could not be had (onLoadFailed).
 */
public interface RequestListener {

    void onLoadSuccess();

    void onLoadFailed();
}
