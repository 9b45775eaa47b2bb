/*
 * Shows the player's playlist panel as a RecyclerView over the play list held by
 * PlayListViewModel, with a count title and a clear-all button. updateList is the single refresh
 * path: it rebuilds the adapter's items from PlayListViewModel, marks rows matching the current
 * media, redraws and updates the title. Row clicks, deletes, the clear button, two activity-scoped
 * LiveData observers and becoming visible all end there. The panel's layout is recomputed for the
 * current orientation when attached and on configuration changes.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.viewmodel.PlayListViewModel

class PlayListContainerView : PlayerBaseView {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors delegate here. Kotlin runs property initializers, including items
     * declared further down, before this body, so items exists when the adapter is built below.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.video_play_list_container_view, this, true)
        recyclerView = findViewById(R.id.player_play_list)
        countText = findViewById(R.id.play_list_count)

        clearButton = findViewById(R.id.player_clear_play_list)
        backgroundView = findViewById(R.id.player_play_list_bg)
        // A tap on the container outside the panel resets flipState to STATE_NONE and shows the control
        // bar. This only happens when the context is a FragmentActivity.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val patchProxyResult = PatchProxy.proxy(arrayOf(view), this, patchRedirect, false, 4682, arrayOf(View::class.java), Void.TYPE)
                if (patchProxyResult.isSupport) {
                    return
                }
                if (context is FragmentActivity) {
                    ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState.value = PlayerFlipView.STATE_NONE
                    showControlBar()
                }
            }
        })

        // Consumes clicks on the panel so the container's click handler doesn't fire.
        backgroundView?.setOnClickListener {
        }

        // The adapter gets a single PlayListItem as its row type and items as its data.
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        val list = ArrayList<ListItem>()
        list.add(PlayListItem(object : OnPlaylistItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val patchProxyResult = PatchProxy.proxy(arrayOf(position, view), this, patchRedirect, false, 4241, arrayOf(Int::class.javaPrimitiveType!!, View::class.java), Void.TYPE)
                if (patchProxyResult.isSupport) {
                    return
                }
                // Positions past the end of the shared play list are dropped, e.g. position 3 on a
                // 3-entry list.
                if (position >= PlayListViewModel.playList.size) {
                    return
                }
                val mediaModel = PlayListViewModel.playList[position]
                // Tapping the entry already playing does nothing; only a different path starts
                // playback and resets the flip state to STATE_NONE.
                if (!TextUtils.equals(mediaModel.path, PlayListViewModel.currentMedia?.path)) {
                    PlayListViewModel.playMedia(mediaModel)
                    if (context is FragmentActivity) {
                        ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState.value = PlayerFlipView.STATE_NONE
                    }
                }
            }

            override fun onItemDelete(position: Int) {
                val patchProxyResult = PatchProxy.proxy(arrayOf(position), this, patchRedirect, false, 4242, arrayOf(Int::class.javaPrimitiveType!!), Void.TYPE)
                if (patchProxyResult.isSupport) {
                    return
                }
                // The adapter shows items, not the play list, so items has to be rebuilt after the
                // removal.
                PlayListViewModel.removeFromPlayList(position)
                updateList()
            }

        }))
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val patchProxyResult = PatchProxy.proxy(arrayOf(outRect, view, parent, state), this, patchRedirect, false, 4516, arrayOf(Rect::class.java, View::class.java, RecyclerView::class.java, RecyclerView.State::class.java), Void.TYPE)
                if (patchProxyResult.isSupport) {
                    return
                }
                // Adds 18 dp of space, converted to pixels, below every row.
                outRect.bottom = DYDensityUtils.dpToPx(18f)
            }
        })
        // The adapter shares the items instance, so updateList must change it in place rather than
        // replace it.
        recyclerView?.setAdapter(ListAdapter(context, list, items))

        // Observers registered here can call updateList too; refreshList draws the list once
        // regardless.
        bindListeners()

        refreshList()

    }

    private fun refreshList() {
        // As in every method here, a PatchProxy result with isSupport set replaces the whole body.
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4531, arrayOf(), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }
        updateList()
    }

    private fun updateLayoutParams() {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4537, arrayOf(), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }

        // Both branches start from MATCH_CONSTRAINT (0) width and height and set only the
        // constraints they need.
        var layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        if (isLandscape()) {
            // Landscape: the panel is pinned to the end edge and is as wide as the shorter screen
            // side, e.g. 1080 on a 2340x1080 screen; height 0 stretches it between top and bottom.
            layoutParams.width = kotlin.math.min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight())
            layoutParams.height = 0
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            backgroundView?.setLayoutParams(layoutParams)
            backgroundView?.setBackgroundResource(R.drawable.video_flip_bg_l)
        } else {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            // Portrait: the panel is full width between start and end, 400 dp tall and pinned to
            // the bottom.
            layoutParams.height = DYDensityUtils.dpToPx(400f)
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

            backgroundView?.setLayoutParams(layoutParams)
            backgroundView?.setBackgroundResource(R.drawable.video_flip_bg_p)
        }
    }

    /**
     * Row data handed to the adapter and refilled by updateList.
     */
    private val items = ArrayList<ListInfo>()
    /**
     * These views are found in the constructor and read only through safe calls.
     */
    private var recyclerView: RecyclerView? = null
    private var countText: TextView? = null
    private var clearButton: ImageView? = null
    private var backgroundView: View? = null

    private fun updateList() {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4532, arrayOf(), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }
        // The shared play list is read directly from PlayListViewModel, not through a
        // ViewModelProvider.
        val original = PlayListViewModel.playList
        // Clearing and refilling, rather than reassigning, keeps the adapter pointed at this same
        // list.
        items.clear()
        for (i in original) {
            val info = PlaylistInfo()
            info.mediaModel = i
            // TextUtils.equals treats two nulls as equal, so with no current media any entry with
            // a null path is marked selected.
            info.selected = TextUtils.equals(i.path, PlayListViewModel.currentMedia?.path)
            items.add(info)
        }
        // Uses a full rebind, because any row's selected flag may have changed.
        recyclerView?.adapter?.notifyDataSetChanged()
        // The title count follows the same play list.
        updateTitle()
    }

    private fun bindListeners() {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4534, arrayOf(), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }

        // Clears the shared list (passing true), rebuilds the rows, then calls
        // PlayerDots.clickAllDelete.
        clearButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val patchProxyResult = PatchProxy.proxy(arrayOf(view), this, patchRedirect, false, 4545, arrayOf(View::class.java), Void.TYPE)
                if (patchProxyResult.isSupport) {
                    return
                }
                PlayListViewModel.clearPlayList(true)
                updateList()
                PlayerDots.clickAllDelete()
            }
        })

        // Observers are registered only in a FragmentActivity. They use the activity as lifecycle
        // owner, so they last as long as it does, and each instance of this view adds its own
        // pair.
        val context = getContext()
        if (context is FragmentActivity) {
            ViewModelProvider(context).get(TitleViewModel::class.java).title.observe(context, object : Observer<String> {
                override fun onChanged(title: String?) {
                    val patchProxyResult = PatchProxy.proxy(arrayOf(title), this, patchRedirect, false, 4766, arrayOf(String::class.java), Void.TYPE)
                    if (patchProxyResult.isSupport) {
                        return
                    }
                    // The title value is ignored; a change only signals a rebuild of the rows and
                    // their selected flags.
                    updateList()
                }
            })

            ViewModelProvider(context).get(PlayerListViewModel::class.java).liveData.observe(context, object : Observer<Boolean> {
                override fun onChanged(changed: Boolean?) {
                    val patchProxyResult = PatchProxy.proxy(arrayOf(changed), this, patchRedirect, false, 4867, arrayOf(Boolean::class.javaObjectType), Void.TYPE)
                    if (patchProxyResult.isSupport) {
                        return
                    }
                    // The Boolean value, even null, is ignored; any change just triggers a
                    // rebuild.
                    updateList()
                }
            })

        }
    }

    private fun updateTitle() {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4533, arrayOf(), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }

        // Later checks overwrite earlier ones, so fullscreen wins over fromCache, which wins over
        // the default title.
        val count = PlayListViewModel.playList.size
        var title = "同目录文件"
        if (PlayListViewModel.fromCache) {
            title = "历史记录"
        }
        if (PlayListViewModel.fullscreen) {
            title = "播放列表"
        }
        // The count is appended only when non-zero: 5 entries give the title followed by (5),
        // while an empty list gives the bare title.
        countText?.text = if (count != 0) {
            "$title($count)"
        } else {
            title
        }
    }

    override fun onAttachedToWindow() {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4536, arrayOf(), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }
        super.onAttachedToWindow()
        // Sets the panel's layout for the orientation in effect when the view is attached.
        updateLayoutParams()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        val patchProxyResult = PatchProxy.proxy(arrayOf(newConfig), this, patchRedirect, false, 4535, arrayOf(Configuration::class.java), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }
        super.onConfigurationChanged(newConfig)
        // Re-runs the layout, so a rotation switches between the side panel and the bottom panel.
        updateLayoutParams()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        val patchProxyResult = PatchProxy.proxy(arrayOf(changedView, visibility), this, patchRedirect, false, 4538, arrayOf(View::class.java, Int::class.javaPrimitiveType!!), Void.TYPE)
        if (patchProxyResult.isSupport) {
            return
        }
        super.onVisibilityChanged(changedView, visibility)
        // This also fires when an ancestor's visibility changes, so the rows are rebuilt and
        // focusOption receives the recycler view whenever the panel becomes visible either way.
        if (visibility == View.VISIBLE) {
            updateList()
            focusOption(recyclerView)
        }
    }
}
