/*
 * Holds the name label and icon of a resource row, found by id once. ResourceListItem sets the
 * text, the image and the icon size on each bind.
 */
package cn.dalroro.module.home.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.home.R

class ResourceListViewHolder(itemView: View) : ListViewHolder(itemView) {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    val nameView: TextView = itemView.findViewById(R.id.resource_name)
    val iconView: ImageView = itemView.findViewById(R.id.resource_icon)
}
