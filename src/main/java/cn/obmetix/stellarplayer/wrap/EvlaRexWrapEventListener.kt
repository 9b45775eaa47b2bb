/*
 * Declares the callbacks EvlaRexWrap delivers to its single registered listener; each one is
 * invoked from the wrap, most after it has updated its own fields. Implementers that want only a
 * few events can extend SimpleEvlaRexWrapEventListener.
 */
package cn.obmetix.stellarplayer.wrap

import android.graphics.Bitmap
import com.dalroro.playenginesdk.EvlaRex

/**
 * Events forwarded from the engine by EvlaRexWrap. onPlayStateChanged comes from setPlayState,
 * not directly from the engine.
 */
interface EvlaRexWrapEventListener {
    fun onAudioTrackSelected(audioTrack: EvlaRex.AudioTrack?)

    /**
     * The default stream index is not passed; read selectedAudioTrack on the wrap.
     */
    fun onAudioTracks(audioTracks: Array<out EvlaRex.AudioTrack?>?)

    fun onBuffered()

    fun onBuffering()

    fun onHdrSupport()

    fun onOnlyAudioMode()

    fun onPlayFailed()

    fun onPlayingEnded()

    fun onPlayingProgress(pts: Long, duration: Long)

    fun onPlayStateChanged(playState: Int)

    fun onSubtitleDownloaded(mediaFile: String?, subtitleFiles: Array<out String>?)

    fun onSubtitleLoaded(result: Boolean, filename: String?, msg: String?)

    fun onThumbnail(image: Bitmap?, bizType: Int)

    fun onVideoHeader(videoHeader: EvlaRex.VideoHeader?)
}
