/*
 * Holds the clock row's text view, looked up once from the inflated item layout so ClockItem can
 * set its text and colour on each bind.
 */
package com.dranorex.module.player.view

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.player.R

class ClockViewHolder(itemView: View) : ListViewHolder(itemView) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val textView: TextView = itemView.findViewById(R.id.player_clock_item_text)

}
