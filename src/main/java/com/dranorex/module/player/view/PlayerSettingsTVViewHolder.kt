/*
 * Holds a settings row's heading text and the nested RecyclerView of its options; either one is
 * null when the inflated layout lacks its id.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.module.player.R

class PlayerSettingsTVViewHolder(itemView: View?) : ListViewHolder(itemView) {
    val textView: TextView? = itemView?.findViewById(R.id.video_player_settings_tv_text)
    val recyclerView: RecyclerView? = itemView?.findViewById(R.id.video_player_settings_tv_detail_recycle_view)
}
