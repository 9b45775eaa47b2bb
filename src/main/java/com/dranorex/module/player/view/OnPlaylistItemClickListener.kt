/*
 * Callbacks for a playlist row: one for a tap with position and view, one for a delete with only
 * the position.
 */
package com.dranorex.module.player.view

import android.view.View
import com.evmeto.lib.huskar.base.PatchRedirect

interface OnPlaylistItemClickListener {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    fun onItemClick(position: Int, view: View)
    fun onItemDelete(position: Int)
}
