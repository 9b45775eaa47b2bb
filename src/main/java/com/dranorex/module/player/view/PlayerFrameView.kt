/*
 * Provides frame-step controls for the player. Two buttons ask the wrapper for the previous or
 * next video frame, show the control bar again and report the click through PlayerDots. A timer
 * label follows the activity-scoped PlayerSeekBarViewModel and shows the seek position formatted
 * by TimeFormatUtil. The margins of the timer and the background are recalculated from the
 * orientation on attach and on each configuration change.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.utils.TimeFormatUtil

class PlayerFrameView : PlayerBaseView {
    private var prevButton: TextView? = null
    private var nextButton: TextView? = null
    private var timerView: TextView? = null
    private var backgroundView: View? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_player_frame_view, this, true)
        prevButton = findViewById(R.id.player_frame_pre)
        nextButton = findViewById(R.id.player_frame_next)
        backgroundView = findViewById(R.id.player_frame_bg)

        // With a null wrapper the frame request is skipped, but the control bar is still shown and
        // the click is still reported.
        prevButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                evlaRexWrap?.requirePreviousVideoFrame()
                showControlBar()
                PlayerDots.clickFrame("1")
            }
        })

        nextButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                evlaRexWrap?.requireNextVideoFrame()
                showControlBar()
                PlayerDots.clickFrame("2")
            }
        })

        timerView = findViewById(R.id.player_frame_timer)
        if (context is FragmentActivity) {
            val seekBarViewModel = ViewModelProvider(context).get(PlayerSeekBarViewModel::class.java)
            // This is observed only when the context is a FragmentActivity; otherwise the timer
            // keeps whatever text the layout gives it.
            seekBarViewModel.seekBarInfo.observe(context, Observer {
                // Each seek bar update overwrites the label, turning progress into a Double before
                // it is formatted.
                timerView?.text = "定位  ${TimeFormatUtil.formatTime(it.progress.toDouble())}"
            })
        }
    }

    /**
     * In landscape, the timer's start margin and the background's end margin take marginStartEnd
     * from the base class. In portrait, both use 16dp converted to pixels. The params are assigned
     * back to the view so the new margins take effect.
     */
    private fun updateMargins() {
        (timerView?.layoutParams as ConstraintLayout.LayoutParams).also {
            if (isLandscape()) {
                it.marginStart = marginStartEnd
            } else {
                it.marginStart = DYDensityUtils.dpToPx(16f)
            }
            timerView?.layoutParams = it
        }
        (backgroundView?.layoutParams as ConstraintLayout.LayoutParams).also {
            if (isLandscape()) {
                it.marginEnd = marginStartEnd
            } else {
                it.marginEnd = DYDensityUtils.dpToPx(16f)
            }
            backgroundView?.layoutParams = it
        }
    }

    /**
     * Margins are applied once the view is attached, so the first layout already uses the right
     * ones.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateMargins()

    }
    /**
     * Rotation changes the orientation that updateMargins reads, so the margins are recomputed
     * here as well.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateMargins()
    }

}
