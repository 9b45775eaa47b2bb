/*
 * Supplies a clock row to the shared list adapter. createViewHolder inflates the clock item layout
 * into a ClockViewHolder, and bindViewHolder fills that holder from the ClockInfo at the bound
 * position. Taps go to the OnClockClickListener given at construction. Each method first offers
 * its call to PatchProxy and returns that result instead when isSupport is set.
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

class ClockItem(private val listener: OnClockClickListener) : ListItem {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    override fun getItemType(): Int {
        return 0
    }

    override fun createViewHolder(context: Context?, group: ViewGroup?, viewType: Int): ListViewHolder {
        val patchProxyResult = PatchProxy.proxy(arrayOf(context, group, viewType), this, patchRedirect, false, 4863, arrayOf(Context::class.java, ViewGroup::class.java, Int::class.javaPrimitiveType!!), ListViewHolder::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as ListViewHolder
        }
        // attachToRoot is false because the list adds the row to its parent itself.
        val inflate = LayoutInflater.from(context).inflate(R.layout.video_player_clock_item, group, false)
        return ClockViewHolder(inflate)
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: MutableList<ListInfo>?) {
        val patchProxyResult = PatchProxy.proxy(arrayOf(context, holder, position, list), this, patchRedirect, false, 4864, arrayOf(Context::class.java, ListViewHolder::class.java, Int::class.javaPrimitiveType!!, MutableList::class.java), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }
        // A null list gives null here, so nothing is bound.
        val dataItem = list?.get(position)
        // Rows whose data isn't ClockInfo, or whose holder isn't ClockViewHolder, are left
        // untouched.
        if (dataItem is ClockInfo && holder is ClockViewHolder) {
            // The listener is replaced on every bind and captures that bind's position.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val patchProxyResult = PatchProxy.proxy(arrayOf(view), this, patchRedirect, false, 4298, arrayOf(View::class.java), Void.TYPE)
                    if (patchProxyResult.isSupport) {
                        return
                    }
                    // Passes position minus one, so a row bound at position 3 reports 2.
                    listener.onClockClick(position - 1, view, dataItem)
                }
            })
            holder.textView.text = dataItem.text
            // Text is always white.
            holder.textView.setTextColor(Color.parseColor("#ffffff"))
        }
    }
}
