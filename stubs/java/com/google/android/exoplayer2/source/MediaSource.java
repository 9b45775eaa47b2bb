/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.source.MediaSource (com.google.android.exoplayer:exoplayer
 * is not served): only the type.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
