package com.dranorex.module.player.view

import android.view.View

// Ignores clicks on the panel background.
object PlayerAudioTrackBgClickListener : View.OnClickListener {

    /**
     * Having any listener makes the view clickable, so taps stop here.
     */
    override fun onClick(v: View?) {

    }
}
