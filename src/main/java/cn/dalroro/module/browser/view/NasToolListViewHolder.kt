/*
 * Caches the name and icon views of one tool cell, found by id when the holder is built and reused
 * on every bind.
 */
package cn.dalroro.module.browser.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListViewHolder

class NasToolListViewHolder(itemView: View) : ListViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.resource_name)
    val iconView: ImageView = itemView.findViewById(R.id.resource_icon)
}
