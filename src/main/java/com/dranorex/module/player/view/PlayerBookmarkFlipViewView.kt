/*
 * Bookmark panel of the player: it lists the bookmarks stored for the current media and lets the
 * user clear them all. Bookmarks live in the DYKV store named video_bookmark as a string set keyed
 * by evlaRexWrap's mediaPath, each entry a JSON string with content and time; they are parsed into
 * PlayerBookmarkInfo rows, sorted by time and shown in a RecyclerView with one
 * PlayerBookmarkItemView item type. Activity-scoped BookmarkModel and PlayerFlipViewModel
 * observers show and hide the panel, and the list reloads when the panel becomes visible and when
 * the window regains focus. evlaRexWrap must be set before the panel opens, since both reloads and
 * the clear action read its mediaPath.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.alibaba.fastjson.JSON
import com.dalroro.tribe.actionSheet.CommonActionSheet
import com.dalroro.tribe.actionSheet.ItemClickListener
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots

class PlayerBookmarkFlipViewView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr) {

    var recyclerView: RecyclerView? = null
    var flipBackground: View? = null
    var flipLayout: View? = null
    var items = ArrayList<ListItem>()
    var bookmarkInfos = ArrayList<ListInfo>()
    var bookmarkItemView: PlayerBookmarkItemView? = null
    var clearButton: View? = null

    init {
        // Attaches the inflated layout to this view, which must happen before the findViewById
        // calls below.
        LayoutInflater.from(context).inflate(R.layout.video_player_bookmark_flip_view, this, true)
        clearButton = findViewById(R.id.player_bookmark_clear)
        clearButton?.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, patchRedirect, false, 4461, arrayOf(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                // Only the sheet's confirm item deletes anything; clickTagsDelete below is
                // reported as soon as the sheet opens, whatever the user then picks.
                CommonActionSheet(context).apply {
                    setTitle("确定要清除全部书签吗？")
                    addItem("确定", object : ItemClickListener {
                        override fun onClick() {
                            if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4219, arrayOf(), Void.TYPE).isSupport) {
                                return
                            }
                            DYKV.getInstance("video_bookmark").apply {
                                // Empties the whole set stored under the current media path and
                                // writes it back, so every bookmark of this media is removed while
                                // other media keep theirs; confirm reports "1", the cancel
                                // listener "0".
                                val set = getStringSet(evlaRexWrap?.mediaPath)
                                set.clear()
                                putStringSet(evlaRexWrap?.mediaPath, set)
                                PlayerDots.chooseTagsDelete("1")
                            }
                        }
                    })
                    setCancelClickListener(BookmarkClearCancelListener)
                    show()
                }
                PlayerDots.clickTagsDelete()
            }
        })
        recyclerView = findViewById(R.id.player_bookmark_recycler_view)
        if (context is FragmentActivity) {
            // The list opens with bookmark mode (and from the count) and closes like the other
            // panels, when the flip state is set.
            ViewModelProvider(context).get(BookmarkModel::class.java).state.observe(context, Observer {
                // True shows the panel and false hides it; becoming VISIBLE triggers
                // onVisibilityChanged, which reloads and focuses the list.
                visibility = if (it) VISIBLE else GONE
            })
            ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState.observe(context, Observer {
                // Whatever value is emitted, the panel hides, including the STATE_NONE that the
                // flipLayout click below sets.
                visibility = GONE
            })
        }
        flipLayout = findViewById(R.id.player_bookmark_flip_layout)
        flipLayout?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, patchRedirect, false, 4500, arrayOf(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                if (context is FragmentActivity) {
                    ViewModelProvider(context).get(PlayerFlipViewModel::class.java)
                        .apply {
                            // STATE_NONE reaches the flipState observer above and hides this
                            // panel, after which the control bar is shown again.
                            flipState.setValue(PlayerFlipView.STATE_NONE)
                            showControlBar()
                        }
                }
            }
        })
        flipBackground = findViewById(R.id.player_bookmark_flip_bg)
        // Giving the background its own click listener makes it clickable, so taps on the panel
        // stop there instead of reaching views behind it.
        flipBackground?.setOnClickListener(FlipBackgroundClickListener)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        bookmarkItemView = PlayerBookmarkItemView()
        // The list has a single item type; its rows come from bookmarkInfos, which both reloads
        // refill in place before notifying the adapter.
        items.add(bookmarkItemView!!)
        recyclerView?.adapter = ListAdapter(context, items, bookmarkInfos)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (PatchProxy.proxy(arrayOf(outRect, view, parent, state), this, patchRedirect, false, 4346, arrayOf(Rect::class.java, View::class.java, RecyclerView::class.java, RecyclerView.State::class.java), Void.TYPE).isSupport) {
                    return
                }
                outRect.bottom = DYDensityUtils.dpToPx(8f)
                outRect.left = DYDensityUtils.dpToPx(16f)
                outRect.right = DYDensityUtils.dpToPx(16f)
            }
        })
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (PatchProxy.proxy(arrayOf(changedView, visibility), this, patchRedirect, false, 4221, arrayOf(View::class.java, Int::class.java), Void.TYPE).isSupport) {
            return
        }
        super.onVisibilityChanged(changedView, visibility)
        // Android also calls this when an ancestor's visibility changes, passing that ancestor's
        // new value, so the list reloads whenever the panel as a whole becomes visible.
        if (visibility == VISIBLE) {
            DYKV.getInstance("video_bookmark").let { kv ->
                val bookmarks = kv.getStringSet(evlaRexWrap?.mediaPath)
                // Cleared first so that a reload never appends to the previous list.
                bookmarkInfos.clear()
                bookmarks.forEach {
                    // The raw string is kept as key; a missing field reads as the text "null", and
                    // a time that is missing or not a number makes toLong throw
                    // NumberFormatException, aborting the reload.
                    val jsonObject = JSON.parseObject(it)
                    bookmarkInfos.add(PlayerBookmarkInfo().apply {
                        content = jsonObject.get("content").toString()
                        time = jsonObject.get("time").toString().toLong()
                        key = it
                    })
                }
            }
            // Ascending by time: stored times 300 and 120 put the 120 entry first.
            bookmarkInfos.sortWith(VisibilityBookmarkComparator)
            bookmarkItemView?.setEvlaRexWrap(evlaRexWrap)
            recyclerView?.adapter?.notifyDataSetChanged()
            updateLayoutParams()
            // Unlike the window-focus reload, this one also resizes the panel and moves focus into
            // the list.
            focusOption(recyclerView)
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // The Boolean reaches the proxy as byte 1 or 0.
        if (PatchProxy.proxy(arrayOf((if (hasWindowFocus) 1 else 0).toByte()), this, patchRedirect, false, 4220, arrayOf(Boolean::class.java), Void.TYPE).isSupport) {
            return
        }
        super.onWindowFocusChanged(hasWindowFocus)
        // Same parsing and time order as the visibility reload, but without relayout or focus
        // move.
        if (hasWindowFocus) {
            DYKV.getInstance("video_bookmark").let { kv ->
                val bookmarks = kv.getStringSet(evlaRexWrap?.mediaPath)
                bookmarkInfos.clear()
                bookmarks.forEach {
                    val jsonObject = JSON.parseObject(it)
                    bookmarkInfos.add(PlayerBookmarkInfo().apply {
                        content = jsonObject.get("content").toString()
                        time = jsonObject.get("time").toString().toLong()
                        key = it
                    })
                }
            }
            bookmarkInfos.sortWith(WindowFocusBookmarkComparator)
            bookmarkItemView?.setEvlaRexWrap(evlaRexWrap)
            recyclerView?.adapter?.notifyDataSetChanged()

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (PatchProxy.proxy(arrayOf(newConfig), this, patchRedirect, false, 4222, arrayOf(Configuration::class.java), Void.TYPE).isSupport) {
            return
        }
        super.onConfigurationChanged(newConfig)
        // Rotation switches between the landscape and portrait constraints below.
        updateLayoutParams()
    }

    // Landscape: fixed width, full height; portrait: fixed height, full width.
    private fun updateLayoutParams() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4223, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        // A fresh params object each time keeps constraints of the other orientation from
        // lingering; size 0 means match-constraint, constraint target 0 is
        // ConstraintLayout.LayoutParams.PARENT_ID, and they apply only if flipBackground's parent
        // is a ConstraintLayout.
        val layoutParams = ConstraintLayout.LayoutParams(0, 0)
        if (isLandscape()) {
            // Width is the shorter screen side: a 2340 by 1080 screen gives 1080, pinned to the
            // parent's end, top and bottom.
            layoutParams.width = Math.min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight())
            layoutParams.height = 0
            layoutParams.endToEnd = 0
            layoutParams.bottomToBottom = 0
            layoutParams.topToTop = 0
            flipBackground?.layoutParams = layoutParams
        } else {
            layoutParams.width = 0
            // 400dp tall, pinned to start, end and bottom, so the panel runs along the bottom
            // edge.
            layoutParams.height = DYDensityUtils.dpToPx(400f)
            layoutParams.startToStart = 0
            layoutParams.endToEnd = 0
            layoutParams.bottomToBottom = 0
            flipBackground?.layoutParams = layoutParams
        }
    }

    override fun findCachedView(viewId: Int): View? {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf(viewId), this, patchRedirect, false, 4224, arrayOf(Int::class.java), View::class.java)
        if (proxy.isSupport) {
            return proxy.result as View?
        }
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Same lookup as the base class but on this class's own map, so ids mapped to null are
        // searched again.
        val findViewById = viewCache?.getOrPut(viewId, {
            findViewById(viewId)
        })
        return findViewById
    }

    override fun clearCache() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4225, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        viewCache?.clear()
    }

    // Separate from PlayerBaseView's private map; only this class's findCachedView and clearCache
    // touch it.
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        private var patchRedirect: PatchRedirect? = null
    }
}
