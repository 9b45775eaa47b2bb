/*
 * Shows a video that is already playing as a draggable, pinch-resizable overlay window above other
 * apps, and tears that window down again. A caller passes a map holding the player's texture id to
 * showSuspensionWindow. It checks the overlay permission, then after a short delay builds the
 * window in showFloatWindow around the EvlaRexWrap registered under that id. The singleton keeps
 * the current window view, player and countdown timer in shared fields, and refuses to build a
 * second window while one is set. The window closes on its close button, when playback ends, when
 * the start-position countdown runs out, on screen-off, or through removeFloatWindow; its revert
 * button instead hands the still-running player back to VideoActivity. Each non-empty method first
 * calls PatchProxy.proxy and returns early, with that call's result where one is needed, when it
 * reports isSupport.
 */
package com.dranorex.module.player.window

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.annotation.RequiresApi

import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.obmetix.stellarplayer.wrap.SimpleEvlaRexWrapEventListener
import cn.obmetix.stellarplayer.wrap.StellarPlayerManager

import com.dalroro.tribe.alert.CommonAlertDialog
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.VideoActivity
import com.dranorex.module.player.manager.ScreenListener
import com.dranorex.module.player.viewmodel.PlayListViewModel

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A process-wide singleton holding the overlay view, so the window outlives the Activity that
 * opened it.
 */
@SuppressLint("StaticFieldLeak")
object PlayerWindowManager : ScreenListener.ScreenStateListener {
    /**
     * Handed to every PatchProxy.proxy call in this object and its listeners.
     */
    private var patchRedirect: PatchRedirect? = null
    /**
     * Root view of the overlay. Non-null means a window is shown or being built, and every
     * teardown path sets it back to null.
     */
    private var floatView: View? = null
    /**
     * Built on the application context when the object is first accessed.
     */
    private var screenListener = ScreenListener(DYEnvConfig.application)
    /**
     * Player bound to the current window, kept so removeFloatWindow can stop and release it; each
     * teardown path clears it.
     */
    private var evlaRex: EvlaRexWrap? = null
    /**
     * Kept so removeFloatWindow can cancel the start-position countdown of the current window.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Registers for screen events on first access of PlayerWindowManager, so screen-off handling
     * starts with the first use of this object.
     */
    init {
        screenListener.startListening(this)
    }

    override fun onScreenOn() {
    }

    /**
     * Turning the screen off tears down the window and player through removeFloatWindow, using the
     * application context.
     */
    override fun onScreenOff() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4849, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
            return
        }
        PlayerWindowManager.removeFloatWindow(DYEnvConfig.application)
    }

    override fun onUserPresent() {
    }

    //使用浮窗需要权限，悬浮窗只在android 6.0以上版本可以使用.
    @RequiresApi(android.os.Build.VERSION_CODES.M)
    fun showSuspensionWindow(
            contextApp: Context,
            playerData: Map<String, Any?>) {
        // Without overlay permission this only shows the dialog, and its button only opens the
        // settings page, so showing the window needs another call after the grant. With
        // permission, the window is built 500 ms later by a Handler bound to the calling thread's
        // Looper, so the caller needs a thread that has one, such as the main thread.
        if (PatchProxy.proxy(arrayOf<Any?>(contextApp, playerData), this, patchRedirect, false, 4845, arrayOf<Class<*>>(Context::class.java, Map::class.java), Void.TYPE).isSupport) {
            return
        }
        if (!Settings.canDrawOverlays(contextApp)) {
            showPermissionDialog(contextApp)
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4795, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
                        return
                    }
                    showFloatWindowEntry(contextApp, playerData)
                }
            }, 500)
        }
    }

    private fun showFloatWindowEntry(contextApp: Context, playerData: Map<String, Any?>) {
        // Only forwards to showFloatWindow, after the same PatchProxy check.
        if (PatchProxy.proxy(arrayOf<Any?>(contextApp, playerData), this, patchRedirect, false, 4850, arrayOf<Class<*>>(PlayerWindowManager::class.java, Context::class.java, Map::class.java), Void.TYPE).isSupport) {
            return
        }
        showFloatWindow(contextApp, playerData)
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun showFloatWindow(
            contextApp: Context,
            playerData: Map<String, Any?>) {
        if (PatchProxy.proxy(arrayOf<Any?>(contextApp, playerData), this, patchRedirect, false, 4848, arrayOf<Class<*>>(Context::class.java, Map::class.java), Void.TYPE).isSupport) {
            return
        }
        // Returns at once while a window exists, so repeated calls neither stack windows nor
        // rebind the player.
        if (floatView != null) {
            return
        }
        // Saves play-list state and played time before the calling page is finished below.
        PlayListViewModel.persistState()
        PlayListViewModel.savePlayedTime()
        //关闭页面
        if (contextApp is Activity) {
            // With an application context nothing is finished; with an Activity, the overlay
            // becomes the only place the video shows.
            contextApp.finish()
        }
        // playerData must map "textureId" to an Int; a missing or non-Int value makes this cast
        // throw before any window work.
        val textureId = playerData["textureId"] as Int

        val wManager = contextApp.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val wmParams = WindowManager.LayoutParams()
        // Inflated without a parent; its size and position come from wmParams when it is added
        // below.
        floatView = LayoutInflater.from(contextApp).inflate(R.layout.video_player_window, null)
        val closeImageView: ImageView = floatView!!.findViewById(R.id.video_image_close)
        val revertImageView: ImageView = floatView!!.findViewById(R.id.video_image_revert)
        val playImageView: ImageView = floatView!!.findViewById(R.id.video_image_play)
        val fastForwardView: ImageView = floatView!!.findViewById(R.id.video_image_fast_forward)
        val fastRewindView: ImageView = floatView!!.findViewById(R.id.video_image_fast_rewind)
        val controlView: View = floatView!!.findViewById(R.id.video_control_view)
        // A 1x1 default stands for a square video when the player has no header, which leads to a
        // square window a third of the screen height tall.
        var displayWidth = 1
        var displayHeight = 1

        // The player is looked up by the texture id as a string. When none is registered,
        // floatView is reset so the guard above doesn't block a later call.
        val evlaRexWrap = StellarPlayerManager.getPlayer(textureId.toString())
        if (evlaRexWrap == null) {
            floatView = null
            return
        }
        evlaRex = evlaRexWrap
        playImageView.setOnClickListener(object : View.OnClickListener {
            @Suppress("PLUGIN_WARNING")
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4281, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                // Playing is paused. Any other state resumes. The icon
                // shows the action the next tap performs.
                if (evlaRexWrap.playState == EvlaRexWrap.STATE_PLAYING) {
                    evlaRexWrap.pausePlay(true)
                    playImageView.setImageResource(R.drawable.icon_menu_play);
                } else {
                    evlaRexWrap.pausePlay(false)
                    playImageView.setImageResource(R.drawable.icon_menu_pause);
                }
            }
        })
        // Hides the control bar; ACTION_DOWN reposts it so the bar hides 10 s after the last
        // press.
        var runnable = object : Runnable {
            override fun run() {
                if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4485, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
                    return
                }
                controlView.visibility = View.INVISIBLE
            }
        }
        fastForwardView.setOnClickListener(object : View.OnClickListener {
            @Suppress("PLUGIN_WARNING")
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4750, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                // Skips ahead 10 s but not past the end: at 95 000 ms of a 100 000 ms video it
                // seeks to 100 000.
                var pos = min(evlaRexWrap.videoTimeLength, evlaRexWrap.position + 10 * 1000)
                evlaRexWrap.seek(pos, false)
            }
        })
        fastRewindView.setOnClickListener(object : View.OnClickListener {
            @Suppress("PLUGIN_WARNING")
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4844, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                // Steps back 10 s, stopping at 0: from 4 000 ms it seeks to 0.
                var pos = max(0L, evlaRexWrap.position - 10 * 1000)
                evlaRexWrap.seek(pos, false)
            }
        })

        // For 90 or 270 rotation, width and height are swapped so the window's aspect matches the
        // shown picture: a 1920x1080 stream rotated 90 becomes 1080x1920, a portrait window.
        val videoHeader = evlaRexWrap.videoHeader
        if (videoHeader != null) {
            displayWidth = videoHeader.width
            displayHeight = videoHeader.height
            val rotation = videoHeader.rotation
            if (rotation == 90 || rotation == 270) {
                displayWidth = videoHeader.height
                displayHeight = videoHeader.width
            }
        }
        // A paused player is resumed so the overlay starts out playing.
        if (evlaRexWrap.playState == EvlaRexWrap.STATE_PAUSED) {
            evlaRexWrap.pausePlay(false)
        }
        // Counts down from the player's startPosition in 1 s ticks, writing the remaining
        // milliseconds back into startPosition on each tick. When it finishes, the window is
        // removed and the player is saved, stopped and released, as the close button does.
        val timer = object : CountDownTimer(evlaRexWrap.startPosition, 1000) {
            override fun onFinish() {
                if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4307, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
                    return
                }
                // The let on floatView removes the view only if no other path has already closed
                // the window.
                floatView?.let { wManager.removeView(it); floatView = null }
                PlayListViewModel.savePlayedTimeForUrl(evlaRexWrap.mediaPath ?: "", evlaRexWrap.position)
                evlaRexWrap.stop()
                evlaRexWrap.dispose()
                evlaRex = null
            }

            override fun onTick(p0: Long) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4306, arrayOf<Class<*>>(java.lang.Long.TYPE), Void.TYPE).isSupport) {
                    return
                }
                evlaRexWrap.startPosition = p0;

            }
        }
        countDownTimer = timer
        // Started only for a non-negative startPosition; the field still holds the timer so later
        // cancel calls reach it.
        if (evlaRexWrap.startPosition >= 0) {
            timer.start();
        }
        // When playback ends, the final position is saved under the media path (an empty string
        // when there is none). The player is released and loses this listener, the window closes,
        // and the countdown is cancelled so onFinish can't act on the disposed player.
        evlaRexWrap.setEventListener(object : SimpleEvlaRexWrapEventListener() {

            override fun onPlayingEnded() {
                if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4820, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
                    return
                }
                super.onPlayingEnded()
                PlayListViewModel.savePlayedTimeForUrl(evlaRexWrap.mediaPath ?: "", evlaRexWrap.position)
                evlaRexWrap.stop()
                evlaRexWrap.dispose()
                evlaRexWrap.setEventListener(null)
                evlaRex = null
                floatView?.let { wManager.removeView(it); floatView = null }
                timer.cancel()
            }
        })
        // Each time this surface is created it becomes the engine's decode target; when the engine
        // is null, nothing is rebound.
        val playSurfaceView = floatView!!.findViewById<SurfaceView>(R.id.video_play_view)
        playSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                if (PatchProxy.proxy(arrayOf<Any?>(holder), this, patchRedirect, false, 4770, arrayOf<Class<*>>(SurfaceHolder::class.java), Void.TYPE).isSupport) {
                    return
                }
                evlaRexWrap.engine?.resetDecodeSurface(holder.surface)

            }

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
            }

        })
        // This second surface receives the render output. It is made transparent and ordered as a
        // media overlay above the first, so what it draws shows on top of the decoded video.
        val surfaceView = floatView!!.findViewById<SurfaceView>(R.id.video_and_subtitle_play_view)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                if (PatchProxy.proxy(arrayOf<Any?>(holder), this, patchRedirect, false, 4325, arrayOf<Class<*>>(SurfaceHolder::class.java), Void.TYPE).isSupport) {
                    return
                }
                val surface = holder.surface
                evlaRexWrap.setRenderSurface(surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
            }

        })
        surfaceView.holder?.setFormat(PixelFormat.TRANSPARENT)
        surfaceView.setZOrderMediaOverlay(true)
        // Close removes the window first, then saves the position, releases the player and cancels
        // the countdown.
        closeImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4299, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                floatView?.let { wManager.removeView(it); floatView = null }
                PlayListViewModel.savePlayedTimeForUrl(evlaRexWrap.mediaPath ?: "", evlaRexWrap.position)
                evlaRexWrap.stop()
                evlaRexWrap.dispose()
                evlaRex = null
                timer.cancel()
            }
        })

        // Revert, unlike close, neither stops nor disposes the player. It detaches the listener
        // and drops the reference, then starts VideoActivity with the same textureId used to find
        // the player, plus PlayListViewModel.fullscreen as "btPlayer".
        revertImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4480, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                floatView?.let { wManager.removeView(it); floatView = null }
                timer.cancel()
                evlaRexWrap.setEventListener(null)
                evlaRex = null
                val intent = Intent(contextApp, VideoActivity::class.java)
                intent.putExtra("textureId", textureId)
                intent.putExtra("btPlayer", PlayListViewModel.fullscreen)
                contextApp.startActivity(intent)
            }

        })
        // Per-window touch state: the last raw position for incremental drags, the down position,
        // and the mode described on touchState.
        floatView!!.setOnTouchListener(object : View.OnTouchListener {
            var wmLastParamsX = 0
            var wmLastParamsY = 0
            var wmDownX = 0f
            var wmDownY = 0f
            var touchState = 0 // 0:缩放结束后等待重新按下 1:双指缩放  2:单指拖动
            // Pinch sizing keeps the aspect ratio captured at gesture start.
            val scaleGestureDetector = ScaleGestureDetector(contextApp, object : ScaleGestureDetector.OnScaleGestureListener {
                var startSpan = 0f
                var scaleWidth = 0f
                var scaleHeight = 0f
                var startWidth = 0f
                var startHeight = 0f
                // Scales the side that was longer at gesture start by currentSpan/startSpan and
                // derives the other side from the start ratio. Portrait: height is clamped between
                // a third of the screen height and the full height, then width is capped at screen
                // width and height recomputed. Landscape: width is clamped between half and full
                // screen width. Example: start 438x780, startSpan 200, span 300 gives height 1170
                // and width 1170*438/780 = 657.
                override fun onScale(p0: ScaleGestureDetector?): Boolean {
                    val patchRedirectResult = PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4338, arrayOf<Class<*>>(ScaleGestureDetector::class.java), java.lang.Boolean.TYPE)
                    if (patchRedirectResult.isSupport) {
                        return (patchRedirectResult.result as Boolean)
                    }
                    val span0 = p0?.currentSpan ?: 0f
                    if (startWidth < startHeight) {
                        scaleHeight = startHeight * (span0 / startSpan)
                        if (scaleHeight > DYWindowUtils.getScreenHeight()) {
                            scaleHeight = DYWindowUtils.getScreenHeight().toFloat()
                        }
                        if (scaleHeight < DYWindowUtils.getScreenHeight() / 3) {
                            scaleHeight = DYWindowUtils.getScreenHeight() / 3.toFloat()
                        }
                        scaleWidth = scaleHeight * (startWidth / startHeight)
                        if (scaleWidth > DYWindowUtils.getScreenWidth()) {
                            scaleWidth = DYWindowUtils.getScreenWidth().toFloat()
                            scaleHeight = scaleWidth * (startHeight / startWidth)
                        }
                    } else {
                        scaleWidth = startWidth * (span0 / startSpan)
                        if (scaleWidth > DYWindowUtils.getScreenWidth()) {
                            scaleWidth = DYWindowUtils.getScreenWidth().toFloat()
                        }
                        if (scaleWidth < DYWindowUtils.getScreenWidth() / 2) {
                            scaleWidth = DYWindowUtils.getScreenWidth() / 2.toFloat()
                        }
                        scaleHeight = scaleWidth * (startHeight / startWidth)
                    }
                    // The window and the player both get the new integer size, so the video output
                    // follows the window.
                    wmParams.width = scaleWidth.toInt()
                    wmParams.height = scaleHeight.toInt()
                    wManager.updateViewLayout(floatView, wmParams)
                    evlaRexWrap.resize(scaleWidth.toInt(), scaleHeight.toInt())
                    return true
                }

                // Snapshots span and window size at gesture start; touchState 1 makes onTouch
                // consume events, which stops dragging during a pinch.
                override fun onScaleBegin(p0: ScaleGestureDetector?): Boolean {
                    val patchRedirectResult = PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4339, arrayOf<Class<*>>(ScaleGestureDetector::class.java), java.lang.Boolean.TYPE)
                    if (patchRedirectResult.isSupport) {
                        return (patchRedirectResult.result as Boolean)
                    }
                    startSpan = p0?.currentSpan ?: 0f
                    startWidth = wmParams.width.toFloat()
                    startHeight = wmParams.height.toFloat()
                    touchState = 1
                    return true
                }

                override fun onScaleEnd(p0: ScaleGestureDetector?) {
                    if (PatchProxy.proxy(arrayOf<Any?>(p0), this, patchRedirect, false, 4340, arrayOf<Class<*>>(ScaleGestureDetector::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    // Going to 0 rather than 2 means the remaining finger doesn't drag the window
                    // until a fresh ACTION_DOWN.
                    touchState = 0
                    scaleWidth = 0F
                    scaleHeight = 0F
                    startSpan = 0F

                }


            })

            @Suppress("PLUGIN_WARNING")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val patchRedirectResult = PatchProxy.proxy(arrayOf<Any?>(v, event), this, patchRedirect, false, 4513, arrayOf<Class<*>>(View::class.java, MotionEvent::class.java), java.lang.Boolean.TYPE)
                if (patchRedirectResult.isSupport) {
                    return (patchRedirectResult.result as Boolean)
                }
                // Every event goes to the detector first so it sees the full pointer stream.
                scaleGestureDetector.onTouchEvent(event)
                if (touchState == 1) return true
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        //按下时显示播放进度条
                        controlView.visibility = View.VISIBLE
                        //进度条10秒无操作自动消失
                        controlView.removeCallbacks(runnable)
                        controlView.postDelayed(runnable, 10000)
                        // Raw screen coordinates are used because the window itself moves; the
                        // last position is updated on each move, so dx and dy are incremental.
                        wmLastParamsX = event.rawX.toInt()
                        wmLastParamsY = event.rawY.toInt()
                        wmDownX = event.rawX
                        wmDownY = event.rawY
                        // State 2 enables dragging in ACTION_MOVE.
                        touchState = 2

                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touchState == 0 || touchState == 1) return true
                        // Moves the window by the change since the last event, then clamps it
                        // inside the screen. With gravity START|TOP, x and y are top-left offsets:
                        // a 540-wide window on a 1080-wide screen keeps x within 0..540.
                        var dx = event.rawX.toInt() - wmLastParamsX
                        var dy = event.rawY.toInt() - wmLastParamsY
                        wmLastParamsX = event.rawX.toInt()
                        wmLastParamsY = event.rawY.toInt()
                        wmParams.x += dx
                        wmParams.y += dy

                        if (wmParams.x < 0) {
                            wmParams.x = 0
                        }
                        if (wmParams.x > DYWindowUtils.getScreenWidth() - wmParams.width) {
                            wmParams.x = DYWindowUtils.getScreenWidth() - wmParams.width
                        }
                        if (wmParams.y < 0) {
                            wmParams.y = 0
                        }
                        if (wmParams.y > DYWindowUtils.getScreenHeight() - wmParams.height) {
                            wmParams.y = DYWindowUtils.getScreenHeight() - wmParams.height
                        }
                        // Guards against updating after a teardown path has cleared the view.
                        if (floatView != null) {
                            wManager.updateViewLayout(floatView, wmParams)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        val moveRadioX = abs(event.rawX - wmDownX)
                        if (moveRadioX < 1.5) {
                            val moveRadioY = abs(event.rawY - wmDownY).toDouble()
                            val tempRadio = if (moveRadioY < 1.5) {
                                -1
                            } else {
                                if (moveRadioY == 1.5) {
                                    0
                                } else {
                                    1
                                }
                            }
                        }

                    }
                }
                // Non-pinch events are not consumed here.
                return false
            }
        })
        // Apps need TYPE_APPLICATION_OVERLAY for overlays from Android O on; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        wmParams.format = PixelFormat.RGBA_8888 // 设置图片格式，效果为背景透明
        wmParams.gravity = Gravity.START or Gravity.TOP
        // Keeps the screen on while shown. NOT_TOUCH_MODAL passes touches outside the window to
        // windows behind it, and NOT_FOCUSABLE leaves key input with whatever is below.
        wmParams.flags = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // In landscape the two DYWindowUtils values are swapped before sizing.
        val screenWidth = if (contextApp.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) DYWindowUtils.getScreenHeight() else DYWindowUtils.getScreenWidth()
        val screenHeight = if (contextApp.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) DYWindowUtils.getScreenWidth() else DYWindowUtils.getScreenHeight()
        var scaleWidth = 0
        var scaleHeight = 0
        // A wide video gets half the screen width: 1920x1080 on width 1080 gives 540x303, since
        // 540*1080/1920 truncates 303.75. A tall one gets a third of the height: 1080x1920 on
        // height 2340 gives 438x780. These are also the smallest sizes a pinch allows.
        if (displayWidth > displayHeight) {
            scaleWidth = screenWidth / 2
            scaleHeight = screenWidth / 2 * displayHeight / displayWidth

        } else {
            scaleHeight = screenHeight / 3
            scaleWidth = screenHeight / 3 * displayWidth / displayHeight
        }
        wmParams.width = scaleWidth
        wmParams.height = scaleHeight
        // The window starts at the left edge, with its top at half the screen height.
        wmParams.x = 0
        wmParams.y = screenHeight / 2
        // The surface callbacks are registered before this call, so the surfaces' creation after
        // attaching binds the player to them.
        wManager.addView(floatView, wmParams)
    }

    private fun showPermissionDialog(contextApp: Context) {
        if (PatchProxy.proxy(arrayOf<Any?>(contextApp), this, patchRedirect, false, 4847, arrayOf<Class<*>>(Context::class.java), Void.TYPE).isSupport) {
            return
        }
        // The positive button opens the system overlay-permission page for this package; the
        // negative button does nothing.
        val dialog = CommonAlertDialog(contextApp)
        dialog.setMessage("恒星播放器需要您授权此权限，才能在其他应用程序之上的弹出窗口显示视频")
        dialog.setPositiveText("授权")
        dialog.setEventCallBack(object : CommonAlertDialog.EventCallBack {
            override fun positiveEvent() {
                if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 4646, arrayOf<Class<*>>(), Void.TYPE).isSupport) {
                    return
                }
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                // The "package:" URI points the settings page at this app's own entry.
                intent.data = Uri.parse("package:" + contextApp.packageName)
                contextApp.startActivity(intent)
            }

            override fun negativeEvent() {
            }

        })
        dialog.show()
    }

    @SuppressLint("StaticFieldLeak")
    fun removeFloatWindow(contextApp: Context) {
        // Every step is null-guarded, so with no window shown this only resets fields that are
        // already null.
        if (PatchProxy.proxy(arrayOf<Any?>(contextApp), this, patchRedirect, false, 4846, arrayOf<Class<*>>(Context::class.java), Void.TYPE).isSupport) {
            return
        }
        // The player is stopped, released and detached before the view goes away, and the timer is
        // cancelled so its onFinish can't run later.
        evlaRex?.stop()
        evlaRex?.dispose()
        evlaRex?.setEventListener(null)
        evlaRex = null
        countDownTimer?.cancel()
        countDownTimer = null
        // The WindowManager comes from the passed context, which is the application context when
        // called from onScreenOff.
        val wManager: WindowManager = contextApp.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The view is removed, and floatView cleared, only while it is attached to a window.
        if (floatView != null && floatView!!.parent != null) {
            wManager.removeView(floatView)
            floatView = null
        }
    }
}
