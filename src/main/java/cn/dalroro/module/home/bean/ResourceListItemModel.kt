/*
 * Data holder for one resource list entry, made of a display name, an optional NasInfo and its
 * ToolType.
 */
package cn.dalroro.module.home.bean

import cn.dalroro.api.browser.bean.NasInfo

import com.evmeto.lib.huskar.base.PatchRedirect

data class ResourceListItemModel (
    var name: String,
    var nasInfo: NasInfo?,
    var type: ToolType
){
    companion object {
        @JvmField var patchRedirect: PatchRedirect? = null
    }
}
