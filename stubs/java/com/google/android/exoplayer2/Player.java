/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.Player (com.google.android.exoplayer:exoplayer is not served):
 * the type, the playback states, and the two EventListener callbacks the code overrides (default methods, as in 2.x).
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
