/*
 * Enumerates four control bar requests: toggle, hide, show, or keep shown.
 */
package com.dranorex.module.player.view

import com.evmeto.lib.huskar.base.PatchRedirect

enum class ControlBarAction {
    TOGGLE,
    HIDE,
    SHOW,
    FOREVER_SHOW;
    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
