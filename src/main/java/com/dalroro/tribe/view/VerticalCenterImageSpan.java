/*
 * Centres an image on the midpoint between the font's ascent and descent. getSize reports the
 * width and widens the line's metrics when needed, and draw shifts the image so its middle meets
 * that point.
 */
package com.dalroro.tribe.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An image span drawn centred on the text line instead of on its baseline. A null drawable takes
 * no room and draws nothing.
 */
public class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(@Nullable Drawable drawable) {
        // A null drawable is swapped for an empty ColorDrawable, whose empty bounds give the span
        // zero width.
        super(drawable == null ? new ColorDrawable() : drawable);
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drawableHeight = rect.height();
            // the line grows to the image when the image is taller than the text
            int center = pfm.ascent + fontHeight / 2;
            // With ascent -40, descent 10 and a 60px image, the centre is -15, so ascent becomes
            // -45 and descent 15. With an odd height, the extra pixel goes below the centre.
            fm.ascent = Math.min(pfm.ascent, center - drawableHeight / 2);
            fm.descent = Math.max(pfm.descent, center + drawableHeight - drawableHeight / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Uses the paint's metrics, not top and bottom: with baseline 100, ascent -40, descent 10
        // and a 60px image, the image starts at 55.
        int transY = y + fm.ascent + (fm.descent - fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
