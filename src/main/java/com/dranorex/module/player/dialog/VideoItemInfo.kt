/*
 * Holds one row's title and value text for the video info dialog. Each setter first offers the new
 * value to PatchProxy and skips the assignment when the result reports isSupport. Values passed to
 * the constructor go straight to the backing fields, because Kotlin property initializers do not
 * call setters.
 */
package com.dranorex.module.player.dialog

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

class VideoItemInfo(title: String, desc: String) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    var title: String = title
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    patchRedirect,
                    false,
                    4290,
                    arrayOf<Class<*>>(String::class.java),
                    Void.TYPE
                ).isSupport
            ) {
                return
            }
            field = value
        }

    var desc: String = desc
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    patchRedirect,
                    false,
                    4291,
                    arrayOf<Class<*>>(String::class.java),
                    Void.TYPE
                ).isSupport
            ) {
                return
            }
            field = value
        }
}
