/*
 * Turns touches on the player surface into playback actions. One-finger events go through a
 * GestureDetector whose VideoPlayerOnGestureListener calls back into the PlayerGestureListener
 * methods here, while a second finger sends move events to a pinch detector that publishes
 * ScaleModel values to ScaleViewModel. A horizontal drag computes a seek target that is shown
 * through UpdateProgressViewModel and PlayerControlViewModel but is applied to evlaRexWrap only on
 * release. A long press doubles the speed until release, and volume and brightness scrolls pass
 * their vertical distance to playerIndicatorView. The touch listener owns the release step, so
 * finishSeek and finishLongPress run only after earlier callbacks raise the seeking or longPressed
 * flag.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.player.R
import com.orhanobut.logger.MasterLog
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.view.gesture.PlayerGestureListener
import com.dranorex.module.player.view.gesture.ScaleGestureDetector
import com.dranorex.module.player.view.gesture.VideoPlayerOnGestureListener
import com.dranorex.module.player.viewmodel.PlayListViewModel

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

class PlayerGestureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr), PlayerGestureListener {

    private val tag = "PlayerGestureView"

    /**
     * Raised by onLongPress only after the speed change, and cleared on release once
     * finishLongPress has run.
     */
    private var longPressed: Boolean = false
    /**
     * Raised by onFastSeekGesture and consumed by the touch listener on ACTION_UP or
     * ACTION_CANCEL, which applies the seek once.
     */
    private var seeking: Boolean = false
    /**
     * Position at the last onDown; onFastSeekGesture overwrites it with the current position
     * before adding the drag offset.
     */
    private var downPosition: Long = 0

    /**
     * Last computed seek target, clamped to 0..duration; finishSeek sends it to the progress model
     * and to the player.
     */
    private var seekPosition: Long = 0

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.video_player_gesture_view, this, true)
    /**
     * The single-finger GestureDetector built in init uses this listener, and it reports back
     * through the PlayerGestureListener methods of this view.
     */
    val gestureListener = VideoPlayerOnGestureListener(context).apply {
        setPlayerGestureListener(this@PlayerGestureView)
    }
    /**
     * Speed to restore after a long press; it stays 1 until onLongPress reads the player's current
     * speed.
     */
    private var playbackSpeed: Float = 1.toFloat()
    /**
     * Assigned from outside; while it is null, volume, brightness and speed-label updates are
     * skipped.
     */
    var playerIndicatorView: PlayerIndicatorView? = null
    /**
     * Picks the detector that receives ACTION_MOVE: SEEK_GESTURE_STATE for one finger,
     * LONG_PRESS_GESTURE_STATE once a second finger is down.
     */
    private var gestureState = SEEK_GESTURE_STATE

    init {

        val gestureDetector = GestureDetector(context, gestureListener)
        val pinchToZoomGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector?): Boolean {

                // When PatchProxy reports support, its result is returned and the body below is
                // skipped; the same check opens every method in this class.
                val result = PatchProxy.proxy(arrayOf<Any?>(detector), this, patchRedirect, false, 4837, arrayOf<Class<*>>(ScaleGestureDetector::class.java), Boolean::class.javaPrimitiveType)
                if (result.isSupport) {
                    return result.result as Boolean
                }

                if (context is FragmentActivity) {
                    val model = ScaleModel()
                    // Each callback posts a fresh ScaleModel carrying the detector and a fixed
                    // code: 1 from onScale, 2 from onScaleBegin, 3 from onScaleEnd.
                    model.scale = 1
                    model.gestureDetector = detector
                    // The ViewModel is scoped to the FragmentActivity, so every observer of
                    // ScaleViewModel.scale in that activity gets this model; any other context
                    // type publishes nothing.
                    ViewModelProvider(context).get(ScaleViewModel::class.java).scale.setValue(model)

                }
                return false
            }

            override fun onScaleEnd(detector: ScaleGestureDetector?) {

                if (PatchProxy.proxy(arrayOf<Any?>(detector), this, patchRedirect, false, 4839, arrayOf<Class<*>>(ScaleGestureDetector::class.java), Void.TYPE).isSupport) {
                    return
                }

                if (context is FragmentActivity) {
                    val model = ScaleModel()
                    model.scale = 3
                    model.gestureDetector = detector
                    ViewModelProvider(context).get(ScaleViewModel::class.java).scale.setValue(model)
                }
            }

            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {

                val result = PatchProxy.proxy(arrayOf<Any?>(detector), this, patchRedirect, false, 4838, arrayOf<Class<*>>(ScaleGestureDetector::class.java), Boolean::class.javaPrimitiveType)
                if (result.isSupport) {
                    return result.result as Boolean
                }

                if (context is FragmentActivity) {
                    val model = ScaleModel()
                    model.scale = 2
                    model.gestureDetector = detector
                    ViewModelProvider(context).get(ScaleViewModel::class.java).scale.setValue(model)
                }

                return true
            }
        })
        setOnTouchListener { v, event ->

            val result = PatchProxy.proxy(arrayOf<Any?>(v, event), this, patchRedirect, false, 4314, arrayOf<Class<*>>(View::class.java, MotionEvent::class.java), Boolean::class.javaPrimitiveType)
            if (result.isSupport) {
                return@setOnTouchListener result.result as Boolean
            }
            // Release handling runs before the detectors see the event, so the pending seek and
            // the speed restore happen on lift or cancel even if no detector acts on it.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Each flag is cleared after its finish call, so a later release without a new
                // gesture does nothing.
                if (seeking) {
                    finishSeek()
                    seeking = false
                }
                if (longPressed) {
                    finishLongPress()
                    longPressed = false
                    PlayerDots.longPressVideo()
                }
            }
            // Masking strips the pointer index, so ACTION_POINTER_DOWN matches whichever pointer
            // is added.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_DOWN -> {
                    gestureState = LONG_PRESS_GESTURE_STATE
                }
                MotionEvent.ACTION_DOWN -> {
                    gestureState = SEEK_GESTURE_STATE
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    gestureState = SEEK_GESTURE_STATE
                }
            }

            // Each move goes to exactly one detector, chosen by gestureState, so a two-finger
            // pinch does not also drive seek, volume or brightness scrolls through
            // gestureDetector.
            if (event.action == MotionEvent.ACTION_MOVE) {
                if (gestureState == LONG_PRESS_GESTURE_STATE) {

                    return@setOnTouchListener pinchToZoomGestureDetector.onTouchEvent(event)
                } else if (gestureState == SEEK_GESTURE_STATE) {
                    return@setOnTouchListener gestureDetector.onTouchEvent(event)
                }
            }

            /* 调用两个外部的 Detector 分别进行 滑动以及双指处理 */
            gestureDetector.onTouchEvent(event) || pinchToZoomGestureDetector.onTouchEvent(event)
        }
    }

    private fun finishSeek() {

        if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4265, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
            return
        }
        // The release posts finished = false, while each drag step in onFastSeekGesture posts
        // true.
        val info = UpdateProgressInfo()
        info.finished = false
        info.progress = seekPosition

        (context as? FragmentActivity)?.let {
            ViewModelProvider(it).get(UpdateProgressViewModel::class.java).updateProgress.setValue(info)

            // Shows the control bar and hides the preview that onFastSeekGesture opened during the
            // drag.
            showControlBar()
            ViewModelProvider(it).get(PlayerControlViewModel::class.java).previewVisible.setValue(false)

        }
        // The player seeks only here, once per drag; without an activity context the UI steps
        // above are skipped but the seek still runs.
        evlaRexWrap?.seek(seekPosition, false)
    }

    private fun finishLongPress() {

        if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4266, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
            return
        }
        // Restores the speed saved in onLongPress.
        evlaRexWrap?.setPlaySpeed(playbackSpeed)
        // Hides the speed indicator shown in onLongPress.
        playerIndicatorView?.setSpeedLayoutVisible(false)
    }

    override fun onDoubleTapGesture(event: MotionEvent?) {

        if (PatchProxy.proxy(arrayOf<Any?>(event), this, patchRedirect, false, 4261, arrayOf<Class<*>>(MotionEvent::class.java), Void.TYPE).isSupport) {
            return
        }

        MasterLog.d(tag, "onDoubleTapGesture")

        // While PlayListViewModel.prepared is true, double tap, seek, scroll and long press do
        // nothing.
        if (PlayListViewModel.prepared) return
        // Only paused and playing are handled. Any other state is ignored.
        if (evlaRexWrap != null && evlaRexWrap!!.playState == EvlaRexWrap.STATE_PAUSED) {
            // A paused player resumes with pausePlay(false) and the control bar is shown; a
            // playing one pauses with pausePlay(true).
            evlaRexWrap?.pausePlay(false)

            showControlBar()
        } else if (evlaRexWrap != null && evlaRexWrap!!.playState == EvlaRexWrap.STATE_PLAYING) {
            evlaRexWrap?.pausePlay(true)

        }
    }

    override fun onDown(e: MotionEvent?) {

        if (PatchProxy.proxy(arrayOf<Any?>(e), this, patchRedirect, false, 4262, arrayOf<Class<*>>(MotionEvent::class.java), Void.TYPE).isSupport) {
            return
        }

        MasterLog.d(tag, "onDown")
        // Falls back to 0 when no player is attached.
        downPosition = evlaRexWrap?.position ?: 0L
    }

    override fun onFastSeekGesture(firstEvent: MotionEvent?, secondEvent: MotionEvent?, distanceX: Float, distanceY: Float) {

        if (PatchProxy.proxy(arrayOf<Any?>(firstEvent, secondEvent, distanceX, distanceY), this, patchRedirect, false, 4259, arrayOf<Class<*>?>(MotionEvent::class.java, MotionEvent::class.java, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType), Void.TYPE).isSupport) {
            return
        }

        MasterLog.d(tag, "onFastSeekGesture")
        if (PlayListViewModel.prepared) return
        // Set before the null and duration checks, so the release calls finishSeek even when this
        // call returns early.
        seeking = true

        if (firstEvent == null || secondEvent == null) return
        val duration = evlaRexWrap?.videoTimeLength ?: 0L
        // Without a positive duration no target can be scaled, and this check also keeps the
        // preview index below from dividing by zero.
        if (duration <= 0) return
        downPosition = evlaRexWrap?.position ?: 0L
        // The horizontal drag, as a fraction of the view width, is scaled to the duration and
        // divided by 6 with truncating Long division: width 1000, duration 600000 and a 500 px
        // drag give 300000, then 50000.
        seekPosition = ((secondEvent.x - firstEvent.x) / width * duration).roundToLong() / 6
        // Adds the offset to the current position and clamps the sum to 0..duration: from 100000
        // the target becomes 150000, and a drag past either end stops at 0 or 600000.
        seekPosition = min(duration.toLong(), max(downPosition + seekPosition, 0L))

        val info = UpdateProgressInfo()
        info.finished = true
        info.progress = seekPosition

        //当时长大于0时才显示
        val enablePreview = duration > 0
        if (enablePreview) {
            // Preview index in thousandths of the duration; in the example above, 150000 * 1000 /
            // 600000 = 250.
            onIndexChanged((seekPosition * 1000 / duration).toInt())
        }
        (context as? FragmentActivity)?.let {
            ViewModelProvider(it).get(UpdateProgressViewModel::class.java).updateProgress.setValue(info)
            // Keeps the control bar up for the whole drag; finishSeek calls showControlBar on
            // release.
            ViewModelProvider(it).get(PlayerControlViewModel::class.java).controlBarAction.setValue(ControlBarAction.FOREVER_SHOW)
            if (enablePreview) {
                ViewModelProvider(it).get(PlayerControlViewModel::class.java).previewVisible.setValue(true)
            }
        }
    }

    override fun onVolumeScrollGesture(firstEvent: MotionEvent?, secondEvent: MotionEvent?, distanceX: Float, distanceY: Float) {

        if (PatchProxy.proxy(arrayOf<Any?>(firstEvent, secondEvent, distanceX, distanceY), this, patchRedirect, false, 4257, arrayOf<Class<*>?>(MotionEvent::class.java, MotionEvent::class.java, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType), Void.TYPE).isSupport) {
            return
        }

        if (PlayListViewModel.prepared) return
        // Passes distanceY unchanged, and playerIndicatorView applies it to the volume.
        playerIndicatorView?.adjustVolume(distanceY)
    }

    override fun onBrightnessScrollGesture(firstEvent: MotionEvent?, secondEvent: MotionEvent?, distanceX: Float, distanceY: Float) {

        if (PatchProxy.proxy(arrayOf<Any?>(firstEvent, secondEvent, distanceX, distanceY), this, patchRedirect, false, 4258, arrayOf<Class<*>?>(MotionEvent::class.java, MotionEvent::class.java, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType), Void.TYPE).isSupport) {
            return
        }

        if (PlayListViewModel.prepared) return
        playerIndicatorView?.adjustBrightness(distanceY)
    }

    override fun onLongPress(e: MotionEvent?) {

        if (PatchProxy.proxy(arrayOf<Any?>(e), this, patchRedirect, false, 4263, arrayOf<Class<*>>(MotionEvent::class.java), Void.TYPE).isSupport) {
            return
        }
        // The player and prepared checks come before any state change, so a rejected long press
        // leaves longPressed false and the speed untouched.
        if (evlaRexWrap == null || evlaRexWrap!!.playState != EvlaRexWrap.STATE_PLAYING) {
            return
        }
        if (PlayListViewModel.prepared) return
        // Skips media that PlayerUtil.isAudioUrl flags, testing an empty path when there is no
        // current media.
        if (PlayerUtil.isAudioUrl(PlayListViewModel.currentMedia?.path ?: "")) return
        // Set only when the speed is raised, so only that long press's release runs
        // finishLongPress and logs the dot.
        longPressed = true

        // Saves the current speed, or 1 if there is no player, so finishLongPress restores that
        // speed rather than a fixed value.
        playbackSpeed = evlaRexWrap?.playSpeed ?: 1f
        evlaRexWrap?.setPlaySpeed(2.0f)

        //显示速度框
        playerIndicatorView?.setSpeedLayoutVisible(true)

    }

    override fun onSingleTapGesture(event: MotionEvent?) {

        if (PatchProxy.proxy(arrayOf<Any?>(event), this, patchRedirect, false, 4260, arrayOf<Class<*>>(MotionEvent::class.java), Void.TYPE).isSupport) {
            return
        }

        MasterLog.d(tag, "onSingleTapGesture")
        (context as? FragmentActivity)?.let {
            // Only posts TOGGLE to the control bar model, and unlike the other gestures it is not
            // gated by PlayListViewModel.prepared.
            ViewModelProvider(it).get(PlayerControlViewModel::class.java).controlBarAction.setValue(ControlBarAction.TOGGLE)
        }

    }

    override fun getPlayerWidth(): Float {

        val result = PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4264, arrayOf<Class<*>>(), Float::class.javaPrimitiveType)
        if (result.isSupport) {
            return result.result as Float
        }

        // Current laid-out width in pixels, which is 0 before layout.
        return width.toFloat()
    }


    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
        /**
         * Values for gestureState; the code only compares them for equality.
         */
        const val SEEK_GESTURE_STATE = 1
        const val LONG_PRESS_GESTURE_STATE = 2

    }

    /**
     * Lazily created map from view id to looked-up view, filled by findCachedView and emptied by
     * clearCache.
     */
    private var viewCache12: HashMap<Int, View?>? = null

    override fun clearCache() {

        if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4270, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
            return
        }
        viewCache12?.clear()
    }

    override fun findCachedView(id: Int): View? {

        val result = PatchProxy.proxy(arrayOf<Any?>(id), this, patchRedirect, false, 4269, arrayOf<Class<*>>(Int::class.java), View::class.java)
        if (result.isSupport) {
            return result.result as View?
        }

        if (viewCache12 == null) {
            viewCache12 = HashMap()
        }
        var view = viewCache12!![id]
        // A null lookup is stored as null, which reads back the same as a missing entry, so an
        // absent id is searched again on each call.
        if (view == null) {
            view = findViewById(id)
            viewCache12!![id] = view
        }
        return view
    }


}
