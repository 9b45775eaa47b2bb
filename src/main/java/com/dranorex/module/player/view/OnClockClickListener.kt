/*
 * Callback for a tapped clock row; ClockItem passes the adapter position minus one, the view and
 * the row's ClockInfo.
 */
package com.dranorex.module.player.view

import android.view.View
import com.evmeto.lib.huskar.base.PatchRedirect

interface OnClockClickListener {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    fun onClockClick(position: Int, v: View, info: ClockInfo)
}
