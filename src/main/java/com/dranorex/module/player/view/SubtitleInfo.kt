/*
 * Describes one row of a subtitle list: the text shown and whether it is selected, both read by
 * SubtitleItem when binding.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect

class SubtitleInfo : ListInfo() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * 文字
     */
    var text: String? = null

    /**
     * 是否选中
     */
    var selected: Boolean = false
}
