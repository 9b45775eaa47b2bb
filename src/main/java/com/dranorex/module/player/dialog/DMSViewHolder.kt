/*
 * Keeps the row's clickable name layout and name text view, found once when the holder is built.
 */
package com.dranorex.module.player.dialog

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.module.player.R

class DMSViewHolder(itemView: View?) : ListViewHolder(itemView) {
    companion object {
        lateinit var patchRedirect: PatchRedirect
    }
    /**
     * Both views are null if itemView is null or lacks the id, which is why DMSItem uses safe
     * calls on them.
     */
    val nameLayout: View? = itemView?.findViewById(R.id.video_dms_name_layout)
    val nameView: TextView? = itemView?.findViewById(R.id.video_dms_name)
}
