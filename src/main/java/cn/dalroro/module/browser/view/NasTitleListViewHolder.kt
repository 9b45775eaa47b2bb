/*
 * Caches a title cell's text view, found by the resource_name id that the file and tool cells also
 * use.
 */
package cn.dalroro.module.browser.view

import android.view.View
import android.widget.TextView
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListViewHolder

class NasTitleListViewHolder(itemView: View) : ListViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.resource_name)
}
