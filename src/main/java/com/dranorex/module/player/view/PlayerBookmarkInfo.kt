/*
 * One row of the bookmark list, holding the content text, the time used for sorting, and key, the
 * stored JSON string the row was parsed from.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

class PlayerBookmarkInfo : ListInfo() {
    var content: String? = null
    var time: Long = 0
    var key: String = ""
        set(value) {
            if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 4395, arrayOf(value.javaClass), Void.TYPE).isSupport) {
                return
            }
            field = value
        }


    companion object {
        private var patchRedirect: PatchRedirect? = null
    }
}
