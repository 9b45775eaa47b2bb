/*
 * Draws a focus highlight drawable behind or over the children of a host ViewGroup and animates it
 * from the previously focused child to the newly focused one. The host's draw code calls
 * drawBeforeChildren or drawAfterChildren, which route to drawFocus. drawFocus finds the focused
 * child through an ISelectorHost, or else findFocus, builds its bounds in host coordinates plus
 * the drawable's padding, and interpolates between startBounds and targetBounds by
 * animationProgress. An InvalidateAnimation on the host moves animationProgress from 0 to 1 and
 * requests a redraw each frame. ViewTreeObserver callbacks, registered by setFocusDrawable,
 * request redraws through a main-looper Handler at most once per 16 ms, and an optional
 * IFocusTranslator enlarges the bounds and scales focused views.
 */
package cn.dalroro.tv.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import androidx.core.view.ViewCompat;

import cn.dalroro.tv.widget.IViewGroupSelector;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class ViewGroupSelector {
    public static final String TAG = ViewGroupSelector.class.getSimpleName();
    /**
     * Serves both as the Handler message code for a throttled redraw and as the zero coordinate
     * that reset gives the drawable's bounds.
     */
    public static final int defaultValue = 0;

    /**
     * Lets an object choose which child counts as focused and which drawable to draw for it;
     * drawFocus and onPreDraw check selectorHost first, then whether the host itself implements
     * this.
     */
    public interface ISelectorHost {
        View getFocusedChild(ViewGroup viewGroup);

        Drawable getDrawableFor(View view);
    }

    public interface IFocusTranslator {
        void expandRect(Rect rect, View view);

        void translateView(View view, boolean selected, float progress);
    }

    /**
     * Adds scale on top of normal size: with scale 0.1 a fully selected view is drawn at 1.1 and
     * the highlight grows to match.
     */
    public static class ZoomTranslator implements IFocusTranslator {
        public Rect focusedRect = new Rect();
        public float scale;

        public ZoomTranslator(float argScale) {
            scale = argScale;
        }

        @Override
        public void expandRect(Rect rect, View child) {
            child.getFocusedRect(focusedRect);
            // For a 200 px wide child and scale 0.1, halfAddedWidth is 20, so left moves out by 10
            // and right by 10, a total growth of 20, the same as scaling 200 by 1.1.
            int halfAddedWidth = (int) (focusedRect.width() * scale);
            int halfAddedHeight = (int) (focusedRect.height() * scale);
            rect.left -= halfAddedWidth / 2;
            rect.right += halfAddedWidth / 2;
            rect.top -= halfAddedHeight / 2;
            rect.bottom += halfAddedHeight / 2;
        }

        @Override
        public void translateView(View view, boolean selected, float progress) {
            // Maps progress 0 to scale 1 and progress 1 to 1 + scale.
            progress = 1f + progress * scale;
            view.setScaleX(progress);
            view.setScaleY(progress);
        }
    }

    /**
     * Leaves the Transformation untouched, so the host is not moved or faded; the animation only
     * acts as a per-frame clock for animationProgress. The duration is read when constructed, so
     * setAnimationDuration affects only later animations.
     */
    public class InvalidateAnimation extends Animation {

        public InvalidateAnimation() {
            setDuration(animationDuration);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            animationProgress = interpolatedTime;
            if (host != null) {
                ViewCompat.postInvalidateOnAnimation(host);
            }
        }
    }

    /**
     * When true, a focus change that also changes the drawable starts the new drawable from the
     * old drawable's last bounds.
     */
    public boolean boundsCacheEnabled = false;

    public static class InternalFocusChangeListener
            implements ViewTreeObserver.OnGlobalFocusChangeListener,
            ViewTreeObserver.OnScrollChangedListener,
            ViewTreeObserver.OnPreDrawListener {
        /**
         * Holds the selector weakly, so the observer's reference to this listener does not keep
         * the selector reachable; every callback returns early once it is cleared.
         */
        public final WeakReference<ViewGroupSelector> selectorRef;

        public InternalFocusChangeListener(ViewGroupSelector host) {
            selectorRef = new WeakReference<>(host);
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            ViewGroupSelector selector = selectorRef.get();
            if (selector == null) {
                return;
            }
            if (selector.focusDrawable != null && selector.host != null) {
                selector.scheduleInvalidate();
            }
        }

        @Override
        public boolean onPreDraw() {
            ViewGroupSelector selector = selectorRef.get();
            if (selector == null) {
                // Returning true lets the draw pass go ahead; this listener never cancels a frame.
                return true;
            }
            // Acts only while tracking focus and after drawFocus has recorded a first focused
            // view.
            if (selector.trackingFocus && selector.lastFocusedView != null && selector.host != null) {
                View focus;
                if (selector.selectorHost != null) {
                    focus = selector.selectorHost.getFocusedChild(selector.host);
                } else {
                    if (selector.host instanceof ISelectorHost) {
                        focus = ((ISelectorHost) selector.host).getFocusedChild(selector.host);
                    } else {
                        focus = selector.host.findFocus();
                    }
                }
                // Focus moved to a view that was not drawn yet: redraw the selector.
                if (focus != null && selector.lastFocusedView != null && selector.isNewFocus(focus)) {
                    Log.d(TAG,
                            "onPreDraw notify host=" + selector.host + ", focus=" + focus);
                    selector.scheduleInvalidate();
                }
            }
            return true;
        }

        @Override
        public void onScrollChanged() {
            ViewGroupSelector selector = selectorRef.get();
            if (selector == null) {
                return;
            }
            if (selector.focusDrawable != null && selector.host != null) {
                selector.scheduleInvalidate();
            }
        }
    }

    public InternalFocusChangeListener listener = new InternalFocusChangeListener(this);

    public IFocusTranslator focusTranslator;
    public Handler invalidateHandler = null;

    public ViewGroup host;
    /**
     * Compared by identity in isNewFocus and isNewDrawable; a reference that was cleared counts as
     * a change.
     */
    public SoftReference<View> lastFocusedView;
    public SoftReference<Drawable> lastDrawable;
    public Drawable focusDrawable;

    /**
     * elapsedRealtime of the last redraw the Handler performed, read by the 16 ms throttle in
     * scheduleInvalidate.
     */
    public long lastInvalidateTime = 0;
    public ISelectorHost selectorHost;
    /**
     * Reused on every draw and filled from the drawable's own padding, which extends the highlight
     * outward past the focused view.
     */
    public Rect padding = new Rect();
    public int animationDuration = 200;
    public boolean trackingFocus = false;
    /**
     * 1.0 means no animation is running; any lower value makes drawFocus interpolate between
     * startBounds and targetBounds.
     */
    public float animationProgress = 1.0f;
    /**
     * Where the drawable was when focus last changed.
     */
    public Rect startBounds = new Rect();
    /**
     * Bounds of the most recently focused view; when empty there is no previous target, so the
     * next focus snaps instead of animating.
     */
    public Rect targetBounds = new Rect();
    public Rect currentBounds = new Rect();
    public Rect focusedRect = new Rect();
    /**
     * While true, drawFocus draws the drawable at its existing bounds without recomputing or
     * animating.
     */
    public boolean suspended = false;
    public boolean afterChildrenMode = true;
    public boolean bringToFront = false;

    /**
     * Climbs the parent chain and returns the nearest IViewGroupSelector ancestor whose selector
     * has both a drawable and a host; selectors without them are skipped and the climb continues,
     * ending in null at the root.
     */
    public static ViewGroupSelector findSelector(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof IViewGroupSelector) {
                ViewGroupSelector vgs = ((IViewGroupSelector) parent).getViewGroupSelector();
                if (vgs.focusDrawable != null && vgs.host != null) {
                    return vgs;
                }
            }
            if (parent instanceof View) {
                return findSelector((View) parent);
            }
        }
        return null;
    }

    /**
     * Lets a descendant ask its enclosing selector for a redraw; only selectors that track focus
     * respond.
     */
    public static void invalidateForView(View view) {
        ViewGroupSelector selector = findSelector(view);
        if (selector != null && selector.isTrackingFocus()) {
            selector.scheduleInvalidate();
        }
    }

    public ViewGroupSelector(ViewGroup v) {
        host = v;
        // Bound to the main looper, so the invalidate runs on the main thread whichever thread
        // scheduled it, and is skipped once release or a null drawable leaves nothing to draw.
        invalidateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == defaultValue && focusDrawable != null && host != null) {
                    host.invalidate();
                    lastInvalidateTime = SystemClock.elapsedRealtime();
                }
            }
        };
    }

    @Override
    public void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Pairs with drawAfterChildren: the host calls both and afterChildrenMode decides which one
     * actually draws.
     */
    public void drawBeforeChildren(Canvas canvas) {
        if (!afterChildrenMode) {
            drawFocus(canvas);
        }
    }

    public ViewGroup getHost() {
        return host;
    }

    public boolean isTrackingFocus() {
        return trackingFocus;
    }

    public void setTrackingFocus(boolean trackingFocus) {
        this.trackingFocus = trackingFocus;
    }

    public void setSuspended(boolean suspended) {
        // Setting the same value does nothing; resuming schedules a redraw so the highlight
        // catches up with the current focus.
        if (this.suspended != suspended) {
            this.suspended = suspended;
            if (!suspended) {
                scheduleInvalidate();
            }
        }
    }

    public void drawAfterChildren(Canvas canvas) {
        if (afterChildrenMode) {
            drawFocus(canvas);
        }
    }

    public void scheduleInvalidate() {
        if (focusDrawable == null || host == null) {
            return;
        }
        // While an animation runs on the host, the InvalidateAnimation started by drawFocus
        // already requests a redraw each frame, so no message is queued.
        Animation anim = host.getAnimation();
        if (anim != null && anim.hasStarted() && !anim.hasEnded()) {
            return;
        }
        // A pending message already covers this request, so repeated calls within one frame
        // coalesce into a single invalidate.
        if (!invalidateHandler.hasMessages(defaultValue)) {
            // Invalidate at most once per 16 ms frame.
            long delta = SystemClock.elapsedRealtime() - lastInvalidateTime;
            // If the last redraw was 10 ms ago the message is delayed by 6 ms; a negative delta is
            // treated as due immediately.
            if (delta < 0 || delta >= 16L) {
                invalidateHandler.sendEmptyMessage(defaultValue);
            } else {
                invalidateHandler.sendEmptyMessageDelayed(defaultValue, 16L - delta);
            }
        }
    }

    public boolean isAfterChildrenMode() {
        return afterChildrenMode;
    }


    /**
     * Afterward host and focusDrawable are null, so drawFocus, scheduleInvalidate and the Handler
     * all do nothing.
     */
    public void release() {
        if (host != null && listener != null) {
            ViewTreeObserver observer = host.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalFocusChangeListener(listener);
                observer.removeOnScrollChangedListener(listener);
                observer.removeOnPreDrawListener(listener);
            }
        }
        focusDrawable = null;
        host = null;
    }

    public boolean isBringToFront() {
        return bringToFront;
    }

    /**
     * Forgets the last focused view and drawable and empties targetBounds, so the next focus is
     * treated as new and snaps into place rather than animating.
     */
    public void reset() {
        lastFocusedView = null;
        lastDrawable = null;
        if (focusDrawable != null) {
            focusDrawable.setBounds(defaultValue, defaultValue, defaultValue, defaultValue);
        }
        animationProgress = 1.0f;
        startBounds.setEmpty();
        targetBounds.setEmpty();
        currentBounds.setEmpty();
    }

    /**
     * Uses postInvalidate, which can be called off the main thread; a host is required.
     */
    public void setAfterChildrenMode(boolean afterChildrenMode) {
        this.afterChildrenMode = afterChildrenMode;
        host.postInvalidate();
    }

    public boolean isNewDrawable(Drawable drawable) {
        return lastDrawable == null || lastDrawable.get() != drawable;
    }

    public boolean isNewFocus(View v) {
        return lastFocusedView == null || lastFocusedView.get() != v;
    }

    /**
     * Views scaled by the previous translator are returned to unselected size with progress 0 and
     * dropped; the fresh empty targetBounds makes the next draw snap.
     */
    public void setFocusTranslator(IFocusTranslator argTranslator) {
        if (focusTranslator != null) {
            Iterator<ViewAnimProgress> iterator = activeProgresses.iterator();
            while (iterator.hasNext()) {
                focusTranslator.translateView(iterator.next().view, false, 0f);
                iterator.remove();
            }
        }
        focusTranslator = argTranslator;
        targetBounds = new Rect();
        animationProgress = 1.0f;
        host.postInvalidate();
    }

    /**
     * Replaces the translator directly, without resetting views already scaled or requesting a
     * redraw as setFocusTranslator does.
     */
    public void setZoomScale(float argScale) {
        focusTranslator = new ZoomTranslator(argScale);
    }

    public void setBoundsCacheEnabled(boolean argEnabled) {
        boundsCacheEnabled = argEnabled;
    }

    public void setFocusDrawable(Drawable drawable) {
        focusDrawable = drawable;
        if (host != null) {
            // The three listeners are removed before adding; they are added only when a drawable
            // is set.
            ViewTreeObserver observer = host.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalFocusChangeListener(listener);
                observer.removeOnScrollChangedListener(listener);
                observer.removeOnPreDrawListener(listener);
                if (focusDrawable != null) {
                    observer.addOnGlobalFocusChangeListener(listener);
                    observer.addOnScrollChangedListener(listener);
                    observer.addOnPreDrawListener(listener);
                }
            }
            host.postInvalidate();
        }
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setSelectorHost(ISelectorHost host) {
        this.selectorHost = host;
    }

    /**
     * Equality and hash depend only on the view's identity, so activeProgresses holds at most one
     * entry per view; progress runs from 0 to 1.
     */
    public class ViewAnimProgress {
        public View view;
        public float progress;

        public ViewAnimProgress(View view) {
            super();
            this.view = view;
        }

        @Override
        public boolean equals(Object argOther) {
            if (argOther instanceof ViewAnimProgress) {
                return this.view == ((ViewAnimProgress) argOther).view;
            }
            return super.equals(argOther);
        }

        @Override
        public int hashCode() {
            return view.hashCode();
        }
    }

    /**
     * A LinkedHashSet, so translateViews visits views in the order they were first focused.
     */
    public HashSet<ViewAnimProgress> activeProgresses = new LinkedHashSet<ViewAnimProgress>();

    public void drawFocus(Canvas canvas) {
        if (focusDrawable != null && host != null) {
            View focusedView = null;
            Drawable focusDrawableTmp = focusDrawable;
            if (selectorHost != null) {
                focusedView = selectorHost.getFocusedChild(host);
                if (focusedView != null) {
                    focusDrawableTmp = this.selectorHost.getDrawableFor(focusedView);
                }
            } else if (host instanceof ISelectorHost) {
                focusedView = ((ISelectorHost) host).getFocusedChild(host);
                if (focusedView != null) {
                    focusDrawableTmp = ((ISelectorHost) host).getDrawableFor(focusedView);
                }
            } else {
                focusedView = host.findFocus();
            }
            // When the host itself has focus, or no drawable is available, the else branch empties
            // targetBounds and only updates translated views.
            if ((focusedView != null && focusDrawableTmp != null) && focusedView != host) {
                if (suspended) {
                    // Draws with whatever bounds the drawable last had.
                    focusDrawableTmp.draw(canvas);
                    return;
                }
                boolean adapter = false;
                focusDrawableTmp.getPadding(padding);
                // An AdapterView without a selected child uses its own focused rect.
                if (focusedView instanceof AdapterView) {
                    View selectedChild = ((AdapterView) focusedView).getSelectedView();
                    if (selectedChild != null) {
                        focusedView = selectedChild;
                    } else {
                        adapter = true;
                    }
                }
                // Offsets place the focused view in host coordinates, because the canvas drawn on
                // is the host's.
                int left = ScreenUtils.getLeftOffset(focusedView, host);
                int top = ScreenUtils.getTopOffset(focusedView, host);
                if (adapter) {
                    focusedView.getFocusedRect(focusedRect);
                    left += focusedRect.left;
                    top += focusedRect.top;
                }
                int width = adapter ? focusedRect.width() : focusedView.getWidth();
                int height = adapter ? focusedRect.height() : focusedView.getHeight();
                // Example: left 100, top 50, a 200x100 view and padding 10 on each side give (90,
                // 40, 310, 160).
                currentBounds.set(left - padding.left, top - padding.top, left + width + padding.right, top + height + padding.bottom);
                if (focusTranslator != null) {
                    focusTranslator.expandRect(currentBounds, focusedView);
                }
                // Without tracking, targetBounds is never updated, so no animation starts and the
                // drawable follows currentBounds directly.
                if (trackingFocus)
                    if (!currentBounds.equals(targetBounds)) {
                        final View fView = focusedView;
                        final Drawable fDraw = focusDrawableTmp;

                        // A new drawable starts from where the previous one was drawn.
                        if (boundsCacheEnabled && isNewDrawable(fDraw) && lastDrawable != null) {
                            Drawable oldDrawable = lastDrawable.get();
                            if (oldDrawable != null) {
                                Rect bounds = oldDrawable.getBounds();
                                fDraw.setBounds(bounds);
                            }
                        }
                        if (isNewFocus(fView)) {
                            // The animation starts from wherever the drawable was last placed.
                            fDraw.copyBounds(startBounds);
                            // Animates only when there was a previous target and the drawable
                            // already had bounds; the first focus after an empty state snaps.
                            if (!targetBounds.isEmpty() && !startBounds.isEmpty()) {
                                animationProgress = 0.0f;
                                Animation anim = host.getAnimation();
                                if (anim != null) {
                                    anim.cancel();
                                }
                                // Posted, so the animation starts after the current draw returns
                                // rather than from inside it.
                                host.post(new Runnable() {
                                    public void run() {
                                        host.startAnimation(new InvalidateAnimation());
                                    }
                                });
                            }
                            if (bringToFront) {
                                fView.bringToFront();
                            }
                            targetBounds.set(currentBounds);
                            lastFocusedView = new SoftReference<View>(fView);
                            lastDrawable = new SoftReference<Drawable>(fDraw);
                        } else if (animationProgress < 1.0f) {
                            targetBounds.set(currentBounds);
                        }
                    }
                if (animationProgress < 1.0f) {
                    // Example: start left 0, target left 100 and progress 0.25 give left 25.
                    left = (int) (startBounds.left + (targetBounds.left - startBounds.left) * animationProgress);
                    top = (int) (startBounds.top + (targetBounds.top - startBounds.top) * animationProgress);
                    int right = (int) (startBounds.right + (targetBounds.right - startBounds.right) * animationProgress);
                    int bottom = (int) (startBounds.bottom + (targetBounds.bottom - startBounds.bottom) * animationProgress);
                    focusDrawableTmp.setBounds(left, top, right, bottom);
                } else {
                    focusDrawableTmp.setBounds(currentBounds);
                }
                focusDrawableTmp.draw(canvas);
                translateViews(focusedView);
            } else {
                // Clearing the target means the next focused view snaps into place.
                targetBounds.setEmpty();
                translateViews(focusedView);
            }
        }
    }


    /**
     * Keeps the focused view's scale in step with animationProgress while views that lost focus
     * shrink back, and drops entries once they reach zero or leave the tree.
     */
    public void translateViews(View hasFocus) {
        if (focusTranslator != null) {
            long now = SystemClock.currentThreadTimeMillis();
            if (hasFocus != null && !activeProgresses.contains(hasFocus)) {
                activeProgresses.add(new ViewAnimProgress(hasFocus));
            }
            Iterator<ViewAnimProgress> iterator = activeProgresses.iterator();
            while (iterator.hasNext()) {
                ViewAnimProgress progress = iterator.next();
                View v = progress.view;
                // The view holding focus, or the drawn target, follows the current animation progress.
                if (v == hasFocus || v.hasFocus()) {
                    progress.progress = animationProgress;
                    focusTranslator.translateView(v, true, progress.progress);
                    continue;
                } else if (progress.progress > 0.0f) {
                    // A view that lost focus shrinks as the new one grows: at animationProgress
                    // 0.3 its progress is at most 0.7, and since min never raises it, its progress
                    // never increases.
                    progress.progress = Math.min(progress.progress, 1.0f - animationProgress);
                    focusTranslator.translateView(v, false, progress.progress);
                }
                // Entries whose progress reached zero or whose view was detached are dropped; the
                // focused view or the drawn target never reaches this check because of the continue above.
                if (progress.progress == 0.0f || v.getParent() == null) {
                    iterator.remove();
                }
            }
            // currentThreadTimeMillis measures this thread's running time, so the warning reflects
            // work done in translateView rather than time spent waiting.
            long delta = SystemClock.currentThreadTimeMillis() - now;
            if (delta > 20) {
                Log.w(TAG, this.focusTranslator + " is doing too much work in translateView!");
            }
        }
    }

    /**
     * When true, each newly focused view is moved to the front of its parent's drawing order as
     * the highlight moves to it.
     */
    public void setBringToFront(boolean bringToFront) {
        this.bringToFront = bringToFront;
    }

}
