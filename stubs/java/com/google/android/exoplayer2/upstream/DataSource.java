/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.upstream.DataSource (com.google.android.exoplayer:exoplayer
 * is not served): only the type and its Factory type.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
