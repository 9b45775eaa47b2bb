/*
 * Holds the four child views of one bookmark row: the row layout, content text, time text and more
 * button. Each is looked up once by resource ID when the holder is created, so binding code can
 * fill them without searching the row again.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.dalroro.university.lib.list.ListViewHolder

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.player.R

class PlayerBookmarkViewHolder(itemView: View) : ListViewHolder(itemView) {
    companion object{
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val itemLayout: View
    val contentText: TextView
    val timeText: TextView
    val moreButton: ImageView

    init {
        itemLayout = itemView.findViewById(R.id.video_player_bookmark_item_layout)
        contentText = itemView.findViewById(R.id.video_player_bookmark_item_content)
        timeText = itemView.findViewById(R.id.video_player_bookmark_item_time)
        moreButton = itemView.findViewById(R.id.video_player_bookmark_item_more)
    }
}
