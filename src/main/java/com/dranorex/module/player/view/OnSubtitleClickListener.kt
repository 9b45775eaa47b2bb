/*
 * Callbacks for subtitle choices: one for turning subtitles off, one for picking a subtitle row by
 * position and view.
 */
package com.dranorex.module.player.view

import android.view.View
import com.evmeto.lib.huskar.base.PatchRedirect

interface OnSubtitleClickListener {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    fun onSubtitleOff()
    fun onSubtitleClick(position: Int, view: View)
}
