/*
 * Holds the views of one recommend feed row, looked up once by id when the holder is built so
 * binding code can reach them without searching again. Each field is null when itemView is null or
 * the layout has no view with that id, so callers need safe calls.
 */
package cn.dalroro.university.lib.list.business

import android.view.View
import android.widget.TextView
import cn.dalroro.university.lib.R
import cn.dalroro.university.lib.list.ListViewHolder
import com.dalroro.tribe.view.RCRelativeLayout
import com.evmeto.lib.image.view.DYImageView

class RecommendViewHolder(itemView: View?) : ListViewHolder(itemView) {
    var title: TextView? = itemView?.findViewById(R.id.recommend_feed_title)
    var content: TextView? = itemView?.findViewById(R.id.recommend_feed_content)
    var image: DYImageView? = itemView?.findViewById(R.id.recommend_feed_image)
    var author: TextView? = itemView?.findViewById(R.id.recommend_feed_author)
    var num: TextView? = itemView?.findViewById(R.id.recommend_feed_num)
    var root: View? = itemView?.findViewById(R.id.recommend_feed_root)
    var imageLayout: RCRelativeLayout? =itemView?.findViewById(R.id.recommend_feed_image_layout)
    var divider: View? =itemView?.findViewById(R.id.recommend_feed_divider)
    var more: View? =itemView?.findViewById(R.id.recommend_feed_more)
}
