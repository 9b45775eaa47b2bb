/*
 * Builds and binds storage rows: createViewHolder inflates view_storage_cell into a
 * PlaylistViewHolder, and bindViewHolder shows the storage name and forwards taps to the listener.
 * Each method first consults PatchProxy.proxy and returns its result when isSupport is set.
 */
package cn.dalroro.module.home.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.api.browser.bean.StorageBean
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.home.R

class StorageListItem(private val listener: OnListItemClickListener) : ListItem {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    override fun createViewHolder(context: Context?, group: ViewGroup?, viewType: Int): ListViewHolder {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any?>(context, group, java.lang.Integer.valueOf(viewType)),
            this, patchRedirect, false, 613,
            arrayOf<Class<*>>(
                Context::class.java,
                ViewGroup::class.java,
                Int::class.javaPrimitiveType!!
            ), ListViewHolder::class.java
        )
        // The holder made here is a PlaylistViewHolder, and the type check in bindViewHolder
        // requires that same type.
        return if (supportPatch.isSupport) {
            supportPatch.result as ListViewHolder
        } else PlaylistViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.view_storage_cell, group, false)
        )
    }


    override fun bindViewHolder(
        context: Context?, holder: ListViewHolder?,
        position: Int, list: List<ListInfo?>?
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, holder, Integer.valueOf(position), list),
                this, patchRedirect, false, 614,
                arrayOf<Class<*>>(
                    Context::class.java,
                    ListViewHolder::class.java,
                    Int::class.javaPrimitiveType!!, MutableList::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // A null list leaves info null, so the type check skips the row.
        val info: ListInfo? = if (list != null) list!!.get(position) else null
        // A holder of another type is left unbound, even when info is a StorageListInfo.
        if (info is StorageListInfo && holder is PlaylistViewHolder) {
            val storage = info.storage
            // position is fixed at bind time, but the storage is read from info when tapped. If
            // info.storage is replaced after binding, the tap reports the new value while the
            // label still shows the name that was bound.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                var patchRedirect: PatchRedirect? = null
                override fun onClick(v: View) {
                    val supportPatch = PatchProxy.proxy(
                        arrayOf<Any>(v),
                        this,
                        patchRedirect,
                        false,
                        511,
                        arrayOf<Class<*>>(View::class.java),
                        Void.TYPE
                    )
                    if (supportPatch.isSupport) {
                        return
                    }
                    // Read the storage at click time
                    listener.onItemClick(position, info.storage)
                }
            })
            (holder as PlaylistViewHolder).storageNameView.text =
                storage?.name
        }
    }

    override fun getItemType(): Int {
        return 0
    }

    /**
     * Receives row taps, and storage is null when the bound info carried none.
     */
    interface OnListItemClickListener {
        companion object {
            var patchRedirect: PatchRedirect? = null
        }

        fun onItemClick(position: Int, storage: StorageBean?)
    }
}
