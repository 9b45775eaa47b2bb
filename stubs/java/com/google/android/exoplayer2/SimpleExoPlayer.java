/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.SimpleExoPlayer (com.google.android.exoplayer:exoplayer is
 * not served). It decodes nothing, but answers as the player does: prepare() reports STATE_BUFFERING, then STATE_READY
 * when the source's local file can be read, or onPlayerError when it can't; with no decoder there is no clip length,
 * so a clip stays playing (no STATE_ENDED) until stop(), which reports STATE_IDLE and drops what prepare() had still to
 * report.
 * Listeners are called on the main looper, as the real player calls them on its application looper.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
    }

    public void setForegroundMode(boolean foregroundMode) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        report(STATE_BUFFERING);
        Uri uri = mediaSource instanceof ProgressiveMediaSource ? ((ProgressiveMediaSource) mediaSource).getUri() : null;
        final boolean readable = uri != null && uri.getPath() != null && new File(uri.getPath()).canRead();
        handler.post(() -> {
            if (!readable) {
                state = STATE_IDLE;
                for (Player.EventListener l : listeners) {
                    l.onPlayerError(new ExoPlaybackException());
                }
                return;
            }
            report(STATE_READY);
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (state != STATE_IDLE) {
            report(STATE_IDLE);
        }
    }

    private void report(int newState) {
        state = newState;
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
