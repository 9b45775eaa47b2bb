/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.source.ProgressiveMediaSource (com.google.android.exoplayer:
 * exoplayer is not served): Factory(DataSource.Factory).createMediaSource(Uri); the source keeps its Uri (getUri is the
 * stand-in's own, read by the SimpleExoPlayer stand-in).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ProgressiveMediaSource implements MediaSource {
    private final Uri uri;

    private ProgressiveMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
