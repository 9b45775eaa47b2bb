package com.evmeto.lib.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that DYImageLoader loads into.
 */
public class DYImageView extends ImageView {

    public DYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
