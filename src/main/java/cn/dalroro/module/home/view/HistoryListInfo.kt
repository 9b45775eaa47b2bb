/*
 * Carries one MediaModel in a list row, and HistoryListItem binds a row only when its info is this
 * type.
 */
package cn.dalroro.module.home.view

import cn.dalroro.module.player.bean.MediaModel
import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect

class HistoryListInfo : ListInfo() {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    var media: MediaModel? = null
}
