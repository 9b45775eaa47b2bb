/*
 * Inflates the player's controller layout, keeps its child panels, and shows or hides them in
 * answer to LiveData from one PlayerControlViewModel scoped to the hosting FragmentActivity.
 * Control actions (SHOW, HIDE, TOGGLE, FOREVER_SHOW) share a single delayed hideRunnable on the
 * view's handler. That runnable makes the controller invisible and puts the window into immersive
 * mode, except when the current media is audio. Key events go first to the speed, settings and
 * bottom views in that order, then to default handling. Observers are registered only when the
 * context is a FragmentActivity, and bindEvlaRex hands the playback wrapper to every child.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.module.player.R
import com.orhanobut.logger.MasterLog
import com.dranorex.module.player.manager.OrientationDetector
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.viewmodel.PlayListViewModel

/**
 * 播放器控制场项容器
 * 协调UI显隐和事件分发（状态同步、系统相关事件）
 */
class PlayerControllerView : PlayerBaseView {
    private var controlsVisible = false
    //是否显示进度预览
    private var spriteVisible = false
    //按键事件需要依次分发的view列表
    private val keyEventViews = mutableListOf<View?>()

    /**
     * Each child is looked up by id once in the constructor, and every later use goes through a
     * safe call.
     */
    private var bottomView: PlayerControllerBottomView? = null
    private var frameView: PlayerFrameView? = null
    private var spriteView: PlayerSpriteView? = null
    private var settingsTVView: PlayerSettingsTVView? = null
    private var speedTVView: PlayerSpeedTVView? = null
    private var topView: PlayerControllerTopView? = null
    private var bookmarkView: PlayerBookmarkView? = null
    /**
     * Auto-hide delay after SHOW, or after TOGGLE shows the controller, and only while playback is
     * not paused.
     */
    private val showDelayMillis = 4000L
    /**
     * Short delay for HIDE, and for TOGGLE when it hides, so every hide still runs through
     * hideRunnable.
     */
    private val hideDelayMillis = 120L

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_player_controller_view, this, true)
        bottomView = findViewById(R.id.player_controller_bottom_view)
        frameView = findViewById(R.id.player_frame_view)
        spriteView = findViewById(R.id.player_sprite_view)
        settingsTVView = findViewById(R.id.player_settings_tv_view)
        speedTVView = findViewById(R.id.player_speed_view)
        topView = findViewById(R.id.player_controller_top_view)
        bookmarkView = findViewById(R.id.player_bookmark_view)


        // The keys are offered in this order: speed row, then settings, then bottom bar. The first
        // visible view that consumes a key ends the dispatch.
        keyEventViews.add(speedTVView)
        keyEventViews.add(settingsTVView)
        keyEventViews.add(bottomView)
        //使用共享VM监听控制事件
        if (context is FragmentActivity) {
            // Every get on the same activity-scoped provider returns the same ViewModel, so all
            // five observers read one shared state. They are tied to the activity's lifecycle, not
            // to this view's.
            ViewModelProvider(context).get(PlayerControlViewModel::class.java).controlBarAction.observe(context,
                Observer<ControlBarAction> { action ->
                    handleControlAction(action)
                })
            ViewModelProvider(context).get(PlayerControlViewModel::class.java).previewVisible.observe(context, Observer { isVisible ->
                    if (isVisible) {
                        // The flag remembers the request, so updateSpritePreview can reveal the
                        // sprite view when a bitmap arrives later. Here the view is shown only if
                        // a bitmap is already loaded.
                        spriteVisible = true
                        if (spriteView?.mBitmap != null) {
                            spriteView?.visibility = VISIBLE
                        }
                    } else {
                        spriteVisible = false
                        spriteView?.setSprite(null, -1)
                        spriteView?.visibility = GONE
                    }
                })
            ViewModelProvider(context).get(PlayerControlViewModel::class.java).settingsTVVisible.observe(context, Observer { isVisible ->
                    settingsTVView?.visibility = if (isVisible) VISIBLE else GONE
                    if (isVisible) settingsTVView?.requestFocus()
                    bottomView?.visibility = if (isVisible) GONE else View.VISIBLE
                })
            // 逐帧播放 shows the frame-step controls while frame mode is on
            ViewModelProvider(context).get(PlayerControlViewModel::class.java).frameMode.observe(context, Observer { isFrameMode ->
                frameView?.visibility = if (isFrameMode) VISIBLE else GONE
            })
            // This observer also writes bottomView's visibility, so whichever of the two last
            // emits decides whether the bottom bar shows.
            ViewModelProvider(context).get(PlayerControlViewModel::class.java).controlBarVisible.observe(context, Observer { isVisible ->
                speedTVView?.visibility = if (isVisible) VISIBLE else GONE
                bottomView?.visibility = if (isVisible) GONE else View.VISIBLE
                // The row takes the focus; once it closes, the seek bar has it again.
                if (isVisible) speedTVView?.focusOption() else bottomView?.focusSeekBar()
            })
        }
    }

    //延时隐藏控制面板
    private val hideRunnable = object : Runnable {
        override fun run() {
            val url = PlayListViewModel.currentMedia?.path ?: ""
            // For audio the runnable returns before hiding anything, so the controls stay on
            // screen during audio playback.
            if (PlayerUtil.isAudioUrl(url)) {
                return
            }
            // show() and TOGGLE test for anything other than VISIBLE, so INVISIBLE here counts as
            // hidden for both.
            visibility = View.INVISIBLE
            //控制沉浸式模式(UI全屏)
            (context as? FragmentActivity)?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }


    private fun show() {
        // Shown again, the seek bar takes the focus (as showPersistent gives it), not the first button.
        val hidden = visibility != View.VISIBLE
        visibility = View.VISIBLE
        if (hidden) bottomView?.focusSeekBar()
    }

    private fun showBottomOnly() {
        // This forces the bottom bar on and the speed and settings panels off, whatever the
        // ViewModel last emitted.
        visibility = VISIBLE
        bottomView?.visibility = VISIBLE
        speedTVView?.visibility = GONE
        settingsTVView?.visibility = GONE
    }

    /**
     * 接收控制消息，更新UI状态
     * 区分永久/临时显示
     */
    private fun handleControlAction(action: ControlBarAction) {
        if (action == ControlBarAction.SHOW) {
            show()
            // Removing before posting keeps at most one pending hide, so each SHOW restarts the
            // full 4000 ms countdown; paused, none is posted and the controls stay shown.
            handler?.removeCallbacks(hideRunnable)
            if (evlaRexWrap?.playState != EvlaRexWrap.STATE_PAUSED) handler?.postDelayed(hideRunnable, showDelayMillis)
        } else if (action == ControlBarAction.HIDE) {
            handler?.removeCallbacks(hideRunnable)
            // Removing first replaces any pending 4000 ms hide, so HIDE always wins within 120 ms.
            handler?.postDelayed(hideRunnable, hideDelayMillis)
        } else if (action == ControlBarAction.TOGGLE) {
            // The branch depends on this view's own visibility. Hidden, it behaves like SHOW;
            // visible, it behaves like HIDE.
            if (visibility != View.VISIBLE) {
                show()
                handler?.removeCallbacks(hideRunnable)
                if (evlaRexWrap?.playState != EvlaRexWrap.STATE_PAUSED) handler?.postDelayed(hideRunnable, showDelayMillis)
            } else {
                handler?.removeCallbacks(hideRunnable)
                handler?.postDelayed(hideRunnable, hideDelayMillis)
            }
        } else if (action == ControlBarAction.FOREVER_SHOW) {
            // The pending hide is cancelled and none is posted (showPersistent's SHOW would post one),
            // so controls stay up until a later HIDE or TOGGLE.
            handler?.removeCallbacks(hideRunnable)
            showBottomOnly()
            bottomView?.focusSeekBar()
        }
    }

    /**
     * 永久显示控制场
     */
    fun showPersistent() {
        // Unlike FOREVER_SHOW, this also calls showControlBar after the seek bar takes the focus.
        showBottomOnly()
        bottomView?.focusSeekBar()
        showControlBar()
    }

    /**
     * 更新slideBar preview
     */
    fun updateSpritePreview(bitmap: Bitmap?, index: Int) {
        // A bitmap makes the view visible only while a preview is requested. When previewVisible
        // is false the view is GONE and any bitmap passed here is dropped.
        if (spriteVisible && bitmap != null) {
            spriteView?.visibility = VISIBLE
        }
        if (spriteView?.visibility == VISIBLE) {
            spriteView?.setSprite(bitmap, index)
        }
    }

    fun bindEvlaRex(wrap: EvlaRexWrap?) {
        // This is the inherited field that handleControlAction reads for its paused check. Passing
        // null unbinds every child as well.
        evlaRexWrap = wrap
        bottomView?.bindEvlaRex(wrap)
        frameView?.evlaRexWrap = wrap
        topView?.evlaRexWrap = wrap
        bookmarkView?.setEvlaRexWrap(wrap)
        spriteView?.evlaRexWrap = wrap
        settingsTVView?.evlaRexWrap = wrap
        speedTVView?.evlaRexWrap = wrap
    }

    fun setOrientationDetector(orientationDetector: OrientationDetector?) {
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        handler?.removeCallbacks(hideRunnable)
        // On attach, a hide is scheduled for 3000 ms later, so controls that are visible at start
        // hide on their own. While the view is detached, the handler is null and the safe calls
        // post nothing.
        handler?.postDelayed(hideRunnable, 3000L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The pending hide is cancelled, so the runnable never changes a detached view or its
        // window.
        handler?.removeCallbacks(hideRunnable)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        MasterLog.c("onKeyDown event = $event")

        if (keyEventViews.isNotEmpty()) {
            for (keyEventView in keyEventViews) {
                // With the focus outside these views (on the top bar, or UP past their edge), none of them
                // moves it: super below moves it among the controller's buttons (moveFocus), and CENTER
                // clicks the focused button before the key reaches here.
                if (keyEventView?.visibility == View.VISIBLE && (keyEventView.hasFocus() || findFocus() == null)) {
                    // A consumed key stops the loop before later views in the list see it, and
                    // showControlBar is called.
                    if (keyEventView.onKeyDown(keyCode, event)) {
                        showControlBar()
                        return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        MasterLog.c("onKeyUp event = $event")
        if (keyEventViews.isNotEmpty()) {
            for (keyEventView in keyEventViews) {
                // Unlike onKeyDown, key-up goes to every visible view whatever the focus, until
                // one consumes it.
                if (keyEventView?.visibility == View.VISIBLE) {
                    if (keyEventView.onKeyUp(keyCode, event)) {
                        return true
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

}
