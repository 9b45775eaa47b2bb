/*
 * Builds and binds history rows for the shared list: createViewHolder inflates view_history_cell
 * into a HistoryListViewHolder, and bindViewHolder fills it from the HistoryListInfo at the given
 * position. Taps and long presses go to the supplied listener with the position and media captured
 * at bind time. Each method first consults PatchProxy.proxy and returns its result when isSupport
 * is set.
 */
package cn.dalroro.module.home.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.module.player.bean.MediaModel
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYNumberUtils
import com.evmeto.module.home.R

/**
 * editMode controls whether the check icon is shown, and a change appears only after rows are
 * bound again.
 */
class HistoryListItem(private val listener: OnListItemClickListener,
                      var editMode: Boolean = false) : ListItem {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    override fun createViewHolder(context: Context?, group: ViewGroup?, viewType: Int): ListViewHolder {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any?>(context, group, java.lang.Integer.valueOf(viewType)),
            this, patchRedirect, false, 536,
            arrayOf<Class<*>>(
                Context::class.java,
                ViewGroup::class.java,
                Int::class.javaPrimitiveType!!
            ), ListViewHolder::class.java
        )
        return if (supportPatch.isSupport) {
            supportPatch.result as ListViewHolder
        } else HistoryListViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.view_history_cell, group, false)
        )
    }


    override fun bindViewHolder(
        context: Context?, holder: ListViewHolder?,
        position: Int, list: List<ListInfo?>?
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, holder, Integer.valueOf(position), list),
                this, patchRedirect, false, 537,
                arrayOf<Class<*>>(
                    Context::class.java,
                    ListViewHolder::class.java,
                    Int::class.javaPrimitiveType!!, MutableList::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // A null list leaves info null, so the type check below skips binding. A non-null list
        // must contain position.
        val info: ListInfo? = if (list != null) list!!.get(position) else null
        // Rows whose info or holder is of another type are left untouched, and their listeners are
        // not set.
        if (info is HistoryListInfo && holder is HistoryListViewHolder) {
            val media = info.media
            // position and media are captured now, so a tap reports the values from the last bind
            // of this view.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                var patchRedirect: PatchRedirect? = null
                override fun onClick(v: View) {
                    val supportPatch = PatchProxy.proxy(
                        arrayOf<Any>(v),
                        this,
                        patchRedirect,
                        false,
                        518,
                        arrayOf<Class<*>>(View::class.java),
                        Void.TYPE
                    )
                    if (supportPatch.isSupport) {
                        return
                    }
                    listener.onItemClick(position, media)
                }
            })
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                var patchRedirect: PatchRedirect? = null
                override fun onLongClick(v: View): Boolean {
                    val supportPatch = PatchProxy.proxy(
                        arrayOf<Any?>(v),
                        this,
                        patchRedirect,
                        false,
                        542,
                        arrayOf<Class<*>>(View::class.java),
                        Boolean::class.javaPrimitiveType!!
                    )
                    if (supportPatch.isSupport) {
                        return supportPatch.result as Boolean
                    }
                    listener.onItemLongClick(position, media)
                    // Returning true reports the long press as consumed.
                    return true
                }
            })

            (holder as HistoryListViewHolder).nameView.text = media?.name
            // Long.MAX_VALUE is passed as the fallback duration, and with it the percentage stays
            // 0 unless the played time is enormous.
            val duration =
                DYNumberUtils.parseLong(media?.duration, Long.MAX_VALUE)
            val recordPercentage: Double =
                if (duration > 0) (DYNumberUtils.parseLong(
                    media?.playedTime,
                    0
                ) * 100 / duration).toDouble() else 0.0
            // The value is clamped to 0..100 before formatting, so a played time past the duration
            // still reads as 100.
            holder.recordView.text = "已看" +
                    DYNumberUtils.formatNumber(
                        recordPercentage.coerceAtLeast(0.0).coerceAtMost(100.0).toString()
                    ) + "%"
            holder.checkIcon.visibility = if (editMode) View.VISIBLE else View.GONE
        }
    }

    override fun getItemType(): Int {
        return 0
    }

    /**
     * Receives row taps, and both callbacks get the bound position and a media value that may be
     * null.
     */
    interface OnListItemClickListener {
        companion object {
            var patchRedirect: PatchRedirect? = null
        }

        fun onItemClick(position: Int, model: MediaModel?)
        fun onItemLongClick(position: Int, model: MediaModel?)
    }
}
