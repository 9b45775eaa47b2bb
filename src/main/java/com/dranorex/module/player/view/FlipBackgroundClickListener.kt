package com.dranorex.module.player.view

import android.view.View
import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * Holds no state, so this one shared instance serves every view that uses it.
 */
object FlipBackgroundClickListener : View.OnClickListener {
    // Consumes clicks on the panel itself.
    override fun onClick(v: View?) {

    }

    private var patchRedirect: PatchRedirect? = null
}
