/*
 * Inflates its layout into itself and wires each button at construction. Play/pause talks to the
 * player inherited from PlayerBaseView, previous, next and repeat go to the shared
 * PlayListViewModel, and the play list, speed and settings buttons post to view models scoped to
 * the activity. Those activity view models are reached only when the context is a
 * FragmentActivity; hosted elsewhere, those three buttons get no listeners and the play label
 * never follows the player. bindEvlaRex must run before play/pause does anything; until then a
 * click only shows the control bar again.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.module.player.R
import com.dranorex.module.player.PlayerStateViewModel
import com.dranorex.module.player.viewmodel.PlayListViewModel
import com.dranorex.module.player.viewmodel.RepeatMode

/**
 * The control bar's bottom part: the seek bar with the position and duration, and below it play/pause,
 * previous/next, the repeat mode, the play list and the speed panel (on a TV the TV speed panel, and
 * the TV settings panel). It passes the player on to the seek bar and can give it the focus.
 */
class PlayerControllerBottomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr) {

    private val seekBarView: PlayerSeekBarView?
    private val playButton: TextView?
    private val repeatButton: TextView?

    init {
        LayoutInflater.from(context).inflate(R.layout.video_player_controller_bottom_view, this, true)
        seekBarView = findViewById(R.id.player_controller_seek_bar_view)
        playButton = findViewById(R.id.player_controller_play)
        playButton?.setOnClickListener {
            // The flag is read at click time: true only while the player is in STATE_PLAYING,
            // false in every other state; with no player bound nothing is called.
            evlaRexWrap?.let { it.pausePlay(it.playState == EvlaRexWrap.STATE_PLAYING) }
            showControlBar()
        }
        findViewById<View>(R.id.player_controller_previous)?.setOnClickListener {
            PlayListViewModel.playPrevious()
            showControlBar()
        }
        findViewById<View>(R.id.player_controller_next)?.setOnClickListener {
            PlayListViewModel.playNext()
            showControlBar()
        }
        repeatButton = findViewById(R.id.player_controller_repeat)
        repeatButton?.setOnClickListener {
            PlayListViewModel.cycleRepeatMode()
            // The label is set right after cycling, so the button shows the new mode at once
            // instead of on the next attach.
            showRepeatMode()
            showControlBar()
        }
        // Masking uiMode keeps only the device-type bits; the result is read once, here, and
        // captured by the click listeners below.
        val isTV = (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                Configuration.UI_MODE_TYPE_TELEVISION
        if (context is FragmentActivity) {
            // Both providers are keyed on the activity, so every view of that activity gets these
            // same instances.
            val flipState = ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState
            val control = ViewModelProvider(context).get(PlayerControlViewModel::class.java)
            findViewById<View>(R.id.player_controller_play_list)?.setOnClickListener {
                // The flip view takes over the screen from the play list state, so the control bar
                // is hidden rather than shown.
                flipState.value = PlayerFlipView.STATE_PLAY_LIST
                hideControlBar()
            }
            findViewById<View>(R.id.player_controller_speed)?.setOnClickListener {
                // On a TV the request goes through controlBarVisible and the bar stays shown;
                // elsewhere flipState switches to the speed state and the bar hides.
                if (isTV) {
                    control.controlBarVisible.value = true
                    showControlBar()
                } else {
                    flipState.value = PlayerFlipView.STATE_SPEED
                    hideControlBar()
                }
            }
            findViewById<View>(R.id.player_controller_settings)?.apply {
                // GONE off a TV, so the button takes no room in the row.
                visibility = if (isTV) VISIBLE else GONE
                setOnClickListener {
                    control.settingsTVVisible.value = true
                    showControlBar()
                }
            }
            // The activity is the lifecycle owner, so the label follows every play-state change
            // for as long as the activity lives.
            ViewModelProvider(context).get(PlayerStateViewModel::class.java).playState.observe(context, Observer {
                playButton?.text = if (it == EvlaRexWrap.STATE_PLAYING) "暂停" else "播放"
            })
        }
    }

    private fun showRepeatMode() {
        // RepeatMode.ALL falls to the else branch and shows the list-loop label.
        repeatButton?.text = when (PlayListViewModel.repeatMode) {
            RepeatMode.ONE -> "单曲循环"
            RepeatMode.RANDOM -> "随机播放"
            else -> "列表循环"
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The repeat mode lives in PlayListViewModel and can change while this view is detached,
        // so the label is refreshed on each attach.
        showRepeatMode()
    }

    fun bindEvlaRex(wrap: EvlaRexWrap?) {
        evlaRexWrap = wrap
        // The seek bar keeps its own reference, so both must be set together; passing null unbinds
        // both.
        seekBarView?.evlaRexWrap = wrap
    }

    fun focusSeekBar() {
        seekBarView?.requestFocus()
    }
}
