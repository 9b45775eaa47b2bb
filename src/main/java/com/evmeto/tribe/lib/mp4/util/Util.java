package com.evmeto.tribe.lib.mp4.util;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.evmeto.tribe.lib.mp4.load.PlayerResponse;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Checks the engine and the player make before playing a response. A position range (first,
 * last) is the span of groups the host reports as on screen; before it reports one, the range is
 * (-1, -1) and holds nothing.
 */
public final class Util {

    private Util() {
    }

    public static boolean isOnBackgroundThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /**
     * A view can play while it is in a window that is shown; it may itself be hidden, as the engine
     * hides a view until its clip starts.
     */
    public static boolean isPlayable(PlayerView playerView) {
        return playerView != null && playerView.isAttachedToWindow()
                && playerView.getWindowVisibility() == View.VISIBLE;
    }

    /**
     * Some part of the view is on screen in a shown window; a visible view is always playable.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.isAttachedToWindow() && view.getWindowVisibility() == View.VISIBLE
                && view.getGlobalVisibleRect(new Rect());
    }

    public static boolean isInRange(PlayerResponse response, int first, int last) {
        if (response == null || response.getRequest() == null || response.getRequest().getDataSource() == null) {
            return false;
        }
        int group = response.getRequest().getDataSource().getPosition().getGroup();
        return group >= first && group <= last;
    }

    /**
     * The response exists, its view can play, and it is in the range, or any held response may
     * play (allowCached).
     */
    public static boolean shouldPlay(PlayerResponse response, int first, int last, boolean allowCached) {
        if (response == null || response.getRequest() == null || !isPlayable(response.getRequest().getPlayerView())) {
            return false;
        }
        return allowCached || isInRange(response, first, last);
    }
}
