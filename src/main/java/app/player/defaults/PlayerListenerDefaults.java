/*
 * Holds one static method per Player.EventListener callback, each taking the listener as its first
 * argument followed by that callback's own arguments. Every body is empty, so any call returns at
 * once without reading or changing the listener or its arguments. The methods share no state and
 * need no call order.
 */
package app.player.defaults;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Player.EventListener 各回调的空默认实现
 */
public final class PlayerListenerDefaults {

    /**
     * The manifest and reason are ignored, so a null manifest is accepted like any other.
     */
    public static void $default$onTimelineChanged(Player.EventListener baseListener, Timeline timeline, Object manifest, int reason) {
    }

    public static void $default$onTracksChanged(Player.EventListener baseListener, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    public static void $default$onLoadingChanged(Player.EventListener baseListener, boolean isLoading) {
    }

    public static void $default$onPlayerStateChanged(Player.EventListener baseListener, boolean playWhenReady, int playbackState) {
    }

    public static void $default$onRepeatModeChanged(Player.EventListener baseListener, int repeatMode) {
    }

    public static void $default$onShuffleModeEnabledChanged(Player.EventListener baseListener, boolean shuffleModeEnabled) {
    }

    /**
     * The error is not rethrown or logged here, so a caller that routes errors to this method sees
     * nothing happen.
     */
    public static void $default$onPlayerError(Player.EventListener baseListener, ExoPlaybackException error) {
    }

    public static void $default$onPositionDiscontinuity(Player.EventListener baseListener, int reason) {
    }

    public static void $default$onPlaybackParametersChanged(Player.EventListener baseListener, PlaybackParameters playbackParameters) {
    }

    public static void $default$onSeekProcessed(Player.EventListener baseListener) {
    }
}
