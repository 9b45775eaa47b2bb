/*
 * Inflates the fixed header row of the TV settings list under item type 1, the view type
 * PlayerSettingsTVHeaderListInfo reports by default.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.module.player.R

class PlayerSettingsTVHeaderListItem() : ListItem {
    override fun getItemType(): Int {
        return 1
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, type: Int): ListViewHolder {
        return ListViewHolder(LayoutInflater.from(context).inflate(R.layout.video_player_settings_tv_header_item, parent, false))
    }

    /**
     * Nothing is bound because the header has no per-item data.
     */
    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: List<ListInfo>?) {
    }

}
