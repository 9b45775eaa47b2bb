/*
 * Lists the two entry kinds, whose names are stored as plain strings in FileModel.type.
 */
package cn.dalroro.module.browser.bean

import com.evmeto.lib.huskar.base.PatchRedirect

enum class FileType {
    FILE, DIRECTORY;

    companion object {
        @Transient
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }


}
