/*
 * Holds the name, icon and description views of one file cell, looked up once by id when the
 * holder is created so each bind reuses them.
 */
package cn.dalroro.module.browser.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListViewHolder

class FileListViewHolder(itemView: View) : ListViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.resource_name)
    val iconView: ImageView = itemView.findViewById(R.id.resource_icon)
    val descView: TextView = itemView.findViewById(R.id.resource_desc)
}
