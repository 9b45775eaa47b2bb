/*
 * Shows the watched-video history as a list, where a click plays an entry and a long press enters
 * an edit mode for deleting one entry or all of them through confirm dialogs. refreshList is the
 * one path that pulls entries from HistoryManager into mediaList, rebuilds listInfos and notifies
 * the adapter; it runs on resume, after deletions and whenever the activity-scoped
 * HistoryControlViewModel emits. The editMode flag is shared by the click handlers, the hint text,
 * the list item and isFocusTrapped. Most methods, anonymous callbacks included, first call
 * PatchProxy.proxy and, when its result reports isSupport, return that result instead of running
 * their body.
 */
package cn.dalroro.module.home.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalroro.module.home.manager.HistoryManager
import cn.dalroro.module.home.view.HistoryListInfo
import cn.dalroro.module.home.view.HistoryListItem
import cn.dalroro.module.player.api.IPlayerProvider
import cn.dalroro.module.player.bean.MediaModel
import cn.dalroro.tv.dialog.CommonDialog
import cn.dalroro.tv.fragment.BaseFragment
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.home.R
import com.dranorex.DYStatusView

class HistoryFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var statusView: DYStatusView? = null
    private var deleteAllButton: TextView? = null
    private var editHintView: TextView? = null
    /**
     * Row data handed to ListAdapter; refreshList clears and refills this same list object with
     * one HistoryListInfo per media entry and never reassigns it.
     */
    private val listInfos = arrayListOf<ListInfo>()
    /**
     * Item types for ListAdapter; holds the single HistoryListItem added in setupListAdapter,
     * whose editMode updateListItems keeps in step with this fragment.
     */
    private val listItems = arrayListOf<ListItem>()
    /**
     * Snapshot of HistoryManager.getHistory() taken by loadHistory; its contents are replaced on
     * each refresh.
     */
    var mediaList = mutableListOf<MediaModel>()
    /**
     * True while the list is in delete mode: set by a long press, cleared by isFocusTrapped or
     * when the adapter reports zero rows.
     */
    private var editMode = false

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    override fun getPageName(): String {
        val result = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 471, arrayOf(), String::class.java)
        if (result.isSupport) return result.result as String

        // Page name is the class's simple name, "HistoryFragment".
        return HistoryFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val result = PatchProxy.proxy(arrayOf(inflater, container, savedInstanceState), this, patchRedirect, false, 469, arrayOf(LayoutInflater::class.java, ViewGroup::class.java, Bundle::class.java), View::class.java)
        if (result.isSupport) return result.result as View?

        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf(view, savedInstanceState), this, patchRedirect, false, 470, arrayOf(View::class.java, Bundle::class.java), Void.TYPE).isSupport) return

        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<RecyclerView>(R.id.history_list)
        deleteAllButton = view.findViewById<TextView>(R.id.btn_delete_all)
        editHintView = view.findViewById<TextView>(R.id.edit_hint)

        statusView = view.findViewById<DYStatusView>(R.id.status_view)

        // The status view doubles as the empty-state message; the adapter observer shows it only
        // when there are no rows.
        statusView?.setupView()
        statusView?.setEmptyTextSize(resources.getDimension(R.dimen.px28))
        statusView?.setEmptyMessageTextView("暂无历史记录")

        // Order matters: the layout manager and initial hint come first, and setupListAdapter ends
        // with a refreshList that needs the adapter and its observer already attached to reach
        // them.
        setupRecyclerView()
        setupListAdapter()

        // The ViewModel is taken from the activity, so a value posted to editModeLiveData by
        // anything sharing that activity reloads this list; the value itself is ignored. The
        // observer is tied to viewLifecycleOwner, and LiveData delivers an already-set value on
        // registration, which causes one extra refresh.
        activity?.let {
            // 收到通知后刷新历史列表
            ViewModelProvider(it).get(HistoryControlViewModel::class.java)
                .editModeLiveData.observe(viewLifecycleOwner, object : Observer<Boolean> {
                    override fun onChanged(t: Boolean?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(t), this, patchRedirect, false, 604, arrayOf(Boolean::class.javaObjectType), Void.TYPE).isSupport) return

                        refreshList()
                    }
                })
        }
    }

    override fun onDestroyView() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 486, arrayOf(), Void.TYPE).isSupport) return

        super.onDestroyView()
    }

    // 加载历史视频记录
    private fun loadHistory() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 480, arrayOf(), Void.TYPE).isSupport) return

        // Cleared before refilling, so a shorter or empty history leaves no stale entries behind.
        mediaList.clear()
        mediaList.addAll(HistoryManager.getHistory())
    }

    private fun setupRecyclerView() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 472, arrayOf(), Void.TYPE).isSupport) return

        // Runs while editMode is still false, so the delete-all button starts hidden and the
        // long-press hint is shown.
        updateEditHint()

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (PatchProxy.proxy(arrayOf(outRect, view, parent, state), this, patchRedirect, false, 562, arrayOf(Rect::class.java, View::class.java, RecyclerView::class.java, RecyclerView.State::class.java), Void.TYPE).isSupport) return

                // Every row gets the same top gap of px16, the first row included.
                outRect.top = resources.getDimensionPixelOffset(R.dimen.px16)
            }
        })

        deleteAllButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, patchRedirect, false, 590, arrayOf(View::class.java), Void.TYPE).isSupport) return

                // No dialog is shown if context is null.
                context?.let {
                    CommonDialog(it).apply {
                        setTitleText("确定要删除全部播放记录吗？")
                        setContentText("删除后将不可恢复")
                        setEventCallBack(object : CommonDialog.EventCallBack {
                            override fun positiveEvent() {
                                if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 514, arrayOf(), Void.TYPE).isSupport) return

                                // After wiping all history, refreshList reloads an empty list; the
                                // adapter observer then shows the empty status and forces edit
                                // mode off.
                                HistoryManager.clearHistory()
                                refreshList()
                            }

                            override fun negativeEvent() {

                            }

                        })
                        show()
                    }
                }
            }
        })
    }

    private fun setupListAdapter() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 473, arrayOf(), Void.TYPE).isSupport) return

        // One item type serves all rows; it is built with the current editMode (false at this
        // point), and later changes reach it through updateListItems.
        listItems.add(HistoryListItem(object : HistoryListItem.OnListItemClickListener{
            override fun onItemClick(position: Int, media: MediaModel?) {
                if (PatchProxy.proxy(arrayOf(position, media), this, patchRedirect, false, 506, arrayOf(Int::class.java, MediaModel::class.java), Void.TYPE).isSupport) return

                // In edit mode a click asks to delete this one entry; otherwise it opens the
                // player for the entry's path.
                if (editMode) {
                    context?.let {
                        CommonDialog(it).apply {
                            setTitleText("确定要删除该播放记录吗")
                            setContentText("删除后将不可恢复")
                            setEventCallBack(object : CommonDialog.EventCallBack{
                                override fun positiveEvent() {
                                    if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 513, arrayOf(), Void.TYPE).isSupport) return

                                    // Deletion is keyed by the media path; a null media passes
                                    // null to removeHistory.
                                    HistoryManager.removeHistory(media?.path)
                                    refreshList()
                                }

                                override fun negativeEvent() {

                                }
                            })
                        }.show()
                    }
                } else {
                    // 播放
                    context?.let {
                        // The player is looked up through DYRouter by the IPlayerProvider
                        // interface; if that returns null, the click does nothing.
                        DYRouter.getInstance().navigation(IPlayerProvider::class.java)?.let { provider ->
                            provider.startPlayerActivity(it, media?.path)
                        }
                    }
                }
            }

            override fun onItemLongClick(position: Int, media: MediaModel?) {
                if (PatchProxy.proxy(arrayOf(position, media), this, patchRedirect, false, 507, arrayOf(Int::class.java, MediaModel::class.java), Void.TYPE).isSupport) return

                // A long press only switches into edit mode; further long presses while editing do
                // nothing.
                if (!editMode) {
                    editMode = true
                    updateListItems()
                    updateEditHint()
                }
            }
        }, editMode))

        // The adapter is given listItems and listInfos themselves, the same lists later mutated in
        // place.
        recyclerView?.adapter = ListAdapter(context, listItems, listInfos)
        recyclerView?.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Runs on every notifyDataSetChanged: with zero rows it shows the status view, hides
            // the hint and forces edit mode off; otherwise it hides the status view and shows the
            // hint.
            override fun onChanged() {
                if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 595, arrayOf(), Void.TYPE).isSupport) return

                super.onChanged()

                recyclerView?.adapter?.let {
                    if (it.itemCount == 0) {
                        statusView?.visibility = View.VISIBLE
                        editHintView?.visibility = View.GONE
                        editMode = false
                        updateEditHint()
                        // notify is false because this already runs inside a change notification;
                        // notifying again would call this observer again and, with zero rows,
                        // recurse without end.
                        updateListItems(false)
                        return
                    }
                }
                statusView?.visibility = View.GONE
                editHintView?.visibility = View.VISIBLE
            }
        })

        // Initial load; the observer above is already registered, so the empty state is applied
        // right away.
        refreshList()
    }

    private fun updateListItems(notify: Boolean = true) {
        if (PatchProxy.proxy(arrayOf<Any?>(notify), this, patchRedirect, false, 477, arrayOf(Boolean::class.java), Void.TYPE).isSupport) return

        if (listItems.firstOrNull() is HistoryListItem) {
            val item = listItems.lastOrNull() as HistoryListItem
            item.editMode = editMode
        }

        // notifyDataSetChanged rebinds every row so each picks up the new editMode; only the
        // adapter observer passes false.
        if (notify) {
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    private fun updateEditHint() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 476, arrayOf(), Void.TYPE).isSupport) return

        // Edit mode shows the delete-all button and a hint that the back key exits editing;
        // otherwise the button is hidden and the hint says to long-press the OK key to delete.
        if(editMode) {
            deleteAllButton?.visibility = View.VISIBLE
            editHintView?.text = Html.fromHtml("按<font color='#2B7DFF'>【返回键】</font>退出编辑")
        } else {
            deleteAllButton?.visibility = View.GONE
            editHintView?.text = Html.fromHtml("长按<font color='#2B7DFF'>【确定键】</font>删除")
        }
    }

    /**
     * Rebuilds rows from storage each time rather than patching them; e.g. after one of three
     * entries is removed, mediaList holds two and listInfos gets two HistoryListInfo objects.
     */
    private fun refreshList() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 479, arrayOf(), Void.TYPE).isSupport) return

        listInfos.clear()

        loadHistory()
        if (mediaList.isNotEmpty()) {
            mediaList.forEach {
                val info = HistoryListInfo()
                info.media = it

                listInfos.add(info)
            }
        }
        // Notifies even when the list is empty, so the adapter observer can show the empty status.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 474, arrayOf(), Void.TYPE).isSupport) return

        super.onResume()
        // Reloads on every resume so that history changes made while the fragment was not resumed
        // show up.
        refreshList()
    }

    /**
     * While editing, this leaves edit mode, updates the rows and hint, and returns true instead of
     * the base class result; outside edit mode the base result is returned.
     */
    override fun isFocusTrapped(): Boolean {
        val result = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 475, arrayOf(), Boolean::class.java)
        if (result.isSupport) return result.result as Boolean

        if (editMode) {
            editMode = false
            updateListItems()
            updateEditHint()
            return true
        }

        return super.isFocusTrapped()
    }
}
