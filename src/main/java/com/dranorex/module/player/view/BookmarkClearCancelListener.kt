/*
 * Handles the cancel button of the clear-all-bookmarks action sheet by reporting chooseTagsDelete
 * with "0", unless the proxy call reports isSupport, in which case it returns at once.
 */
package com.dranorex.module.player.view

import android.view.View
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.dranorex.module.player.dot.PlayerDots

object BookmarkClearCancelListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (PatchProxy.proxy(arrayOf(v), this, patchRedirect, false, 4323, arrayOf(View::class.java), Void.TYPE).isSupport) {
            return
        }
        PlayerDots.chooseTagsDelete("0")
    }

    private var patchRedirect: PatchRedirect? = null
}
