/*
 * Looks up, once per row, the container that takes taps and selected state, and the label.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.module.player.R

class AudioTrackViewHolder(itemView: View) : ListViewHolder(itemView) {
    val container: View = itemView.findViewById(R.id.player_audio_track_item)
    val textView: TextView = itemView.findViewById(R.id.player_audio_track_item_text)
}
