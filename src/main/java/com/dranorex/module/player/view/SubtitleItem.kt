/*
 * Turns SubtitleInfo rows into list entries for picking subtitles. createViewHolder inflates the
 * row layout into a SubtitleViewHolder, and bindViewHolder fills its text, highlight and click
 * handling from the list entry at the given position. Row 0 stands for switching subtitles off,
 * and each later row stands for a subtitle index that is reported through the listener passed in.
 * Both methods, and the click handler, first call PatchProxy and return early, with its result
 * where one is expected, when it reports isSupport.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots

class SubtitleItem(private val listener: OnSubtitleClickListener) : ListItem {

    companion object {

        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, viewType: Int): ListViewHolder {
        val patchProxy = PatchProxy.proxy(arrayOf(context, parent, viewType), this,
                patchRedirect, false, 4467,
                arrayOf(Context::class.java, ViewGroup::class.java, Int::class.java),
                ListViewHolder::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as ListViewHolder
        }
        return SubtitleViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.video_player_subtitle_item, parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        if (PatchProxy.proxy(
                        arrayOf(context, holder, position, list),
                        this,
                        patchRedirect,
                        false,
                        4468,
                        arrayOf(Context::class.java, ListViewHolder::class.java, Int::class.java, MutableList::class.java),
                        Void.TYPE
                ).isSupport
        ) {
            return
        }

        // A null list leaves info null, so the type check below skips binding; a non-null list
        // must contain the position.
        val info: ListInfo? = if (list != null) {
            list[position]
        } else {
            null
        }
        // Rows that are not SubtitleInfo, or holders of another type, are left untouched.
        if (info is SubtitleInfo && holder is SubtitleViewHolder) {
            // item
            holder.container.setOnClickListener(object : View.OnClickListener {
                var patchRedirect: PatchRedirect? = null
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf(v), this,
                                    patchRedirect, false, 4240,
                                    arrayOf(View::class.java),
                                    Void.TYPE).isSupport) {
                        return
                    }

                    // 第 0 项为关闭字幕，其余项对应字幕序号 position - 1
                    if (position == 0) {
                        listener.onSubtitleOff()
                        // The recorded value is "0" for switching off and "1" for choosing a
                        // subtitle.
                        PlayerDots.clickChooseSubtitle("0")
                    } else {
                        // Example: the row at position 3 reports subtitle index 2, together with
                        // the clicked view.
                        listener.onSubtitleClick(position - 1, v)
                        PlayerDots.clickChooseSubtitle("1")
                    }
                }
            })

            // 文字
            holder.textView.text = info.text
            // Selected rows get blue text and a selected container, others get white text; both
            // branches set a value, so no earlier state carries over.
            holder.textView.setTextColor(Color.parseColor(if (info.selected) "#2b7dff" else "#ffffff"))
            holder.container.isSelected = info.selected
        }
    }

    /**
     * Every row reports the same type 0, so one holder kind serves the whole list.
     */
    override fun getItemType(): Int = 0

}
