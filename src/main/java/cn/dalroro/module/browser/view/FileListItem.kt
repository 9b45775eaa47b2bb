/*
 * Builds and binds file rows: createViewHolder inflates the file cell into a FileListViewHolder,
 * and bindViewHolder fills it from the FileListInfo at the given position and sends taps to the
 * supplied listener. Entries or holders of any other class are left untouched.
 */
package cn.dalroro.module.browser.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.browser.utils.FileHelper
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.utils.DYDateUtils

class FileListItem(private val onItemClickListener: OnItemClickListener) : ListItem {
    interface OnItemClickListener {
        fun onItemClick(position: Int, model: FileModel?)
    }

    override fun getItemType(): Int {
        // Same value as FileListInfo's default view type.
        return 2
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, viewType: Int): ListViewHolder {
        return FileListViewHolder(LayoutInflater.from(context).inflate(R.layout.view_file_cell,
                parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        val item = list?.get(position)
        if (item is FileListInfo && holder is FileListViewHolder) {
            val model = item.model
            // The click lambda keeps the position and model as they were when this row was bound.
            holder.itemView.setOnClickListener {
                onItemClickListener.onItemClick(position, model)
            }
            holder.nameView.text = model?.name
            // mTime is divided by 1000 before date formatting, and a missing model, time or size
            // falls back to 0.
            val desc = "${DYDateUtils.formatDate((model?.mTime?:0)/1000)}  ${FileHelper.formatFileSize(model?.size
                    ?: 0)}"
            // Directories hide the date and size line; a null model compares unequal, so the line
            // stays visible.
            holder.descView.visibility = if (FileType.DIRECTORY.name == model?.type) View.GONE else View.VISIBLE
            holder.descView.text = desc
            holder.iconView.setImageResource(FileHelper.getIconRes(model))
        }
    }
}
