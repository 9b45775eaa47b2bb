/*
 * Forwards a GestureDetector's callbacks to the one listener given to setPlayerGestureListener.
 * With no listener set, downs and taps are still consumed while scrolls are refused. The only
 * state is scrollKind: onDown clears it, the first onScroll after that fixes it, and every later
 * scroll of the same gesture is routed by it.
 */
package com.dranorex.module.player.view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells the player's gestures apart for a PlayerGestureListener. A scroll keeps the kind its first
 * move gave until the next finger down: sideways seeks, up or down on the left half of the player
 * goes to onBrightnessScrollGesture, on the right half to onVolumeScrollGesture.
 */
public class VideoPlayerOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int NONE = 0;
    private static final int SEEK = 1;
    private static final int BRIGHTNESS = 2;
    private static final int VOLUME = 3;

    private PlayerGestureListener listener;
    /**
     * NONE from a finger down until the first scroll, then SEEK, BRIGHTNESS or VOLUME for the rest
     * of that gesture.
     */
    private int scrollKind = NONE;

    /**
     * The context is not kept.
     */
    public VideoPlayerOnGestureListener(Context context) {
    }

    public void setPlayerGestureListener(PlayerGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is what makes GestureDetector deliver the scroll and tap
        // callbacks of this gesture.
        scrollKind = NONE;
        if (listener != null) {
            listener.onDown(e);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (listener != null) {
            listener.onSingleTapGesture(e);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (listener != null) {
            listener.onDoubleTapGesture(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (listener != null) {
            listener.onLongPress(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A scroll whose events are missing is refused and leaves scrollKind unchanged.
        if (listener == null || e1 == null || e2 == null) {
            return false;
        }
        if (scrollKind == NONE) {
            // Ties go to seeking: a first move of dx 5, dy 5 seeks, while dx 2, dy 6 starting at x
            // 300 on a player 1080 wide is brightness, because 300 < 540.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                scrollKind = SEEK;
            } else if (e1.getX() < listener.getPlayerWidth() / 2) {
                scrollKind = BRIGHTNESS;
            } else {
                scrollKind = VOLUME;
            }
        }
        if (scrollKind == SEEK) {
            listener.onFastSeekGesture(e1, e2, distanceX, distanceY);
        } else if (scrollKind == BRIGHTNESS) {
            listener.onBrightnessScrollGesture(e1, e2, distanceX, distanceY);
        } else {
            listener.onVolumeScrollGesture(e1, e2, distanceX, distanceY);
        }
        return true;
    }
}
