/*
 * Holds one device row for the DMS list: the Cling device, whether it is selected, and a view type
 * that starts at 1 and can be changed through setViewType.
 */
package com.dranorex.module.player.dialog

import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect
import org.fourthline.cling.model.meta.Device

class DMSListInfo : ListInfo() {
    companion object {
        lateinit var patchRedirect: PatchRedirect
    }
    var device: Device<*, *, *>? = null
    var selected: Boolean = false
    /**
     * The default of 1 matches the type returned by DMSItem.getItemType.
     */
    private var itemType = 1

    override fun setViewType(itemType: Int) {
        this.itemType = itemType
    }

    override fun getViewType(): Int {
        return itemType
    }
}
