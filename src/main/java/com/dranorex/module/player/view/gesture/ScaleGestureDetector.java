/*
 * Detects scaling gestures in touch streams and reports begin, scale and end to an
 * OnScaleGestureListener. Each onTouchEvent call computes a focal point and a span from the
 * pointers. A normal pinch uses the mean position of the down pointers and the diagonal of their
 * spread. The anchored modes, double-tap-and-drag and stylus-button drag, fix the focus at a
 * stored anchor and use only the vertical distance from it. state records which anchored mode is
 * active, inProgress records whether the listener accepted onScaleBegin, and both are cleared when
 * a stream ends, while getScaleFactor and the span getters reflect the last event passed to
 * onTouchEvent.
 */
package com.dranorex.module.player.view.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

/**
 * <b>Description:</b> 缩放手势检测
 */
public class ScaleGestureDetector {

    public static PatchRedirect patch;

    public static final String TAG = "ScaleGestureDetector";

    public final Context context;
    /**
     * Passed to GestureDetector; null makes it use the calling thread's looper.
     */
    public final Handler handler;
    public final OnScaleGestureListener listener;

    public float focusX;
    public float focusY;
    public boolean quickScaleEnabled;
    public boolean stylusScaleEnabled;
    public float currentSpanX;
    public float currentSpanY;
    public float previousSpanX;
    public float previousSpanY;
    public float currentSpan;
    public float previousSpan;
    public float initialSpan;
    public GestureDetector gestureDetector;
    public boolean inProgress;
    public float anchorX;
    public float anchorY;
    /**
     * STATE_NONE for a pinch; STATE_DOUBLE_TAP or STATE_MOUSE_DRAG once a double tap or a stylus
     * button press has set an anchor.
     */
    public int state = STATE_NONE;

    public static final int STATE_NONE = 0;
    public static final int STATE_DOUBLE_TAP = 1;
    public static final int STATE_MOUSE_DRAG = 2;

    /**
     * Twice the platform touch slop; the span change needed before a scale begins, and in anchored
     * modes also the minimum span.
     */
    public int spanSlop;
    /**
     * Minimum pinch span; 0 here, so any pinch span qualifies.
     */
    public int minSpan;
    /**
     * Event time of the last begin or accepted scale step, read by getTimeDelta.
     */
    public long lastScaleTime;
    public long eventTime;

    /**
     * Set on every event in an anchored mode: true when the pointer is above the anchor, which
     * flips how getScaleFactor treats a growing or shrinking span.
     */
    public boolean scaleUpward;
    /**
     * Halves the relative span change in anchored modes, so a 10% change in span yields a 5%
     * change in factor.
     */
    public static final float SCALE_DAMPING = 0.5f;

    public static final long MIN_SCALE_INTERVAL_MS = 128L;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this(context, listener, null);
    }

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener, Handler handler) {
        this.context = context;
        this.listener = listener;
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        minSpan = 0;
        this.handler = handler;

        // Quick scale is on by default only when targetSdk is above JELLY_BEAN_MR2, and stylus
        // scale only above LOLLIPOP_MR1; otherwise callers must enable them with the setters.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // 双击缩放
        if (targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setQuickScaleEnabled(true);
        }
        // 触控笔缩放
        if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setStylusScaleEnabled(true);
        }
    }

    private boolean isActive() {
        return state != STATE_NONE;
    }

    public float getCurrentSpan() {
        return currentSpan;
    }

    public float getCurrentSpanX() {
        return currentSpanX;
    }

    public float getCurrentSpanY() {
        return currentSpanY;
    }

    public long getEventTime() {
        return eventTime;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getPreviousSpan() {
        return previousSpan;
    }

    public float getPreviousSpanX() {
        return previousSpanX;
    }

    public float getPreviousSpanY() {
        return previousSpanY;
    }

    /**
     * In a pinch this is currentSpan over previousSpan, or 1 before any span exists. In anchored
     * modes the factor moves by half the relative change, as in this trace: previousSpan 200 and
     * currentSpan 180 while dragging above the anchor gives 1 + abs(1 - 0.9) * 0.5 = 1.05, and
     * dragging below gives 0.95. With previousSpan at or under spanSlop the factor stays 1.
     */
    public float getScaleFactor() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch, false, 4411, new Class[0], Float.TYPE);
        if (proxyResult.isSupport) {
            return (float) proxyResult.result;
        }
        float scaleFactor;
        if (isActive()) {
            boolean scaleOverflow = scaleUpward && currentSpan < previousSpan
                    || !scaleUpward && currentSpan > previousSpan;
            float spanDiff = Math.abs(1 - (currentSpan / previousSpan)) * SCALE_DAMPING;
            float scaleDiff = previousSpan <= spanSlop ? 0 : spanDiff;
            scaleFactor = scaleOverflow ? 1 + scaleDiff : 1 - scaleDiff;
        } else {
            scaleFactor = previousSpan > 0 ? currentSpan / previousSpan : 1;
        }
        return scaleFactor;
    }

    /**
     * Milliseconds from the last begin or accepted scale step to the current event.
     */
    public long getTimeDelta() {
        return eventTime - lastScaleTime;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isQuickScaleEnabled() {
        return quickScaleEnabled;
    }

    public boolean isStylusScaleEnabled() {
        return stylusScaleEnabled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{event}, this, patch, false, 4409, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupport) {
            return (boolean) proxyResult.result;
        }
        // Stored first, so getEventTime and getTimeDelta reflect this event inside any callback
        // made below.
        eventTime = event.getEventTime();

        final int action = event.getActionMasked();

        // The gesture detector sees the event before the reset below, so a second tap's
        // ACTION_DOWN can set STATE_DOUBLE_TAP. That same ACTION_DOWN does not clear it, because
        // the reset clears state only when a scale was in progress or the stream ended.
        if (quickScaleEnabled) {
            gestureDetector.onTouchEvent(event);
        }

        final int count = event.getPointerCount();
        final boolean isStylusButtonDown = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;

        // A stylus drag ends as soon as the stylus button is released, even while the pointer
        // stays down.
        final boolean anchoredScaleCancelled =
                state == STATE_MOUSE_DRAG && !isStylusButtonDown;
        final boolean streamComplete = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL || anchoredScaleCancelled;

        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            // Reset any scale in progress with the listener.
            // If it's an ACTION_DOWN we're beginning a new event stream.
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
                initialSpan = 0;
                state = STATE_NONE;
            } else if (isActive() && streamComplete) {
                inProgress = false;
                initialSpan = 0;
                state = STATE_NONE;
            }

            // Nothing more is computed for the last event of a stream, so the spans keep their
            // previous values.
            if (streamComplete) {
                return true;
            }
        }

        // A stylus button press starts an anchored drag at the pointer position; initialSpan 0
        // means the drag must exceed spanSlop before onScaleBegin.
        if (!inProgress && stylusScaleEnabled && !isActive() && isStylusButtonDown) {
            // Start of a button scale gesture with the stylus
            anchorX = event.getX();
            anchorY = event.getY();
            state = STATE_MOUSE_DRAG;
            initialSpan = 0;
        }

        // These events change the set of pointers, so the spans are rebased below and the factor
        // does not jump.
        final boolean configChange = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN
                || anchoredScaleCancelled;

        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // For ACTION_POINTER_UP the lifted pointer is still in the event; it is skipped and the
        // divisor drops to count - 1, so lifting one of two fingers puts the focus on the other.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0f;
        float sumY = 0f;
        final int div = pointerUp ? count - 1 : count;
        final float focusX;
        final float focusY;
        // scaleUpward compares the first pointer's Y with the anchor; Y grows downward, so a
        // smaller Y means above.
        if (isActive()) {
            focusX = anchorX;
            focusY = anchorY;
            if (event.getY() < focusY) {
                scaleUpward = true;
            } else {
                scaleUpward = false;
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) continue;
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            focusX = sumX / div;
            focusY = sumY / div;
        }

        // Determine average deviation from focal point
        float devSumX = 0f;
        float devSumY = 0f;
        // The span is twice the mean distance from the focus: pointers at x 100 and 300 give focus
        // 200, devX 100 and spanX 200.
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float spanFinal;
        if (isActive()) {
            // Quick scale only involves one axis from a touch event.
            spanFinal = spanY;
        } else {
            // Use average deviation as the "span" of the points that make up the event.
            spanFinal = (float) Math.hypot(spanX, spanY);
        }

        final boolean wasInProgress = inProgress;
        this.focusX = focusX;
        this.focusY = focusY;
        if (!isActive() && inProgress && spanFinal < minSpan) {
            listener.onScaleEnd(this);
            inProgress = false;
            initialSpan = spanFinal;
        }

        // Rebasing makes the current, previous and initial spans equal, so the next factor starts
        // at 1 and a new begin needs another spanSlop of change from this point.
        if (configChange) {
            currentSpanX = previousSpanX = spanX;
            currentSpanY = previousSpanY = spanY;
            currentSpan = previousSpan = spanFinal;
            initialSpan = spanFinal;
        }

        // In anchored modes the span must also reach spanSlop; with spanSlop 16, a drag 9 pixels
        // from the anchor gives span 18 and begins the scale.
        final int minSpan = isActive() ? spanSlop : this.minSpan;
        if (!inProgress && spanFinal >= minSpan &&
                (wasInProgress || Math.abs(spanFinal - initialSpan) > spanSlop)) {
            currentSpanX = previousSpanX = spanX;
            currentSpanY = previousSpanY = spanY;
            currentSpan = previousSpan = spanFinal;
            lastScaleTime = eventTime;
            // A false result leaves inProgress false, so the begin check repeats on later events
            // and onScale is not called in the meantime.
            inProgress = listener.onScaleBegin(this);
        }

        // Handle motion; focal point and span/scale factor are changing.
        if (action == MotionEvent.ACTION_MOVE) {
            currentSpanX = spanX;
            currentSpanY = spanY;
            currentSpan = spanFinal;

            boolean updatePrev = true;

            // When onScale returns false the previous spans stay where they are, so the next
            // factor is measured from the last accepted span and small steps add up.
            if (inProgress) {
                updatePrev = listener.onScale(this);
            }

            if (updatePrev) {
                previousSpanX = currentSpanX;
                previousSpanY = currentSpanY;
                previousSpan = currentSpan;
                lastScaleTime = eventTime;
            }
        }

        return true;
    }

    /**
     * The GestureDetector is created on the first enable; disabling keeps it but stops feeding it
     * events. Its double-tap callback only sets the anchor and the state, which onTouchEvent then
     * acts on.
     */
    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
        if (PatchProxy.proxy(new Object[]{quickScaleEnabled ? (byte) 1 : (byte) 0}, this, patch, false, 4410, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        this.quickScaleEnabled = quickScaleEnabled;
        if (quickScaleEnabled && gestureDetector == null) {
            GestureDetector.SimpleOnGestureListener gestureListener =
                    new GestureDetector.SimpleOnGestureListener() {
                        public static PatchRedirect patch;

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{e}, this, patch, false, 4486, new Class[]{MotionEvent.class}, Boolean.TYPE);
                            if (proxyResult.isSupport) {
                                return (boolean) proxyResult.result;
                            }
                            // Double tap: start watching for a swipe
                            anchorX = e.getX();
                            anchorY = e.getY();
                            state = STATE_DOUBLE_TAP;
                            return true;
                        }
                    };
            gestureDetector = new GestureDetector(context, gestureListener, handler);
        }
    }

    public void setStylusScaleEnabled(boolean stylusScaleEnabled) {
        this.stylusScaleEnabled = stylusScaleEnabled;
    }

    /**
     * onScaleBegin's result decides whether a gesture starts and onScale's whether a step is
     * accepted; onScaleEnd follows only a begin that returned true.
     */
    public interface OnScaleGestureListener {

        public static PatchRedirect patch = null;

        public boolean onScale(ScaleGestureDetector detector);

        public void onScaleEnd(ScaleGestureDetector detector);

        public boolean onScaleBegin(ScaleGestureDetector detector);
    }

    /**
     * Defaults that accept every begin but no step, so factors are measured from the span at
     * begin.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        public static PatchRedirect patch;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Intentionally empty
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

}
