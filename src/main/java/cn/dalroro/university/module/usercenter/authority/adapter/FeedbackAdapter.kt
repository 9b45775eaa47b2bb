/*
 * Backs a grid of six fixed problem labels and tracks at most one selected label. selectItem
 * stores the label and calls notifyDataSetChanged, which makes the grid call getView again.
 * getView then marks as selected the cell whose text equals the stored label, so only that cell
 * shows the selected state.
 */
package cn.dalroro.university.module.usercenter.authority.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evmeto.tribe.module.usercenter.R

class FeedbackAdapter(var context: Context) : BaseAdapter() {
    private val items = arrayOf("播放卡顿", "音画不同步", "黑屏/花屏", "频繁加载失败", "播放检测", "其他问题")
    /**
     * Stays null until selectItem succeeds, and only the adapter itself can set it.
     */
    var selectedItem: String? = null
        private set

    fun selectItem(position: Int) {
        // A position at or past the end of the list is ignored, and the previous selection is
        // kept.
        if (position < items.size) {
            selectedItem = items[position]
            this.notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        // The ViewHolder is stored in the view's tag, so findViewById runs only when a cell is
        // first inflated, and recycled cells reuse the saved TextView.
        if (null == convertView) {
            viewHolder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_grid_item, null)
            convertView?.let { viewHolder.titleView = it.findViewById(R.id.feedback_grid_item_title) }
            convertView?.setTag(viewHolder)
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.titleView.text = items[position]
        // Matching is by label text, so the selected state follows the label rather than the
        // position.
        viewHolder.titleView.isSelected = selectedItem == items[position]
        return convertView!!
    }

    class ViewHolder {
        lateinit var titleView: TextView
    }
}
