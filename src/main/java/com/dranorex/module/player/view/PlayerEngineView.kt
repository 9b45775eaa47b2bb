/*
 * Hosts a video SurfaceView and a transparent overlay SurfaceView, hands both surfaces to the
 * wrapped playback engine, and sizes the video view for a chosen display mode. Each SurfaceHolder
 * callback stores its surface and calls bindSurfaces, which acts only once both exist. It then
 * either rebinds the surfaces to a wrap that is already playing or paused, or starts playback from
 * videoUrl (or the wrap's own mediaPath). setEvlaRex must run before the surfaces are created,
 * since nothing else triggers binding. Observers on three activity-scoped view models drive
 * resizing, DRT mode and pinch zoom.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.dalroro.playenginesdk.EvlaRex
import com.evmeto.lib.dylog.log.StepLog
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.orhanobut.logger.MasterLog
import com.dranorex.module.player.viewmodel.PlayListViewModel

class PlayerEngineView : FrameLayout {
    /**
     * Surface of playerView, given to the engine as its decode surface; null from surfaceDestroyed
     * until the next surfaceCreated.
     */
    private var decodeSurface: Surface? = null
    /**
     * Surface of subtitleView, passed to play and setRenderSurface as the render target and also
     * published to PlayListViewModel.
     */
    private var surface: Surface? = null
    private var evlaRexWrap: EvlaRexWrap? = null
    private var videoUrl: String? = null
    /**
     * Current zoom factor last applied by updateScale; it is the start value of the next
     * ScaleAnimation and is assigned 1 at the end of the constructor.
     */
    private var scale: Float
    /**
     * Pivot of the zoom animation in pixels, recomputed when updateScale receives state 2.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Created lazily by findCachedView; maps view ids to lookup results, which may be null.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var playerView: SurfaceView? = null
    private var subtitleView: SurfaceView? = null
    private var loadingView: ProgressBar? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Attaching to this frame makes the layout's children this view's children, so the
        // findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.video_player_engine_view, this, true)
        playerView = findViewById(R.id.player_view)
        subtitleView = findViewById(R.id.subtitle_view)
        if (playerView != null && playerView!!.holder != null) {
            playerView!!.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    // Whichever of the two surfaces is created second is the one whose
                    // bindSurfaces call actually binds.
                    decodeSurface = holder.surface
                    bindSurfaces()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Cleared so that a later bindSurfaces never passes a destroyed surface.
                    decodeSurface = null
                }
            })
        }
        if (subtitleView != null) {
            // Media-overlay Z order layers this surface above playerView's surface.
            subtitleView!!.setZOrderMediaOverlay(true)
        }
        if (subtitleView != null && subtitleView!!.holder != null) {
            // A translucent format lets playerView show through wherever nothing is drawn on this
            // surface.
            subtitleView!!.holder.setFormat(PixelFormat.TRANSPARENT)
        }
        if (subtitleView != null && subtitleView!!.holder != null) {
            subtitleView!!.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    surface = holder.surface
                    PlayListViewModel.surface = surface
                    bindSurfaces()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    if (evlaRexWrap != null) {
                        // Forwards the overlay surface's new pixel size to the wrap.
                        evlaRexWrap!!.resize(width, height)
                    }
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    surface = null
                }
            })
        }
        loadingView = findViewById(R.id.player_loading)
        // Observers exist only when the context is a FragmentActivity; otherwise layout updates
        // come only from onConfigurationChanged and onVideoHeaderChanged.
        if (context is FragmentActivity) {
            ViewModelProvider(context).get(
                SizeViewModel::class.java
            ).size.observe(
                context
            ) { integer ->
                val kv = DYKV.getInstance(PlayerMoreView::class.java.name)
                // Saved before updateLayout because updateLayout reads the mode back from this
                // same store.
                kv.putInt(PlayerMoreView.KEY_SIZE, integer)
                updateLayout()
            }
            // aBoolean == true treats a null value as false.
            ViewModelProvider(context).get(
                DrtViewModel::class.java
            ).drtLiveData.observe(context) { aBoolean ->
                // DRT模式
                evlaRexWrap?.engine?.enableDRTMode(aBoolean == true, decodeSurface, playerView)
            }
            ViewModelProvider(context)
                .get(ScaleViewModel::class.java)
                .scale
                .observe(
                    context
                ) { scaleModel -> updateScale(scaleModel) }
        }
        scale = 1f
    }

    /**
     * Sizes playerView against the screen using the persisted "size" mode (default SIZE_WRAP) and tells
     * the engine the matching display aspect.
     */
    private fun updateLayout() {
        val videoHeader = if (evlaRexWrap == null) null else evlaRexWrap!!.videoHeader
        val layoutParams = if (playerView == null) null else playerView!!.layoutParams
        val deviceWidth = DYWindowUtils.getScreenWidth()
        val deviceHeight = DYWindowUtils.getScreenHeight()
        // For rotation 90 or 270 the sides are swapped, so a 1920x1080 header gives headerWidth
        // 1080 and headerHeight 1920; with no header both are 1, a square ratio.
        val headerWidth =
            if (videoHeader == null) 1f else if (videoHeader.rotation == 90 || videoHeader.rotation == 270) videoHeader.height.toFloat() else videoHeader.width.toFloat()
        val headerHeight =
            if (videoHeader == null) 1f else if (videoHeader.rotation == 90 || videoHeader.rotation == 270) videoHeader.width.toFloat() else videoHeader.height.toFloat()
        val size = DYKV.getInstance(
            PlayerMoreView::class.java.name
        ).getInt(PlayerMoreView.KEY_SIZE, PlayerMoreView.SIZE_WRAP)
        StepLog.logMessage("PlayerEngineView", "headerWidth = $headerWidth")
        StepLog.logMessage("PlayerEngineView", "headerHeight = $headerHeight")
        StepLog.logMessage("PlayerEngineView", "deviceWidth = $deviceWidth")
        StepLog.logMessage("PlayerEngineView", "deviceHeight = $deviceHeight")
        StepLog.logMessage("PlayerEngineView", "headerRotation = " + videoHeader?.rotation)
        StepLog.logMessage("PlayerEngineView", "resources?.configuration?.orientation = " + resources?.configuration?.orientation)
        // Non-positive sides would make the ratios below divide by zero or go negative, so the
        // layout is left unchanged.
        if (headerWidth <= 0f || headerHeight <= 0f) return
        val deviceRatio = deviceWidth.toFloat() / deviceHeight
        // Fits the video inside the screen. With a 1080x2340 screen (ratio about 0.46) and a
        // 1920x1080 video (1.78), the width is 1080 and the height is 1080*1080/1920 = 607.
        if (size == PlayerMoreView.SIZE_WRAP) {
            if (headerWidth / headerHeight > deviceRatio) {
                layoutParams?.width = deviceWidth
                layoutParams?.height = (deviceWidth * headerHeight / headerWidth).toInt()
            } else {
                layoutParams?.width = (deviceHeight * headerWidth / headerHeight).toInt()
                layoutParams?.height = deviceHeight
            }
            evlaRexWrap?.engine?.setDisplayAspect(
                false,
                layoutParams?.width ?: 1, layoutParams?.height ?: 1
            )
        } else if (size == PlayerMoreView.SIZE_STRETCHING) {
            // Fills the screen exactly, ignoring the video's aspect.
            layoutParams?.width = deviceWidth
            layoutParams?.height = deviceHeight
            evlaRexWrap?.engine?.setDisplayAspect(
                false,
                deviceWidth, deviceHeight
            )
        } else if (size == PlayerMoreView.SIZE_FILL) {
            // Covers the screen, letting one side overflow. With the same numbers the height is
            // 2340 and the width is 2340*1920/1080 = 4160; the engine's first argument is true
            // only in this mode.
            if (headerWidth / headerHeight > deviceRatio) {
                layoutParams?.height = deviceHeight
                layoutParams?.width = (deviceHeight * headerWidth / headerHeight).toInt()
            } else {
                layoutParams?.width = deviceWidth
                layoutParams?.height = (deviceWidth * headerHeight / headerWidth).toInt()
            }
            evlaRexWrap?.engine?.setDisplayAspect(
                true,
                layoutParams?.width ?: 1, layoutParams?.height ?: 1
            )
        } else if (size == PlayerMoreView.SIZE_16_9) {
            // Boxes a 16:9 frame inside the screen; the engine then receives the ratio itself
            // rather than pixel sizes, as in the 4:3 branch.
            if (16f / 9f > deviceRatio) {
                layoutParams?.width = deviceWidth
                layoutParams?.height = (deviceWidth * 9f / 16f).toInt()
            } else {
                layoutParams?.height = deviceHeight
                layoutParams?.width = (deviceHeight * 16f / 9f).toInt()
            }
            evlaRexWrap?.engine?.setDisplayAspect(false, 16, 9)
        } else if (size == PlayerMoreView.SIZE_4_3) {
            if (4f / 3f > deviceRatio) {
                layoutParams?.width = deviceWidth
                layoutParams?.height = (deviceWidth * 3f / 4f).toInt()
            } else {
                layoutParams?.height = deviceHeight
                layoutParams?.width = (deviceHeight * 4f / 3f).toInt()
            }
            evlaRexWrap?.engine?.setDisplayAspect(false, 4, 3)
        }
        // The params were changed in place; setting them again applies the change. An unknown mode
        // reapplies them unchanged.
        playerView?.setLayoutParams(layoutParams)
    }

    private fun bindSurfaces() {
        // Both surfaces are required, and either callback may fire first.
        if (decodeSurface == null || surface == null) {
            return
        }
        // With no videoUrl the surfaces are always rebound first, then the wrap's own mediaPath is
        // replayed unless it is playing or paused; a null mediaPath is passed as an empty string.
        if (TextUtils.isEmpty(videoUrl)) {
            evlaRexWrap?.engine?.resetDecodeSurface(decodeSurface)
            if (evlaRexWrap != null) {
                evlaRexWrap!!.setRenderSurface(surface!!)
            }
            // states 1 and 2 keep the current playback, only the surfaces are rebound
            if (evlaRexWrap == null
                || evlaRexWrap!!.playState != EvlaRexWrap.STATE_PLAYING
                && evlaRexWrap!!.playState != EvlaRexWrap.STATE_PAUSED
            ) {
                if (evlaRexWrap != null) {
                    evlaRexWrap!!.play(
                        evlaRexWrap!!.mediaPath ?: "", surface, null
                    )
                }
            }
        } else {
            // With a videoUrl, a playing or paused wrap only gets the new surfaces.
            if (evlaRexWrap != null
                && evlaRexWrap!!.playState == EvlaRexWrap.STATE_PLAYING
                || evlaRexWrap != null
                && evlaRexWrap!!.playState == EvlaRexWrap.STATE_PAUSED
            ) {
                evlaRexWrap?.engine?.resetDecodeSurface(decodeSurface)
                if (evlaRexWrap != null) {
                    evlaRexWrap!!.setRenderSurface(surface!!)
                }
            } else {
                val codeMode = DYKV.getInstance("settings_config").getString("code_mode")
                MasterLog.c("code_mode = $codeMode")
                // A missing or any other code_mode value gives false, so DRT mode is turned off
                // before this play call.
                val engineMode = "hard" == codeMode
                // DRT模式
                evlaRexWrap?.engine?.enableDRTMode(engineMode, decodeSurface, playerView)
                if (evlaRexWrap != null) {
                    evlaRexWrap!!.play(
                        videoUrl ?: "", surface, null
                    )
                }
            }
        }
    }

    /**
     * scaleModel.scale acts as a state code: 1 animates to the gesture's scale factor, 2 resets
     * the zoom and sets the pivot, and 3 drops the animation if not zoomed in.
     */
    private fun updateScale(scaleModel: ScaleModel?) {
        val scale = scaleModel?.scale
        if (scale == 1) {
            val tempScale = scaleModel?.gestureDetector?.scaleFactor ?: 1f
            val scaleAnimation = ScaleAnimation(
                this.scale, tempScale, this.scale, tempScale, offsetX, offsetY
            )
            // fillAfter keeps the scaled transform after the animation ends; no duration is set on
            // it.
            scaleAnimation.fillAfter = true
            if (playerView != null) {
                playerView!!.startAnimation(scaleAnimation)
            }
            this.scale = tempScale
        } else if (scale == 2) {
            this.scale = 1f
            // Focus is converted to this view's coordinates. For the vertical pivot, half the gap
            // between screen and playerView height is removed: screen 2340, view 607, gap
            // (2340-607)/2 = 866 in integer division, so focusY 1200 with top 0 gives 334.
            offsetX = (scaleModel?.gestureDetector?.focusX ?: 0f) - left
            offsetY =
                ((scaleModel?.gestureDetector?.focusY ?: 0f) - top) - (DYWindowUtils.getScreenHeight() - (playerView?.height
                    ?: 0)) / 2
        } else if (scale == 3 && this.scale <= 1f) {
            if (playerView != null) {
                playerView!!.clearAnimation()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Screen width and height swap on rotation, so the fit is recomputed.
        updateLayout()
    }

    fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.visibility = GONE
        }
    }

    fun showLoading() {
        if (loadingView != null) {
            loadingView!!.visibility = VISIBLE
        }
    }

    fun onVideoHeaderChanged(videoHeader: EvlaRex.VideoHeader?) {
        // The layout reads the header from the wrap, not from this parameter.
        updateLayout()
    }

    fun setTransparent(transparent: Boolean) {
        if (transparent) {
            if (playerView != null) {
                // Color int 0 is fully transparent.
                playerView!!.setBackgroundColor(0)
            }
            if (subtitleView != null) {
                subtitleView!!.setBackgroundColor(0)
            }
        } else {
            if (playerView != null) {
                playerView!!.setBackgroundColor(Color.BLACK)
            }
            if (subtitleView != null) {
                subtitleView!!.setBackgroundColor(Color.BLACK)
            }
        }
    }

    fun setEvlaRex(evlaRexWrap: EvlaRexWrap?, videoUrl: String?) {
        // Only stores the values; binding happens on the next surfaceCreated, so surfaces that
        // already exist are not bound by this call.
        this.evlaRexWrap = evlaRexWrap
        this.videoUrl = videoUrl
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    fun findCachedView(id: Int): View? {
        // A stored null reads the same as a missing key, so ids that found nothing are searched
        // again on every call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
