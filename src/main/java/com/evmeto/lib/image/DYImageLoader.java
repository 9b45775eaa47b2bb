package com.evmeto.lib.image;

import android.content.Context;

import com.evmeto.lib.image.view.DYImageView;

/**
 * Loads images into DYImageViews.
 */
public class DYImageLoader {

    private static volatile DYImageLoader instance;

    public static DYImageLoader getInstance() {
        if (instance == null) {
            synchronized (DYImageLoader.class) {
                if (instance == null) {
                    instance = new DYImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Shows a drawable resource; a null view is skipped.
     */
    public void loadImage(Context context, DYImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }
}
