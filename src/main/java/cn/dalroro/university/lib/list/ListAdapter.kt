package cn.dalroro.university.lib.list

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over the caller's own list of infos: each info's view type picks the item
 * that makes and binds its row. The list is read live, so callers change it and notify, or hand over another with setData.
 */
class ListAdapter(
    private val context: Context?,
    private val items: List<ListItem>,
    private var infos: List<ListInfo>?
) : RecyclerView.Adapter<ListViewHolder>() {

    private fun itemFor(type: Int): ListItem =
        items.firstOrNull { it.getItemType() == type } ?: items.first()

    override fun getItemViewType(position: Int): Int = infos?.get(position)?.getViewType() ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        itemFor(viewType).createViewHolder(context ?: parent.context, parent, viewType)

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        itemFor(getItemViewType(position)).bindViewHolder(context, holder, position, infos)
    }

    override fun getItemCount(): Int = infos?.size ?: 0

    /** Shows another list of infos. */
    fun setData(list: List<ListInfo>?) {
        infos = list
        notifyDataSetChanged()
    }
}
