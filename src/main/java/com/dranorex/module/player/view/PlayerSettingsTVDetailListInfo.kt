/*
 * Describes one row of a settings list, extending ListInfo with a title, a subtitle and checked
 * and enabled flags. The title and subtitle setters first call PatchProxy and keep the old value
 * when it reports isSupport, while the two flags are plain fields.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

class PlayerSettingsTVDetailListInfo : ListInfo() {

    companion object {
        private var patchRedirect: PatchRedirect? = null
    }

    var title = ""
        set(value) {
            if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 4842, arrayOf(String::class.java), Void.TYPE).isSupport) {
                return
            }
            field = value
        }
    var subtitle = ""
        set(value) {
            if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 4843, arrayOf(String::class.java), Void.TYPE).isSupport) {
                return
            }
            field = value
        }
    var checked = false
    var enabled = true
}
