package cn.dalroro.university.lib.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder every ListItem creates; subclasses look their views up in itemView.
 */
open class ListViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
