/*
 * Gives every EvlaRexWrapEventListener callback an empty body, so a subclass overrides only the
 * events it cares about and ignores the rest. Passing an instance to setEventListener without
 * overriding anything receives every event and does nothing with it.
 */
package cn.obmetix.stellarplayer.wrap

import android.graphics.Bitmap
import com.dalroro.playenginesdk.EvlaRex

/**
 * Open so it can be subclassed; its override members stay open by default, so each can be
 * overridden again.
 */
open class SimpleEvlaRexWrapEventListener : EvlaRexWrapEventListener{
    override fun onAudioTrackSelected(audioTrack: EvlaRex.AudioTrack?)  {

    }

    override fun onAudioTracks(audioTracks: Array<out EvlaRex.AudioTrack?>?) {

    }

    override fun onBuffered() {

    }

    override fun onBuffering() {

    }

    override fun onHdrSupport() {

    }

    override fun onOnlyAudioMode() {

    }

    override fun onPlayFailed() {

    }

    override fun onPlayingEnded() {
    }

    override fun onPlayingProgress(pts: Long, duration: Long) {

    }

    override fun onPlayStateChanged(playState: Int) {
    }

    override fun onSubtitleDownloaded(mediaFile: String?, subtitleFiles: Array<out String>?) {
    }

    override fun onSubtitleLoaded(result: Boolean, filename: String?, msg: String?) {
    }

    override fun onThumbnail(image: Bitmap?, bizType: Int) {
    }

    override fun onVideoHeader(videoHeader: EvlaRex.VideoHeader?) {
    }
}
