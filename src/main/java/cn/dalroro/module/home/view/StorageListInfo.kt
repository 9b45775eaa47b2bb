/*
 * Carries one StorageBean in a list row, and StorageListItem binds only rows whose info is this
 * type.
 */
package cn.dalroro.module.home.view

import cn.dalroro.api.browser.bean.StorageBean
import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect

class StorageListInfo : ListInfo() {
    companion object{
        var patchRedirect: PatchRedirect? = null
    }

    var storage: StorageBean? = null
}
