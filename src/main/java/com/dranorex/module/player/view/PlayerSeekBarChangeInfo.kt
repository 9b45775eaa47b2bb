/*
 * Holds a seek bar's pixel width, current progress and maximum while it is dragged; max starts at
 * 1 instead of 0.
 */
package com.dranorex.module.player.view

import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * Description : 控制栏拖动的进度信息
 * PackageName : com.dranorex.module.player.view
 */
class PlayerSeekBarChangeInfo {

    /** 进度条的宽度 **/
    var width = 0
    /** 进度条当前的进度 **/
    var progress = 0
    /** 进度条的最大值 **/
    var max = 1

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
