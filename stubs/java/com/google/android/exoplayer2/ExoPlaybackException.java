/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.ExoPlaybackException (com.google.android.exoplayer:exoplayer is not served):
 * only the type, which app.player.defaults names in its empty default-method helpers.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
