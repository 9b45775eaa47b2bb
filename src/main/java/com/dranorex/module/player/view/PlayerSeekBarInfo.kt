/*
 * Holds the seek bar position as a progress value and the total duration, both as longs starting
 * at 0.
 */
package com.dranorex.module.player.view

import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * Description : 当前seekBar的位置（时长）
 * PackageName : com.dranorex.module.player.view
 */
class PlayerSeekBarInfo {

    var progress: Long = 0
    var duration: Long = 0

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
