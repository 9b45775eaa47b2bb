/*
 * Draws a stroked rim circle with a bar arc over it, sized from density-scaled defaults and
 * redrawn through invalidate after each setter; while spinning, onDraw moves the angle by the
 * uptime elapsed since the last frame and posts the next frame itself.
 */
package com.pnikosis.materialishprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.pnikosis:materialish-progress's ProgressWheel (not served), which
 * SweetAlertDialog (cn.pedant.sweetalert:library) puts in its layout and drives through
 * ProgressHelper. Only the members and the one attribute (progressIndeterminate) that library
 * uses: a rim circle with a bar arc over it; spinning, the arc turns at spinSpeed turns a second,
 * otherwise it shows progress (0..1) as its sweep.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int circleRadius;
    private int barWidth;
    private int rimWidth;
    private int barColor = 0xAA000000;
    private int rimColor = 0x00FFFFFF;
    private float spinSpeed = 230f / 360f;
    private boolean spinning;
    private float progress;
    private float angle;
    private long lastTime;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        int attr = context.getResources().getIdentifier("progressIndeterminate", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            if (a.getBoolean(0, false)) {
                spin();
            }
            a.recycle();
        }
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        circleRadius = Math.round(28 * density);
        barWidth = Math.round(4 * density);
        rimWidth = Math.round(4 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(circleRadius, Math.min(cx, cy) - barWidth);
        bounds.set(cx - r, cy - r, cx + r, cy + r);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            angle = (angle + (now - lastTime) * spinSpeed * 360f / 1000f) % 360f;
            lastTime = now;
            // The spinning arc keeps a fixed quarter-turn sweep, unlike the library's, whose arc
            // grows and shrinks as it turns.
            canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, progress * 360f, false, barPaint);
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void spin() {
        lastTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    public void resetCount() {
        progress = 0;
        invalidate();
    }

    public float getProgress() {
        return spinning ? -1 : progress;
    }

    /**
     * The bar jumps to the clamped value at once, as setInstantProgress does, unlike the library,
     * where setProgress animates the bar toward the value.
     */
    public void setProgress(float progress) {
        setInstantProgress(progress);
    }

    public void setInstantProgress(float progress) {
        spinning = false;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        invalidate();
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }
}
