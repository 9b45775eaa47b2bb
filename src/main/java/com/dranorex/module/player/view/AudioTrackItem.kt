/*
 * Builds and fills audio track rows for the list library. createViewHolder inflates the row layout
 * into an AudioTrackViewHolder, and bindViewHolder copies the AudioTrackInfo at pos into it.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.module.player.R

class AudioTrackItem(private val listener: OnAudioTrackClickListener) : ListItem {

    override
    fun createViewHolder(context: Context?, parent: ViewGroup?, type: Int): ListViewHolder =
        AudioTrackViewHolder(
            LayoutInflater.from(context).inflate(R.layout.video_player_audio_track_item, parent, false)
        )

    override
    fun bindViewHolder(context: Context?, holder: ListViewHolder?, pos: Int, list: List<ListInfo>?) {
        val current = list?.get(pos)
        // Rows whose entry or holder is of another type are left as they are.
        if(current is AudioTrackInfo && holder is AudioTrackViewHolder) {
            with(holder) {
                // A tap passes the bound position and the clicked container to the listener.
                container.setOnClickListener { listener.onAudioTrackClick(pos, it) }
                textView.text = current.title
                // Selected tracks get blue text and a selected container; all others get white
                // text.
                textView.setTextColor(Color.parseColor(if(current.selected) "#2b7dff" else "#ffffff"))
                container.isSelected = current.selected
            }
        }
    }

    override
    fun getItemType(): Int = 0
}
