/*
 * Holds a search history cell's name TextView, looked up once when the holder is created.
 */
package cn.dalroro.module.browser.view

import android.view.View
import android.widget.TextView
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListViewHolder

class SearchHistoryListViewHolder(itemView: View) : ListViewHolder(itemView) {

    val nameView: TextView = itemView.findViewById(R.id.resource_name)

}
