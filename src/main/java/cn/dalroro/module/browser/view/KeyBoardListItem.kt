/*
 * Renders keyboard keys: each cell is inflated into a KeyboardListViewHolder, and binding shows
 * the key of a KeyboardListInfo and reports taps with its position and key. Entries or holders of
 * other classes are skipped.
 */
package cn.dalroro.module.browser.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder

class KeyBoardListItem(private val onItemClickListener: OnItemClickListener) : ListItem {
    interface OnItemClickListener {
        fun onItemClick(position: Int, key: String)
    }

    override fun getItemType(): Int {
        // Item type 0, the same value NasToolListItem returns.
        return 0
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, viewType: Int): ListViewHolder {
        return KeyboardListViewHolder(LayoutInflater.from(context).inflate(R.layout.view_keyboard_cell,
                parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        val item = list?.get(position)
        if (item is KeyboardListInfo && holder is KeyboardListViewHolder) {
            // A null key leaves the label empty here but reaches the listener as an empty string.
            holder.keyView.text = item.key
            holder.itemView.setOnClickListener {
                onItemClickListener.onItemClick(position, item.key?:"")
            }
        }
    }
}
