/*
 * Caches the row's clickable container and its text view, looked up once by id, so SubtitleItem
 * can bind them without searching the layout again.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.player.R

class SubtitleViewHolder(itemView: View) : ListViewHolder(itemView) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val container: View = itemView.findViewById(R.id.player_subtitle_item)
    val textView: TextView = itemView.findViewById(R.id.player_subtitle_item_text)
}
