/*
 * Builds and binds resource rows: createViewHolder inflates view_resource_cell into a
 * ResourceListViewHolder, and bindViewHolder sets the name, picks an icon from the model's
 * ToolType and sizes that icon. A tap sends the position and model captured at bind time to the
 * listener. Each method first consults PatchProxy.proxy and returns its result when isSupport is
 * set.
 */
package cn.dalroro.module.home.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.module.home.bean.ResourceListItemModel
import cn.dalroro.module.home.bean.ToolType
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.home.R

class ResourceListItem(private val listener: OnItemClickListener) : ListItem {

    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    override fun createViewHolder(context: Context?, group: ViewGroup?, viewType: Int): ListViewHolder {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any?>(context, group, java.lang.Integer.valueOf(viewType)),
            this, patchRedirect, false, 487,
            arrayOf<Class<*>>(
                Context::class.java,
                ViewGroup::class.java,
                Int::class.javaPrimitiveType!!
            ), ListViewHolder::class.java
        )
        return if (supportPatch.isSupport) {
            supportPatch.result as ListViewHolder
        } else ResourceListViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.view_resource_cell, group, false)
        )
    }

    /**
     * Maps USER_WEBDAV to icon_dav and USER_SMB to icon_smb. The returns inside the when leave the
     * method at once, so every other type, including ADD_NEW and null, falls through the empty
     * else branch to icon_add_new.
     */
    private fun resolveIconRes(type: ToolType?): Int {
        val supportPatch = PatchProxy.proxy(arrayOf<Any?>(type), this,
            patchRedirect, false, 489,
            arrayOf<Class<*>>(
                ToolType::class.java
            ), Int::class.java)
        return if (supportPatch.isSupport) {
            supportPatch.result as Int
        } else {
            when (type) {
                ToolType.USER_WEBDAV -> {
                    return R.drawable.icon_dav
                }
                ToolType.USER_SMB -> {
                    return R.drawable.icon_smb
                }
                else -> {}
            }
            R.drawable.icon_add_new
        }
    }

    override fun bindViewHolder(
        context: Context?, holder: ListViewHolder?,
        position: Int, list: List<ListInfo?>?
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, holder, Integer.valueOf(position), list),
                this, patchRedirect, false, 488,
                arrayOf<Class<*>>(
                    Context::class.java,
                    ListViewHolder::class.java,
                    Int::class.javaPrimitiveType!!, MutableList::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // A null list leaves info null, and the type check below then skips the row.
        val info: ListInfo? = if (list != null) list!!.get(position) else null
        if (info is ResourceListInfo && holder is ResourceListViewHolder) {
            val resource = info.resource
            // position and resource are captured here, so a tap reports what the last bind of this
            // view saw.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                var patchRedirect: PatchRedirect? = null
                override fun onClick(v: View) {
                    val supportPatch = PatchProxy.proxy(
                        arrayOf<Any>(v),
                        this,
                        patchRedirect,
                        false,
                        517,
                        arrayOf<Class<*>>(View::class.java),
                        Void.TYPE
                    )
                    if (supportPatch.isSupport) {
                        return
                    }
                    listener.onItemClick(position, resource)
                }
            })

            (holder as ResourceListViewHolder).nameView.text = resource?.name
            holder.iconView.setImageResource(resolveIconRes(resource?.type))
            val params = holder.iconView.layoutParams
            val resourceType = resource?.type
            // ADD_NEW gets the px72 square, and any other type or a null resource gets px96.
            if (resourceType == ToolType.ADD_NEW) {
                // With a null context the sizes stay as they were, and the unchanged params are
                // assigned back.
                context?.let {
                    params.width = it.resources.getDimensionPixelOffset(R.dimen.px72)
                    params.height = it.resources.getDimensionPixelOffset(R.dimen.px72)
                }
            } else {
                context?.let {
                    params.width = it.resources.getDimensionPixelOffset(R.dimen.px96)
                    params.height = it.resources.getDimensionPixelOffset(R.dimen.px96)
                }
            }
            // Assigning the params back is what applies the new width and height, since setting
            // layout params requests a new layout.
            holder.iconView.layoutParams = params
        }
    }

    /**
     * Every row from this item reports type 0.
     */
    override fun getItemType(): Int {
        return 0
    }

    /**
     * Receives row taps with the bound position and a model that may be null.
     */
    interface OnItemClickListener {
        companion object {
            var patchRedirect: PatchRedirect? = null
        }

        fun onItemClick(position: Int, model: ResourceListItemModel?)
    }
}
