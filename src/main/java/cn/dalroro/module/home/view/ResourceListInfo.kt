/*
 * Carries one ResourceListItemModel in a list row, and ResourceListItem binds only rows whose info
 * is this type.
 */
package cn.dalroro.module.home.view

import cn.dalroro.module.home.bean.ResourceListItemModel
import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect

class ResourceListInfo : ListInfo() {
    companion object{
        var patchRedirect: PatchRedirect? = null
    }

    var resource:ResourceListItemModel? = null
}
