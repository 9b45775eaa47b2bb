/*
 * Renders one title and value row by inflating the item layout into this ConstraintLayout and
 * copying the VideoItemInfo text into its two TextViews once, during construction. Later changes
 * to that VideoItemInfo are not reflected in the row. A lazily created map caches child views by
 * id, and clearViewCache empties it. Both cache methods first defer to PatchProxy when its result
 * reports isSupport.
 */
package com.dranorex.module.player.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.player.R

class VideoItemView(context: Context, itemInfo: VideoItemInfo) : ConstraintLayout(context) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    private var viewCache: HashMap<Int, View?>? = null

    var titleTextView: TextView? = null
    var descTextView: TextView? = null

    init {
        // attachToRoot is true, so the inflated views become children of this view and
        // findViewById below can locate them.
        LayoutInflater.from(context).inflate(R.layout.video_player_video_info_item, this, true)

        titleTextView = findViewById(R.id.player_video_info_item_title)
        descTextView = findViewById(R.id.player_video_info_item_desc)

        titleTextView?.text = itemInfo.title
        descTextView?.text = itemInfo.desc
    }


    fun clearViewCache() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4836,
                arrayOfNulls<Class<*>>(0),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // The map is created only on the first lookup, so clearing before any lookup does nothing.
        if (viewCache != null) viewCache!!.clear()
    }

    /**
     * Looks up a child view by id, caching the result.
     */
    fun findCachedView(id: Int): View? {
        val dr = PatchProxy.proxy(
            arrayOf<Any>(Integer.valueOf(id)),
            this,
            patchRedirect,
            false,
            4835,
            arrayOf<Class<*>>(Integer.TYPE),
            View::class.java
        )
        if (dr.isSupport) {
            return dr.result as View?
        }
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // An id that was not found is stored as null but still fails this check, so it is searched
        // again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
