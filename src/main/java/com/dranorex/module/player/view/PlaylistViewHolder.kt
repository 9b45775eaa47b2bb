/*
 * Holds the views of one playlist row.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.dalroro.university.lib.list.ListViewHolder

import com.dalroro.tribe.view.RCImageView
import com.evmeto.module.player.R

/**
 * Each child is looked up once by id from the inflated row, so binding code can set the name,
 * cover, play icon, duration and delete button directly.
 */
class PlaylistViewHolder(itemView: View) : ListViewHolder(itemView) {

    val playItemView: View = itemView.findViewById(R.id.play_item)
    val playItemName: TextView = itemView.findViewById(R.id.play_item_name)
    val playItemCover: RCImageView = itemView.findViewById(R.id.play_item_cover)
    val playItemIcon: ImageView = itemView.findViewById(R.id.icon_play_item)

    val durationView: TextView = itemView.findViewById(R.id.play_item_duration)
    val deleteView: ImageView = itemView.findViewById(R.id.play_item_delete)
}
