/*
 * Renders one settings row as a heading plus a horizontal list of option chips, shown only while
 * the row is expanded. On each bind it turns the row's parallel titles, keys and enables lists
 * into PlayerSettingsTVDetailListInfo entries, marks the option at selectedIndex as checked, and
 * feeds them to a nested ListAdapter that uses PlayerSettingsTVDetailListItem. The class also acts
 * as the nested list's item decoration, adding right-hand spacing after each chip.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.module.player.R

/**
 * 设置列表
 */
class PlayerSettingsTVListItem(
        var clickListener: View.OnClickListener?) : RecyclerView.ItemDecoration(), ListItem {

    override fun getItemType(): Int {
        return 0
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, type: Int): ListViewHolder {
        return PlayerSettingsTVViewHolder(
                LayoutInflater.from(context).inflate(R.layout.video_player_settings_tv_item, parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: List<ListInfo>?) {
        val info = list?.get(position)
        if (info is PlayerSettingsTVListInfo && holder is PlayerSettingsTVViewHolder) {
            holder.textView?.text = info.title
            // Expanded rows get fully opaque white text; collapsed rows get translucent white.
            holder.textView?.setTextColor(if (info.expanded) Color.parseColor("#ffffffff") else Color.parseColor("#99ffffff"))
            holder.recyclerView?.visibility = if (info.expanded) View.VISIBLE else View.GONE
            holder.recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val detailItem = mutableListOf<ListItem>()
            detailItem.add(PlayerSettingsTVDetailListItem(clickListener))
            val datas = mutableListOf<ListInfo>()
            var index = 0
            info.titles.forEach {
                val detailInfo = PlayerSettingsTVDetailListInfo()
                // keys and enables must hold at least as many entries as titles, or this indexing
                // throws.
                val key: String = info.keys[index]
                detailInfo.subtitle = it
                detailInfo.enabled = info.enables[index]
                detailInfo.title = key
                // With selectedIndex 2, only the third option is checked; with -1, none is.
                detailInfo.checked = index == info.selectedIndex
                datas.add(detailInfo)
                index++
            }
            // The nested adapter is created once per view holder; a recycled holder only gets new
            // data. Removing before adding keeps this decoration from being registered twice.
            if (holder.recyclerView?.adapter == null) {
                holder.recyclerView?.adapter = ListAdapter(context, detailItem, datas)
                holder.recyclerView?.removeItemDecoration(this)
                holder.recyclerView?.addItemDecoration(this)
            } else {
                (holder.recyclerView?.adapter as? ListAdapter)?.setData(datas)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = DYDensityUtils.dpToPx(16f)
    }
}
