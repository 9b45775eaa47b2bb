/*
 * Shows one search history entry in a list. It inflates the history cell, puts the model's name in
 * it, and sends taps to the listener given at construction, along with the row position and the
 * model.
 */
package cn.dalroro.module.browser.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder

class SearchHistoryListItem(private val onClickListener: FileListItem.OnItemClickListener) : ListItem {

    override fun getItemType() = 3

    override fun createViewHolder(context: Context?, group: ViewGroup?, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_search_history_cell, group, false)
        return SearchHistoryListViewHolder(view)
    }

    /**
     * Binds only when the row info is a SearchHistoryListInfo and the holder is a
     * SearchHistoryListViewHolder; otherwise the row is left as it was.
     */
    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        // A null list gives a null info, so nothing is bound.
        val info = list?.get(position)
        if (info is SearchHistoryListInfo && holder is SearchHistoryListViewHolder) {
            holder.nameView.text = info.model?.name
            holder.itemView.setOnClickListener(View.OnClickListener {
                // The position is captured when the row is bound, not looked up again when it is
                // tapped.
                onClickListener.onItemClick(position, info?.model)
            })
        }
    }

}
