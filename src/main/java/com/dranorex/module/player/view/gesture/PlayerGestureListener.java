/*
 * Implemented by the player's gesture surface; each scroll method gets the down event that began
 * the gesture, the current event, and the distance moved since the previous scroll callback.
 */
package com.dranorex.module.player.view.gesture;

import android.view.MotionEvent;

/**
 * What the player's gesture surface does for each gesture VideoPlayerOnGestureListener tells apart.
 */
public interface PlayerGestureListener {
    void onDown(MotionEvent e);

    void onSingleTapGesture(MotionEvent event);

    void onDoubleTapGesture(MotionEvent event);

    void onLongPress(MotionEvent e);

    void onFastSeekGesture(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY);

    void onVolumeScrollGesture(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY);

    void onBrightnessScrollGesture(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY);

    /**
     * Read on a scroll's first move only; its half splits brightness from volume.
     */
    float getPlayerWidth();
}
