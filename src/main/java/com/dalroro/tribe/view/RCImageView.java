/*
 * Clips its image to a rounded rectangle through the view outline. The provider reads radius each
 * time the outline is rebuilt, and setRadius turns clipping on only for a positive radius, then
 * asks for that rebuild.
 */
package com.dalroro.tribe.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView with round corners: the picture is clipped to a rounded rectangle of the given
 * radius in pixels.
 */
public class RCImageView extends AppCompatImageView {
    private int radius;

    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // At the default radius of 0 nothing is clipped, so the view draws as a plain ImageView.
        setClipToOutline(radius > 0);
        invalidateOutline();
    }
}
