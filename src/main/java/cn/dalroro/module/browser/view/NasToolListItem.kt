/*
 * Renders tool rows: each cell is inflated into a NasToolListViewHolder and bound from a
 * NasToolListInfo with the tool's name and an icon chosen by its type. Taps go to the supplied
 * listener with the bound position and tool. Entries or holders of other classes are skipped.
 */
package cn.dalroro.module.browser.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.NasToolBean
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder

class NasToolListItem(private val onItemClickListener: OnItemClickListener) : ListItem {
    interface OnItemClickListener {
        fun onItemClick(position: Int, model: NasToolBean?)
    }

    override fun getItemType(): Int {
        // Shares item type 0 with KeyBoardListItem.
        return 0;
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, viewType: Int): ListViewHolder {
        return NasToolListViewHolder(LayoutInflater.from(context).inflate(R.layout.view_nas_tool_cell,
                parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        val item = list?.get(position)
        if (item is NasToolListInfo && holder is NasToolListViewHolder) {
            val model = item.tool
            holder.itemView.setOnClickListener {
                onItemClickListener.onItemClick(position, model)
            }
            holder.nameView.text = model?.name
            holder.iconView.setImageResource(resolveIconRes(model?.type))
        }
    }

    /**
     * Both Samba types, samba and addSamba, map to the smb icon; every other type, and a null type
     * from a missing model, maps to the dav icon.
     */
    private fun resolveIconRes(type: NasType?): Int {
        return when (type) {
            NasType.addSamba, NasType.samba -> R.drawable.icon_smb
            else -> R.drawable.icon_dav
        }
    }
}
