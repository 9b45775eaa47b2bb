package com.dranorex.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.module.player.R

/**
 * The control bar's bottom part: the seek bar with the position and duration. It passes the player
 * on to the seek bar and can give it the focus (D-pad seeking on TV).
 */
class PlayerControllerBottomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr) {

    private val seekBarView: PlayerSeekBarView?

    init {
        LayoutInflater.from(context).inflate(R.layout.video_player_controller_bottom_view, this, true)
        seekBarView = findViewById(R.id.player_controller_seek_bar_view)
    }

    fun bindEvlaRex(wrap: EvlaRexWrap?) {
        evlaRexWrap = wrap
        seekBarView?.evlaRexWrap = wrap
    }

    fun focusSeekBar() {
        seekBarView?.requestFocus()
    }
}
