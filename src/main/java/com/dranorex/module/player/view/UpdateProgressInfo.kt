/*
 * Carries one playback progress update: the position reached and whether playback has finished.
 */
package com.dranorex.module.player.view

import com.evmeto.lib.huskar.base.PatchRedirect

class UpdateProgressInfo {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * 进度
     */
    var progress: Long = 0

    /**
     * 是否播放结束
     */
    var finished: Boolean = false
}
