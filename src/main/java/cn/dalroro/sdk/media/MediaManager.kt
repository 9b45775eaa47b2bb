/*
 * Plays one audio track at a time, from a raw resource or a URL, fading the volume in on start and
 * out on pause or release. Public calls only build messages, and every player operation runs on a
 * private HandlerThread through MediaManagerHandler. While a fade runs, dispatchMessage holds new
 * requests in pendingMessages, and notifyTimerEnd sends them once the fade finishes and the state
 * returns to idle. The player, volume and state are shared by these steps, and mediaId decides
 * which caller's pause, resume and release are accepted.
 */
package cn.dalroro.sdk.media

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.danikula.videocache.HttpProxyCacheServer
import java.io.IOException
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.module.base.manager.DYActivityManager

@SuppressLint("StaticFieldLeak")
object MediaManager {

    private lateinit var handler: MediaManagerHandler
    private lateinit var proxyCacheServer: HttpProxyCacheServer

    /**
     * Created, faded, paused and released only inside message handling on the handler thread.
     */
    private var player: MediaPlayer? = null
    /**
     * Context from the latest play call, used by MediaPlayer.create for resource playback.
     */
    private var context: Context? = null
    private var handlerThread: HandlerThread? = null

    var mediaId: String? = null
        private set

    private const val MSG_APPLY_ROW = 1
    private const val MSG_APPLY_URL = 2
    private const val MSG_PLAY_AUDIO = 3
    private const val MSG_PAUSE_AUDIO = 4
    private const val MSG_RELEASE_AUDIO = 5
    private const val MSG_UPDATE_FADE_IN = 6
    private const val MSG_UPDATE_FADE_OUT = 7

    private const val STATE_IDLE = 0
    private const val STATE_FADING_IN = 1
    private const val STATE_FADING_OUT = 2

    /**
     * Written on the handler thread and read in dispatchMessage on caller threads, hence volatile.
     */
    @Volatile
    private var state = STATE_IDLE

    /**
     * Fade level from 0 to 1; increaseVolume and decreaseVolume apply the current level and then
     * step it, so the player trails one step until the end branch sets the final value.
     */
    private var volume = 1f

    private const val FADE_DURATION = 300L
    private const val FADE_INTERVAL = 50L

    /**
     * Guarded by its own monitor; holds requests made while a fade is running.
     */
    private val pendingMessages = ArrayList<Message>()

    /**
     * The handler is bound to the new thread's looper, so all handleMessage work, including the
     * blocking prepare for URLs, runs off the caller's thread.
     */
    init {
        val name = "MediaManager${this.hashCode()}"
        handlerThread = HandlerThread(name).apply {
            this.start()
            handler = MediaManagerHandler(this.looper)
        }
        proxyCacheServer = HttpProxyCacheServer(DYEnvConfig.application)
    }


    /**
     * play checks resId first and url only when resId is null; looping and autoPlay default to
     * true.
     */
    class MediaParams {
        var resId: Int? = null
        var url: String? = null
        var looping: Boolean = true
        var autoPlay: Boolean = true
    }


    class MediaManagerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Any current player is stopped and released before the new one is created, so
                // only one player exists at a time.
                MSG_APPLY_ROW -> {
                    player?.let {
                        if (it.isPlaying) {
                            it.stop()
                        }
                    }
                    val params = msg.obj as MediaParams
                    player?.reset()
                    player?.release()
                    player = null
                    // resId is non-null here because play sends this message only when it is set.
                    player = MediaPlayer.create(context, params.resId!!)
                    if (params.looping) {
                        player?.isLooping = true
                    }
                    if (params.autoPlay) {
                        startFadeIn()
                    }
                }

                MSG_APPLY_URL -> {
                    player?.let {
                        if (it.isPlaying) {
                            it.stop()
                        }
                    }
                    val params = msg.obj as MediaParams
                    player?.reset()
                    player?.release()
                    player = null
                    player = MediaPlayer().apply {
                        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                        setAudioAttributes(audioAttributes)
                        try {
                            // The URL is played through the local caching proxy, and prepare
                            // blocks this thread until the source is ready. On IOException the new
                            // player is released and handling returns, leaving player null with no
                            // fade started.
                            setDataSource(proxyCacheServer.getProxyUrl(params.url))
                            prepare()
                        } catch (e: IOException) {
                            release()
                            return
                        }
                    }
                    if (params.looping) {
                        player?.isLooping = true
                    }
                    if (params.autoPlay) {
                        startFadeIn()
                    }
                }

                MSG_PLAY_AUDIO -> {
                    startFadeIn()
                }

                MSG_PAUSE_AUDIO -> {
                    // Pause and release share the fade-out; the flag decides whether the player is
                    // paused or torn down at zero volume.
                    startFadeOut(false)
                }

                MSG_RELEASE_AUDIO -> {
                    startFadeOut(true)
                }

                MSG_UPDATE_FADE_IN -> {
                    fadeInStep(msg.obj as UpdateParams)
                }

                MSG_UPDATE_FADE_OUT -> {
                    fadeOutStep(msg.obj as UpdateParams)
                }
            }
        }
    }


    /**
     * One instance is passed from message to message for the whole of a single fade.
     */
    class UpdateParams {
        var volumeStep: Float = 0f
        var release: Boolean = false
    }

    /**
     * Repeats every FADE_INTERVAL until volume equals 1; the clamp in increaseVolume makes that
     * equality hold once the running sum passes 1.
     */
    private fun fadeInStep(updateParams: UpdateParams) {
        if (volume == 1f) {
            player?.setVolume(1f, 1f)
            notifyTimerEnd()
            return
        }
        increaseVolume(updateParams.volumeStep)
        val message = handler.obtainMessage(MSG_UPDATE_FADE_IN)
        message.obj = updateParams
        handler.sendMessageDelayed(message, FADE_INTERVAL)
    }

    /**
     * At zero the player is released or paused, then held requests are flushed.
     */
    private fun fadeOutStep(updateParams: UpdateParams) {
        if (volume <= 0f) {
            player?.setVolume(0f, 0f)
            if (updateParams.release) {
                player?.stop()
                player?.reset()
                player?.release()
                player = null
            } else {
                player?.pause()
            }
            notifyTimerEnd()
            return
        }
        decreaseVolume(updateParams.volumeStep)
        val message = handler.obtainMessage(MSG_UPDATE_FADE_OUT)
        message.obj = updateParams
        handler.sendMessageDelayed(message, FADE_INTERVAL)
    }

    private fun increaseVolume(step: Float) {
        player?.setVolume(volume, volume)
        volume += step
        if (volume > 1f) {
            volume = 1f
        }
    }

    private fun decreaseVolume(step: Float) {
        player?.setVolume(volume, volume)
        volume -= step
        if (volume < 0f) {
            volume = 0f
        }
    }


    private fun notifyTimerEnd() {
        // Posted rather than run inline, so flushing happens after the current message. Held
        // messages are queued before state goes idle, but they run later on this same thread, so
        // they see the idle state.
        handler.post {
            synchronized(pendingMessages) {
                for (message in pendingMessages) {
                    handler.sendMessage(message)
                }
                pendingMessages.clear()
                state = STATE_IDLE
            }
        }
    }

    // While a fade is running, messages are held back and sent once it ends
    private fun dispatchMessage(message: Message) {
        // An apply or release supersedes whatever is held, so the queue is cleared first; pause
        // and play only append. Example: pause then play during a fade-in both run in order
        // afterwards, while a later play by URL drops them and only the new track is applied.
        synchronized(pendingMessages) {
            if (state == STATE_IDLE) {
                handler.sendMessage(message)
            } else {
                when (message.what) {
                    MSG_APPLY_ROW, MSG_APPLY_URL, MSG_RELEASE_AUDIO -> {
                        pendingMessages.clear()
                    }
                }
                pendingMessages.add(message)
            }
        }
    }


    /**
     * Starts from silence without checking state, so every apply or play restarts the fade. Step
     * is 1 / (300 / 50) = 1/6, about six 50 ms steps to full volume.
     */
    private fun startFadeIn() {
        state = STATE_FADING_IN
        volume = 0f
        player?.start()
        val volumeStep = 1f / (FADE_DURATION / FADE_INTERVAL)
        val message = handler.obtainMessage(MSG_UPDATE_FADE_IN)
        val params = UpdateParams()
        params.volumeStep = volumeStep
        message.obj = params
        handler.sendMessageDelayed(message, FADE_INTERVAL)
    }

    /**
     * Ignored unless idle, and starts from full volume whatever the current level. Example: held
     * messages apply then pause are flushed together; the apply starts a fade-in first, so the
     * pause is dropped here.
     */
    private fun startFadeOut(release: Boolean) {
        if (state != STATE_IDLE) {
            return
        }
        state = STATE_FADING_OUT
        volume = 1f
        val message = handler.obtainMessage(MSG_UPDATE_FADE_OUT)
        val params = UpdateParams()
        params.volumeStep = 1f / (FADE_DURATION / FADE_INTERVAL)
        params.release = release
        message.obj = params
        handler.sendMessageDelayed(message, FADE_INTERVAL)
    }


    fun play(context: Context, mediaId: String, mediaParams: MediaParams) {
        // Context and mediaId are recorded before the request is sent, so pause, resume and
        // release for any other id are ignored from now on; with neither resId nor url set, only
        // these fields change.
        this.context = context
        this.mediaId = mediaId
        if (mediaParams.resId != null) {
            val message = handler.obtainMessage(MSG_APPLY_ROW)
            message.obj = mediaParams
            dispatchMessage(message)
        } else if (mediaParams.url != null) {
            val message = handler.obtainMessage(MSG_APPLY_URL)
            message.obj = mediaParams
            dispatchMessage(message)
        }
    }

    fun pause(mediaId: String) {
        if (this.mediaId != mediaId) {
            return
        }
        val message = handler.obtainMessage(MSG_PAUSE_AUDIO)
        dispatchMessage(message)
    }

    fun resume(mediaId: String) {
        if (this.mediaId != mediaId) {
            return
        }
        // No resume is sent while the activity count is zero.
        if (DYActivityManager.getInstance().getActivityCount() == 0) {
            return
        }
        val message = handler.obtainMessage(MSG_PLAY_AUDIO)
        dispatchMessage(message)
    }

    fun release(mediaId: String) {
        if (this.mediaId != mediaId) {
            return
        }
        val message = handler.obtainMessage(MSG_RELEASE_AUDIO)
        dispatchMessage(message)
    }
}
