package com.evmeto.module.base.swipe;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Slide back: a swipe that starts at the left edge and ends past a third of the screen's width
 * goes back, as the back key does.
 */
public class SwipeBackHelper {

    public interface SlideBackManager {

        Activity getSlideActivity();

        boolean isSlideBackEnabled();

        boolean canBeSlideBack();
    }

    private final SlideBackManager manager;

    private boolean tracking;

    private float downX;

    public SwipeBackHelper(SlideBackManager manager) {
        this.manager = manager;
    }

    /**
     * Returns true while a swipe from the edge is being tracked, so the activity's own views
     * don't get it.
     */
    public boolean processTouchEvent(MotionEvent event) {
        Activity activity = manager.getSlideActivity();
        if (!manager.isSlideBackEnabled() || !manager.canBeSlideBack() || activity == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = 20 * activity.getResources().getDisplayMetrics().density;
                tracking = event.getX() <= edge;
                downX = event.getX();
                return tracking;
            case MotionEvent.ACTION_MOVE:
                return tracking;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                if (event.getX() - downX > activity.getWindow().getDecorView().getWidth() / 3f) {
                    activity.onBackPressed();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                boolean wasTracking = tracking;
                tracking = false;
                return wasTracking;
            default:
                return tracking;
        }
    }

    public void release() {
        tracking = false;
    }
}
