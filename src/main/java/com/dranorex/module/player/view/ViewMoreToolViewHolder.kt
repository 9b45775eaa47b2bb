/*
 * Holds the three views of one more-tools row, looked up once from the inflated layout;
 * VideoMoreToolItem binds the icon, the text and the click handling to them.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.dalroro.university.lib.list.ListViewHolder

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.player.R

class ViewMoreToolViewHolder(itemView: View) : ListViewHolder(itemView) {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }
    val itemLayout: View = itemView.findViewById(R.id.video_player_more_tool_item_layout)

    val itemText: TextView = itemView.findViewById(R.id.video_player_more_tool_item_text)

    val itemImage: ImageView = itemView.findViewById(R.id.video_player_more_tool_item_image)

}
