/*
 * List entry for the settings header; its view type defaults to 1, the item type
 * PlayerSettingsTVHeaderListItem returns.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo

class PlayerSettingsTVHeaderListInfo : ListInfo() {
    private var headerValue = 1
    override fun getViewType(): Int {
        return headerValue
    }

    override fun setViewType(value: Int) {
        headerValue = value
    }
}
