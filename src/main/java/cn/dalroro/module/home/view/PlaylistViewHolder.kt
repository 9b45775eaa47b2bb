/*
 * Holds the name label of a storage row, found by id once. StorageListItem creates it from
 * view_storage_cell and sets the label on each bind.
 */
package cn.dalroro.module.home.view

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.home.R

class PlaylistViewHolder(
    itemView: View
) : ListViewHolder(itemView) {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    val storageNameView: TextView = itemView.findViewById(R.id.storage_name)
}
