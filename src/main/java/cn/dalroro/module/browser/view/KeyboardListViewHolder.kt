/*
 * Caches the key label view of a keyboard cell, found by id once per holder.
 */
package cn.dalroro.module.browser.view

import android.view.View
import android.widget.TextView
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListViewHolder

class KeyboardListViewHolder(itemView: View) : ListViewHolder(itemView) {
    val keyView: TextView = itemView.findViewById(R.id.keyboard_key)
}
