/*
 * Renders title rows: it inflates the title cell layout into a NasTitleListViewHolder and binds
 * the title of a NasTitleListInfo to it. Rows get no click handling, and entries or holders of
 * other classes are ignored.
 */
package cn.dalroro.module.browser.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.dalroro.module.browser.R
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder

class NasTitleListItem : ListItem {
    override fun getItemType(): Int {
        return 1
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, viewType: Int): ListViewHolder {
        return NasTitleListViewHolder(LayoutInflater.from(context).inflate(R.layout.view_nas_tool_title_cell,
                parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        val item = list?.get(position)
        if (item is NasTitleListInfo && holder is NasTitleListViewHolder) {
            // A null title leaves the label empty.
            holder.titleView.text = item.title
        }
    }
}
