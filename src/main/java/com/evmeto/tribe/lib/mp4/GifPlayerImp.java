/*
 * Plays one local media file at a time through a single shared ExoPlayer, shown in the PlayerView
 * carried by a PlayerResponse's request. The volatile busy flag gates play: play returns at once
 * while it is set. play sets it before preparing, and playback end, a player error or stop2 clear
 * it. The player and its event listener are created lazily on the first accepted play and reused
 * afterwards. The registered OnPlayChangeListener hears onStart when playback becomes ready, onEnd
 * when it finishes or the view is not playable, onError, and onStop.
 */
package com.evmeto.tribe.lib.mp4;

import android.net.Uri;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.tribe.lib.mp4.load.PlayerResponse;
import com.evmeto.tribe.lib.mp4.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class GifPlayerImp {

    /**
     * Callbacks are invoked only while a listener is set. onEnd can come from a finished playback
     * or from play rejecting an unplayable view.
     */
    public interface OnPlayChangeListener {
        void onError();

        void onEnd();

        void onStop();

        void onStart();
    }

    public static PatchRedirect patchRedirect;

    public static final GifPlayerImp instance = new GifPlayerImp();

    public static GifPlayerImp getInstance() {
        return instance;
    }

    /**
     * Read without a lock by isIdle. It is written inside synchronized play and cleared from
     * player callbacks and from stop2, hence volatile.
     */
    public volatile boolean busy = false;

    public SimpleExoPlayer player;

    public Player player2;

    public OnPlayChangeListener listener;

    public boolean isIdle() {
        return !busy;
    }

    /**
     * Missing response, context, file, request or view makes play return silently without touching
     * busy or the listener. Only the not-playable view case reports onEnd, so a caller waiting on
     * callbacks can move on.
     */
    public synchronized void play(PlayerResponse response) {
        if (PatchProxy.proxy(new Object[]{response}, this, patchRedirect, false, 787, new Class[]{PlayerResponse.class}, Void.TYPE).isSupport) {
            return;
        }
        if (busy) {
            return;
        }
        if (response == null || response.getContext() == null) {
            return;
        }
        if (response.getFile() == null || !response.getFile().exists()) {
            return;
        }
        if (response.getRequest() == null || response.getRequest().getPlayerView() == null) {
            return;
        }
        if (!Util.isPlayable(response.getRequest().getPlayerView())) {
            if (listener != null) {
                listener.onEnd();
            }
            return;
        }
        // Set before the player is prepared, so a second play arriving before this one ends stops
        // at the busy check.
        busy = true;
        // The listener is added only here, so it is registered exactly once for the reused player.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(response.getContext());
            player.setForegroundMode(true);
            // With playWhenReady set once at creation, each later prepare starts playback as soon
            // as the source is ready.
            player.setPlayWhenReady(true);

            player.addListener(new Player.EventListener() {
                public static PatchRedirect patchRedirect;

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if (PatchProxy.proxy(new Object[]{error}, this, patchRedirect, false, 824, new Class[]{ExoPlaybackException.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    // busy is cleared even without a listener. stop and onError run only when a
                    // listener is set.
                    busy = false;
                    if (listener != null) {
                        player.stop();
                        listener.onError();
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (PatchProxy.proxy(new Object[]{new Byte(playWhenReady ? (byte) 1 : (byte) 0), new Integer(playbackState)}, this, patchRedirect, false, 823, new Class[]{Boolean.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
                        return;
                    }
                    // ENDED frees the player for the next play. READY only reports the start and
                    // leaves busy set.
                    if (playbackState == Player.STATE_ENDED) {
                        busy = false;
                        if (listener != null) {
                            listener.onEnd();
                        }
                    } else if (playbackState == Player.STATE_READY) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                }
            });
        }
        // a view that already has a player is first bound to a spare one before the shared player is attached
        if (response.getRequest().getPlayerView().getPlayer() != null) {
            if (player2 == null) {
                // Created once and reused for every view that already had a player.
                player2 = ExoPlayerFactory.newSimpleInstance(response.getContext());
            }
            response.getRequest().getPlayerView().setPlayer(player2);
        }
        response.getRequest().getPlayerView().setPlayer(player);
        // The source is always the downloaded local file, wrapped as a file URI for
        // ProgressiveMediaSource.
        Uri uri = Uri.fromFile(response.getFile());
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(response.getContext(), com.google.android.exoplayer2.util.Util.getUserAgent(response.getContext(), "waiji"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
        // Each accepted play prepares the shared player with a new source, replacing whatever it
        // played before.
        player.prepare(mediaSource);
    }

    public void setListener(OnPlayChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears busy and reports onStop even when no player has been created yet. Unlike play, it is
     * not synchronized.
     */
    public void stop2() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 788, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (player != null) {
            player.stop();
        }
        busy = false;
        if (listener != null) {
            listener.onStop();
        }
    }
}
