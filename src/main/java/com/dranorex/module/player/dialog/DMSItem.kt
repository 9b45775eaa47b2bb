/*
 * Binds one row for each DMS device in a list, showing the device's friendly name and marking the
 * selected row with a background. A click clears every other row's selected flag, selects this
 * row, sets listState to 1 on the activity's ListViewModel, and passes the item to
 * OnDMSClickListener.
 */
package com.dranorex.module.player.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import cn.dalroro.university.lib.list.ListViewModel
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.module.player.R
import java.util.HashMap

class DMSItem(
    private val engine: EvlaRexWrap?,
    private val clickListener: OnDMSClickListener
) : ListItem {
    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * The row is inflated with attachToRoot false because the list adds the returned holder's view
     * itself.
     */
    override fun createViewHolder(context: Context?, parent: ViewGroup?, viewType: Int): ListViewHolder {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(context, parent, viewType), this, patchRedirect, false, 4282,
            arrayOf<Class<*>>(Context::class.java, ViewGroup::class.java, Int::class.java),
            ListViewHolder::class.java
        )
        if (result.isSupport) {
            return result.result as ListViewHolder
        }
        return DMSViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.video_player_dms_item, parent, false)
        )
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, index: Int, items: List<ListInfo>?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, holder, index, items), this, patchRedirect, false, 4283,
                arrayOf<Class<*>>(Context::class.java, ListViewHolder::class.java, Int::class.java, List::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        // A null list gives a null item, which fails the type check below, so nothing is bound.
        val item = items?.get(index)
        // Both checks are needed: rows that are not DMSListInfo, or holders of another type, are
        // left untouched.
        if (item is DMSListInfo && holder is DMSViewHolder) {

            holder.nameView?.text = item.device?.details?.friendlyName

            // The background is cleared as well as set, because holders are reused and would
            // otherwise keep an old highlight.
            if (item.selected) {
                holder.nameLayout?.setBackgroundResource(R.drawable.video_player_dms_item_bg)
            } else {
                holder.nameLayout?.background = null
            }

            // A new listener is set on each bind and replaces the earlier one, so it always refers
            // to this row's current item.
            holder.nameLayout?.setOnClickListener(object : View.OnClickListener {

                private val patchRedirect: PatchRedirect? = null

                override fun onClick(v: View?) {
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(v), this, patchRedirect, false, 4747,
                            arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupport
                    ) {
                        return
                    }

                    // Selection is kept single: with three rows and the second clicked, all three
                    // flags are cleared and then only the second is set.
                    items.orEmpty().forEach { dms -> (dms as? DMSListInfo)?.selected = false }
                    item.selected = true

                    // The ListViewModel is taken from the activity, so only the activity-scoped
                    // instance is updated; other contexts skip this step.
                    if (context is FragmentActivity) {
                        ViewModelProvider(context).get(ListViewModel::class.java).listState.setValue(1)
                    }

                    val infoMap = HashMap<String, String?>()
                    infoMap["uuid"] = item.device?.identity?.udn?.identifierString
                    infoMap["name"] = item.device?.details?.friendlyName
                    infoMap["url"] = engine?.mediaPath

                    clickListener.onDMSClick(item)
                }
            })
        }
    }

    /**
     * This returns 1, the same value as DMSListInfo's default view type.
     */
    override fun getItemType(): Int {
        return 1
    }

}
