/*
 * Shows an on-screen indicator while the user changes screen brightness or music volume by
 * swiping, plus a separate animated fast-forward/rewind layout. adjustBrightness and adjustVolume
 * turn swipe distance into a new system value, apply it and post a show message through
 * magicHandler. onMessage then draws the icon and percent bar and schedules a hide 1500 ms later.
 * Brightness is saved as a percent under BRIGHTNESS_KEY and reapplied when the view is built. The
 * context must be an Activity, because it is cast to one for the handler and for the brightness
 * calls. Most methods first call PatchProxy.proxy and return at once when its result reports
 * isSupport.
 */
package com.dranorex.module.player.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.lib.utils.DYDeviceUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.handler.DYIMagicHandler
import com.evmeto.lib.utils.handler.DYMagicHandler
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory
import com.evmeto.module.player.R
import kotlin.math.roundToInt

/**
 * Description : 亮度、声音、快进和快退
 * PackageName : com.dranorex.module.player.view
 */
class PlayerIndicatorView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), DYIMagicHandler, DYMagicHandler.MessageListener {
    /**
     * Reads and sets the STREAM_MUSIC volume; it is fetched once in init.
     */
    private val audioManager: AudioManager

    var mBrightnessVolumeLayout: LinearLayout? = null
    private var iconImage: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var speedLayout: View? = null

    private var magicHandler: DYMagicHandler<*>? = null

    private var volumeEnabled = true
    private var brightnessEnabled = true
    /**
     * The last brightness computed by adjustBrightness, in the 0..1 range; it is -1 until the
     * first adjustment.
     */
    private var brightness = -1f
    /**
     * Brightness change summed from swipes, as a fraction of full brightness. It carries over
     * between calls until it reaches 0.01 in size, and is reset to 0 after each applied update.
     */
    private var brightnessDelta = 0f
    /**
     * Raw swipe distance summed across adjustVolume calls until it passes the one-step threshold;
     * it is reset to 0 once a new volume is set.
     */
    var volumeIncrease = 0f
    /**
     * Created lazily by findCachedViewById; it maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The handler is created before inflation, so it already exists when initViews runs and
        // when any swipe arrives.
        initMagicHandler()
        inflate(context, R.layout.video_volume_brightness_view, this)
        initViews()
    }

    private fun initMagicHandler() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(
                    0
                ), this, patchRedirect, false, 4559, arrayOfNulls(0), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // The cast throws if this view is built with a context that is not an Activity. Messages
        // sent through the handler come back to onMessage.
        magicHandler = DYMagicHandlerFactory.create(context as Activity, this)
        magicHandler?.setMessageListener(this)
    }

    private fun initViews() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(
                    0
                ), this, patchRedirect, false, 4557, arrayOfNulls(0), Void.TYPE
            ).isSupport
        ) {
            return
        }
        mBrightnessVolumeLayout = findViewById<View>(R.id.player_brightness_volume_layout) as LinearLayout?
        mBrightnessVolumeLayout?.setVisibility(GONE)
        iconImage = findViewById(R.id.icon_image)
        progressBar = findViewById(R.id.progressBar)
        speedLayout = findViewById(R.id.speed_layout)
        val speedImage: ImageView = findViewById(R.id.speed_image)
        (speedImage.getBackground() as AnimationDrawable).start()
        // 记住上一次手动调整的屏幕亮度，第一次不设置亮度记住
        val savedBrightness: Int = DYKV.getInstance().getInt(BRIGHTNESS_KEY)
        // Stored values are whole percents written by adjustBrightness, so 40 is applied as 0.4. A
        // stored value of 0 or less leaves the current screen brightness unchanged.
        if (savedBrightness > 0) {
            DYDeviceUtils.setScreenBrightness(context as Activity, savedBrightness / 100f)
        }
    }

    /**
     * 亮度调节指示器
     *
     * @param progress 当前进度
     * @param max      亮度最大值
     */
    private fun showBrightnessIndicator(progress: Int, max: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    progress,
                    max
                ), this, patchRedirect, false, 4560,
                arrayOf(
                    Int::class.java,
                    Int::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        mBrightnessVolumeLayout?.setVisibility(VISIBLE)
        // The icon's resource id is kept in a view tag, so the image is only reset when the kind
        // of indicator changes, not on every update.
        val icon: Int? = iconImage?.getTag(R.id.icon_image) as Int?
        if (icon == null || icon != R.drawable.icon_brightness) {
            iconImage?.setImageResource(R.drawable.icon_brightness)
            iconImage?.setTag(R.id.icon_image, R.drawable.icon_brightness)
        }
        // Integer percent of max; for example, 8 of 15 gives 53.
        progressBar?.setProgress(progress * 100 / max)
    }

    /**
     * 音量调节指示器
     *
     * @param progress 当前进度
     * @param max      最大进度
     */
    private fun showVolumeIndicator(progress: Int, max: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    progress,
                    max
                ), this, patchRedirect, false, 4561,
                arrayOf(
                    Int::class.java,
                    Int::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        mBrightnessVolumeLayout?.setVisibility(VISIBLE)
        val icon: Int? = iconImage?.getTag(R.id.icon_image) as Int?
        if (progress == 0) {
            if (icon == null || icon != R.drawable.icon_mute) {
                iconImage?.setImageResource(R.drawable.icon_mute)
                iconImage?.setTag(R.id.icon_image, R.drawable.icon_mute)
            }
        } else {
            if (icon == null || icon != R.drawable.icon_voice) {
                iconImage?.setImageResource(R.drawable.icon_voice)
                iconImage?.setTag(R.id.icon_image, R.drawable.icon_voice)
            }
        }
        progressBar?.setProgress(progress * 100 / max)
    }

    /**
     * 开始|结束 亮度和声音调节控制
     *
     * @param enabled
     */
    fun setIndicatorsEnabled(enabled: Boolean) {
        // This only flips the flags. The adjust methods check them and return without changing
        // anything while they are off.
        volumeEnabled = enabled
        brightnessEnabled = enabled
    }

    /**
     * 隐藏指示器
     */
    fun hideIndicator() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(
                    0
                ), this, patchRedirect, false, 4558, arrayOfNulls(0), Void.TYPE
            ).isSupport
        ) {
            return
        }
        mBrightnessVolumeLayout?.setVisibility(GONE)
    }

    /**
     * 调节屏幕亮度操作
     *
     * @param upOrDown 滑动距离
     */
    fun adjustBrightness(upOrDown: Float) {
        if (PatchProxy.proxy(
                arrayOf<Any>(upOrDown),
                this,
                patchRedirect,
                false,
                4564,
                arrayOf(Float::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        if (!brightnessEnabled) {
            return
        }
        // Swipe distance becomes a fraction of view height, scaled by 1/SWIPE_RATIO. On a
        // 1000-pixel view, a 40-pixel swipe gives 40 / 1000 / 0.8 = 0.05, so 80% of the height
        // spans the full range.
        val delta = upOrDown / height / SWIPE_RATIO
        brightnessDelta += delta
        // Changes smaller than 0.01 stay in brightnessDelta and are added to the next swipe
        // instead of being dropped.
        if (Math.abs(brightnessDelta.toDouble()) < 0.01) {
            return
        }
        // The delta is added to the window's current brightness, not to the cached field.
        brightness = DYDeviceUtils.getScreenBrightness(context as Activity)
        brightness = clamp(brightness + brightnessDelta, 0f, 1f)
        // The value is rounded to a whole percent: 0.456 becomes 46, which is then applied as 0.46
        // and saved.
        val i = (brightness * 100).roundToInt()
        // At 0 percent the brightness is neither applied nor saved, but the indicator below is
        // still shown with 0.
        if (i > 0) {
            DYDeviceUtils.setScreenBrightness(context as Activity, i / 100f)
            DYKV.getInstance().putInt(BRIGHTNESS_KEY, i)
        }
        // arg1 carries the percent and arg2 the maximum of 100 for showBrightnessIndicator.
        magicHandler?.let {
            it.sendMessage(
                it.obtainMessage(MSG_SHOW_BRIGHTNESS, i, 100)
            )
        }
        brightnessDelta = 0f
    }

    /**
     * 快进 OR 快退
     *
     * @param visible true = 开始监听
     */
    fun setSpeedLayoutVisible(visible: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    visible
                ), this, patchRedirect, false, 4563,
                arrayOf(
                    java.lang.Boolean.TYPE
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }

        speedLayout?.setVisibility(if (visible) VISIBLE else GONE)
        // While the speed layout shows, content is centered only horizontally; otherwise it is
        // fully centered. Showing the speed layout also hides the brightness/volume indicator, so
        // the two never appear together.
        gravity = if (visible) Gravity.CENTER_HORIZONTAL else Gravity.CENTER
        if (visible) {
            mBrightnessVolumeLayout?.setVisibility(GONE)
        }
    }

    /**
     * 调节音量
     *
     * @param upOrDown 滑动距离
     */
    fun adjustVolume(upOrDown: Float) {
        if (PatchProxy.proxy(
                arrayOf<Any>(upOrDown),
                this,
                patchRedirect,
                false,
                4565,
                arrayOf(Float::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        if (!volumeEnabled) {
            return
        }
        val streamVolume: Int =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) //获取当前值
        volumeIncrease += upOrDown
        val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The code waits until the summed distance is worth one volume step. With a 1000-pixel
        // height and a maximum of 15, the threshold is 1000 * 0.8 / 15 ≈ 53.3 pixels.
        if (Math.abs(volumeIncrease) > height * SWIPE_RATIO / streamMaxVolume) {
            // Distance becomes steps on the same scale. For example, 60 pixels gives 60 * 15 /
            // 1000 / 0.8 = 1.125, so volume 7 becomes 8.125, which is clamped to 0..15 and rounded
            // to 8.
            var targetVolume =
                clamp(streamVolume + volumeIncrease * streamMaxVolume / height / SWIPE_RATIO, 0f, streamMaxVolume.toFloat()).roundToInt()
            targetVolume = if (targetVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            } else if (targetVolume < 0) {
                0
            } else {
                targetVolume
            }
            // FLAG_SHOW_UI also makes the system show its own volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI)
            volumeIncrease = 0f
            // Passes the new volume and the maximum, so the indicator can show them as a percent.
            val targetMessage: Message =
                magicHandler!!.obtainMessage(MSG_SHOW_VOLUME, targetVolume, streamMaxVolume)
            magicHandler!!.sendMessage(targetMessage)
        }
    }

    fun clearViewCache() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(
                    0
                ), this, patchRedirect, false, 4568, arrayOfNulls(0), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Clears the id-to-view map, so later findCachedViewById calls look the views up again.
        viewCache?.clear()
    }

    override fun onMessage(msg: Message) {
        if (PatchProxy.proxy(
                arrayOf<Any>(msg),
                this,
                patchRedirect,
                false,
                4562,
                arrayOf(Message::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        when (msg.what) {
            // Each show message cancels any pending hide and schedules a new one 1500 ms away. The
            // indicator therefore stays up during a swipe and hides 1.5 s after the last change.
            MSG_SHOW_BRIGHTNESS -> {
                magicHandler?.removeMessages(MSG_HIDE)
                magicHandler?.sendEmptyMessageDelayed(MSG_HIDE, 1500)
                showBrightnessIndicator(msg.arg1, msg.arg2)
            }

            MSG_SHOW_VOLUME -> {
                magicHandler?.removeMessages(MSG_HIDE)
                magicHandler?.sendEmptyMessageDelayed(MSG_HIDE, 1500)
                showVolumeIndicator(msg.arg1, msg.arg2)
            }

            MSG_HIDE -> hideIndicator()
        }
    }

    override fun onDetachedFromWindow() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(
                    0
                ), this, patchRedirect, false, 4566, arrayOfNulls(0), Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onDetachedFromWindow()
        // Drops all pending show and hide messages, so none of them runs after the view leaves the
        // window.
        magicHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * 把v约束在[min, max] 之间
     *
     * @param v
     * @param min
     * @param max
     * @return
     */
    private fun clamp(v: Float, min: Float, max: Float): Float {
        // For example, clamp(1.2f, 0f, 1f) gives 1f and clamp(-0.1f, 0f, 1f) gives 0f.
        return if (v > max) max else if (v < min) min else v
    }

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null

        /**
         * This is the fraction of view height a swipe must cover to span the full brightness or
         * volume range.
         */
        const val SWIPE_RATIO = 0.8f

        /**
         * 消息
         */
        const val MSG_SHOW_BRIGHTNESS = 3
        const val MSG_SHOW_VOLUME = 4
        const val MSG_HIDE = 6

        /**
         * 调节亮度的保存key
         */
        const val BRIGHTNESS_KEY = "player_activity_brightness_value"
    }

    fun findCachedViewById(resId: Int): View? {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(
                Integer.valueOf(
                    resId
                )
            ), this, patchRedirect, false, 4567,
            arrayOf(
                Integer.TYPE
            ), View::class.java
        )
        if (result.isSupport) {
            return result.result as View?
        }
        // The map is built on first use. When an id has no entry or a null entry, findViewById is
        // called and its result is stored.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

}
