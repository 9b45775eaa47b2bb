/*
 * Wraps one EvlaRex engine so callers get a playback state, cached media info and a single event
 * listener on top of it. The nested listener is registered in init; it copies engine callbacks
 * into the wrap's fields (header, position, audio tracks) and then forwards them to the optional
 * EvlaRexWrapEventListener. Control methods mostly pass straight to the engine through safe calls.
 * setPlayState is the central state change: it stores the value, tells the listener and mirrors
 * playing, paused and stopped to the DLNA renderer service when one is set. storePlayState changes
 * the stored state without any notification.
 */
package cn.obmetix.stellarplayer.wrap

import android.graphics.Bitmap
import android.view.Surface
import com.dalroro.playenginesdk.CompositeVideoView
import com.dalroro.playenginesdk.EvlaRex
import org.fourthline.cling.support.model.TransportInfo
import org.fourthline.cling.support.model.TransportState

/**
 * PlayEngine包装类
 */
class EvlaRexWrap {
    /**
     * Only one listener is held; setEventListener replaces it, and null stops all forwarding.
     */
    private var eventListener: EvlaRexWrapEventListener? = null
    /**
     * Every use goes through a safe call, so if this is set to null each control method does
     * nothing and videoTimeLength reads 0.
     */
    var engine: EvlaRex? = EvlaRex()

    /**
     * Set by progress callbacks and reset when a new file starts, so after a seek it keeps the
     * old value until the next progress report.
     */
    var position = 0L
        private set
    /**
     * Holds the last speed passed to setPlaySpeed, recorded even when the engine is null.
     */
    var playSpeed = 1f
        private set
    //存储播放状态
    var playState: Int = STATE_NONE
        /**
         * Written through setPlayState, which notifies, or storePlayState, which does not.
         */
        private set
    //播放流媒体地址
    var mediaPath: String? = null
    //播放视频头信息
    var videoHeader: EvlaRex.VideoHeader? = null
    /**
     * Read from the engine on each access; onPlayingEnded uses it as both position and duration of
     * the final progress report.
     */
    val videoTimeLength: Long
        get() = engine?.videoTimeLength ?: 0L
    //音轨列表
    var audioTracks: Array<out EvlaRex.AudioTrack?>? = null
        /**
         * Kept as the engine delivered it, null entries included; switchAudioTrackByStreamIdx
         * searches this array.
         */
        private set
    //选中的音轨
    var selectedAudioTrack: EvlaRex.AudioTrack? = null
    //字幕列表
    val subtitleList: EvlaRex.SubtitleList?
        get() = engine?.subtitleList

    //支持HDR
    var hdrSupported: Boolean = false
    //仅音频模式
    var onlyAudioMode = false
    var index = -1

    var startPosition = -1L

    /**
     * Plain ints handed to onPlayStateChanged; only PLAYING, PAUSED and STOPPED are also sent to
     * DLNA.
     */
    companion object {
        const val STATE_NONE = -1
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val STATE_STOPPED = 3
        const val STATE_ENDED = 4
        const val STATE_DISPOSED = 5
    }

    /**
     * 监听回调
     */
    private val engineListener = EvlaRexEventListener(this)
    /**
     * Updates the wrap's fields before forwarding each event, so a listener that reads the wrap
     * inside a callback sees the new values.
     */
    class EvlaRexEventListener(private val wrap: EvlaRexWrap) :
        EvlaRex.EvlaRexEventListener() {

        // A header is taken as playback having started: the state becomes PLAYING, which notifies
        // the listener and DLNA, before the header itself is forwarded.
        override fun onVideoHeader(header: EvlaRex.VideoHeader?) {
            wrap.videoHeader = header
            wrap.setPlayState(STATE_PLAYING)
            wrap.eventListener?.onVideoHeader(header)
        }

        // Only result 1 changes state; any other result is neither forwarded nor recorded.
        override fun onOpenResult(result: Int) {
            if (result == 1) {
                wrap.setPlayState(STATE_PLAYING)
            }
        }

        override fun onPlayingProgress(pts: Long, duration: Long) {
            wrap.position = pts
            wrap.eventListener?.onPlayingProgress(pts, duration)
        }

        // bizType passes through unchanged, so the answer can be matched to the
        // requestVideoThumbnail call that asked for it.
        override fun didRequestVideoThumbnail(image: Bitmap?, bizType: Int) {
            wrap.eventListener?.onThumbnail(image, bizType)
        }

        override fun onAudioTrackSelected(audioTrack: EvlaRex.AudioTrack?) {
            wrap.selectedAudioTrack = audioTrack
            wrap.eventListener?.onAudioTrackSelected(audioTrack)
        }

        // Selects the track whose streamIdx equals defaultStream; with streamIdx values 1 and 2
        // and defaultStream 2, the second is chosen. If several match, the last one wins; if none
        // match, the previous selection stays. The listener gets only the array.
        override fun onAudioTracks(audioTracks: Array<out EvlaRex.AudioTrack?>?, defaultStream: Int) {
            wrap.audioTracks = audioTracks
            audioTracks?.forEach {
                if (it != null && it.streamIdx == defaultStream) {
                    wrap.selectedAudioTrack = it
                }
            }
            wrap.eventListener?.onAudioTracks(audioTracks)
        }

        override fun onHDRSupport() {
            wrap.eventListener?.onHdrSupport()
        }

        // Failure uses the same ENDED state as a normal end, so listeners tell them apart by
        // onPlayFailed versus onPlayingEnded.
        override fun onPlayFailed() {
            wrap.setPlayState(STATE_ENDED)
            wrap.eventListener?.onPlayFailed()
        }

        // The state is set first, then a final progress report is synthesized with pts equal to
        // duration, so for a 120000 length position becomes 120000 before onPlayingEnded fires.
        override fun onPlayingEnded() {
            wrap.setPlayState(STATE_ENDED)
            onPlayingProgress(wrap.videoTimeLength, wrap.videoTimeLength)
            wrap.eventListener?.onPlayingEnded()
        }

        override fun onSubtitleDownloaded(mediaFile: String?, subtitleFiles: Array<out String>?) {
            wrap.eventListener?.onSubtitleDownloaded(mediaFile, subtitleFiles)
        }

        override fun onSubtitleLoaded(result: Boolean, subtitleFile: String?, title: String?) {
            wrap.eventListener?.onSubtitleLoaded(result, subtitleFile, title)
        }

        override fun onBuffering() {
            wrap.eventListener?.onBuffering()
        }

        override fun onBuffered() {
            wrap.eventListener?.onBuffered()
        }

        override fun onOnlyAudioMode() {
            wrap.eventListener?.onOnlyAudioMode()
        }

    }

    /**
     * Must stay below engineListener's declaration, because initializers and init blocks run in
     * textual order.
     */
    init {
        engine?.setCallbackListener(engineListener)
    }

    /**
     * 设置事件监听
     */
    fun setEventListener(listener: EvlaRexWrapEventListener?) {
        eventListener = listener
    }

    /**
     * 播放
     */
    fun play(path: String, surface: Surface? = null, compositeVideoView: CompositeVideoView? = null) {
        mediaPath = path
        // While PLAYING the file is not reopened: only the render window is swapped and the cached
        // header is sent again, so the new path is recorded but never reaches the engine. From
        // PAUSED or any other state the else branch opens the path afresh.
        if (playState == STATE_PLAYING) {
            engine?.resetRenderWindow(surface)
            eventListener?.onVideoHeader(videoHeader)
        } else {
            position = 0L
            // A composite view takes precedence over a surface when both are given.
            if (compositeVideoView != null) {
                engine?.play(path, compositeVideoView)
            } else if (surface != null) {
                engine?.play(path, surface)
            } else {
                //仅音频播放时，不设置surface
                engine?.play(path, null as Surface?)
            }
        }
    }

    /**
     * 请求视频缩略图
     */
    fun requestVideoThumbnail(width: Int, height: Int, bizType: Int, keyFrame: Boolean) {
        // The engine takes bizType first, unlike this method's parameter order.
        engine?.requestVideoThumbnail(bizType, width, height, keyFrame)
    }

    /**
     * 下一帧
     */
    fun requireNextVideoFrame() {
        engine?.requireNextVideoFrame()
    }

    /**
     * 上一帧
     */
    fun requirePreviousVideoFrame() {
        engine?.requirePreviousVideoFrame()
    }

    /**
     * 调整大小
     */
    fun resize(width: Int, height: Int) {
        engine?.resize(width, height)
    }

    /**
     * 旋转
     */
    fun rotate(degree: Int, axis: EvlaRex.Axis) {
        engine?.rotate(degree, axis)
    }

    /**
     * 跳转
     */
    fun seek(decodeTime: Long, seekToKeyFrame: Boolean) {
        engine?.seek(decodeTime, seekToKeyFrame)
    }

    /**
     * 设置BT业务
     */
    fun setBtBusiness() {
        // Passes the shared singleton, so alerts from every wrap reach StellarBTManager's
        // listeners.
        engine?.setBTBusiness(StellarBTManager.btBusiness)
    }

    /**
     * 设置播放状态
     */
    fun setPlayState(playState: Int) {
        // Stored before notifying, so a listener reading playState sees the new value.
        this.playState = playState
        eventListener?.onPlayStateChanged(playState)
        // NONE, ENDED and DISPOSED change only the local state and listener; nothing goes to DLNA
        // when dlnaRendererService is null.
        when (playState) {
            STATE_PLAYING -> {
                StellarPlayerManager.dlnaRendererService?.setTransportInfoControl(
                    TransportInfo(TransportState.PLAYING))
            }
            STATE_PAUSED -> {
                StellarPlayerManager.dlnaRendererService?.setTransportInfoControl(
                    TransportInfo(TransportState.PAUSED_PLAYBACK))
            }
            STATE_STOPPED -> {
                StellarPlayerManager.dlnaRendererService?.setTransportInfoControl(
                    TransportInfo(TransportState.STOPPED))
            }
        }
    }

    /**
     * 设置本地存储的播放状态
     */
    fun storePlayState(playState: Int) {
        // No listener call and no DLNA update.
        this.playState = playState
    }

    /**
     * 设置渲染Surface
     */
    fun setRenderSurface(surface: Surface) {
        engine?.resetRenderWindow(surface)
    }

    /**
     * 设置播放速度
     */
    fun setPlaySpeed(speed: Float) {
        playSpeed = speed
        engine?.setPlaySpeed(speed)
    }

    /**
     * 设置音量
     */
    fun setVolume(volume: Int) {
        engine?.setVolume(volume)
    }

    /**
     * 开始录屏
     */
    fun startRecordGif(path: String, gifWidth: Int, gifHeight: Int) {
        engine?.startRecordGIF(path, gifWidth, gifHeight)
    }

    /**
     * 结束播放
     */
    fun stop() {
        // The listener and DLNA see STOPPED before the engine is stopped.
        setPlayState(STATE_STOPPED)
        engine?.stop()
    }

    /**
     * 结束录屏
     */
    fun stopRecordGif() {
        engine?.stopRecordGIF()
    }

    /**
     * 切换音轨
     */
    fun switchAudioTrack(index: Int, path: String?) {
        engine?.switchAudioTrack(index, path)
    }

    /**
     * 按音频流序号切换音轨；序号不在音轨列表中时不切换
     */
    fun switchAudioTrackByStreamIdx(streamIdx: Int, path: String?) {
        // Turns a stream index into a list position: with streamIdx values 3, 5 and 7, streamIdx 5
        // gives index 1. A null list or no match gives -1, and nothing is switched.
        val index = audioTracks?.indexOfFirst { it?.streamIdx == streamIdx } ?: -1
        if (index >= 0) {
            switchAudioTrack(index, path)
        }
    }

    /**
     * 切换字幕
     */
    fun switchSubtitleTrack(index: Int, forcibly: Boolean) {
        engine?.switchSubtitleTrack(index, forcibly)
    }

    /**
     * 销毁播放器
     */
    fun dispose() {
        // DISPOSED reaches the listener but not DLNA.
        setPlayState(STATE_DISPOSED)
        engine?.dispose()
    }

    /**
     * 下载字幕
     */
    fun downloadSubtitle(savePath: String) {
        engine?.downloadSubtitle(savePath)
    }

    /**
     * 启用硬件解码
     */
    fun enableHardwareDecode(enable: Boolean) {
        engine?.enableHardwareDecode(enable)
    }

    /**
     * 加载字幕文件
     */
    fun loadSubtitleFromFile(filePath: String, forcibly: Boolean) {
        engine?.loadSubtitleFromFile(filePath, forcibly)
    }

    /**
     * 加载字幕文件列表
     */
    fun loadSubtitleFromFiles(files: List<String>) {
        engine?.loadSubtitleFromFiles(files.toTypedArray())
    }

    /**
     * 根据是否暂停刷新播放状态
     */
    fun pausePlay(pause: Boolean) {
        // Acts only on real transitions, pausing from PLAYING or resuming from PAUSED; pausing
        // while stopped or resuming while already playing is ignored and the engine is not called.
        // The state is set before the engine call.
        if (playState == STATE_PLAYING && pause) {
            setPlayState(STATE_PAUSED)
            engine?.pausePlay(pause)
        } else if (playState == STATE_PAUSED && !pause) {
            setPlayState(STATE_PLAYING)
            engine?.pausePlay(pause)
        }
    }
}
