/*
 * Callback for a tapped audio track row, given the row position and the tapped view.
 */
package com.dranorex.module.player.view

import android.view.View
import com.evmeto.lib.huskar.base.PatchRedirect

interface OnAudioTrackClickListener {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    fun onAudioTrackClick(position: Int, view: View)
}
