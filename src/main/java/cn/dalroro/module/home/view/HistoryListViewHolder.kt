/*
 * Holds the four views of a history row, looked up by id once when the holder is made.
 * HistoryListItem sets the name, the record text and the check icon on each bind.
 */
package cn.dalroro.module.home.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.home.R

class HistoryListViewHolder(itemView: View) : ListViewHolder(itemView) {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    val nameView: TextView = itemView.findViewById(R.id.media_name)
    val descView: TextView = itemView.findViewById(R.id.media_desc)
    val recordView: TextView = itemView.findViewById(R.id.media_record)
    val checkIcon: ImageView = itemView.findViewById(R.id.icon_check)
}
