/*
 * Holds the option's text view, looked up once at construction; it is null when the layout lacks
 * that id.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.module.player.R

class PlayerSettingsTVDetailViewHolder(itemView: View?) : ListViewHolder(itemView) {
    val textView: TextView? = itemView?.findViewById(R.id.video_player_settings_tv_detail_text)
}
