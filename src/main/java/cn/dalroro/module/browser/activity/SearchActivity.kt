/*
 * Runs a file search screen driven by an on-screen keyboard widget, which is kept in sync with a
 * text field in both directions. Typing a non-empty value runs a delayed search against
 * FileDbManager and lists matching files. Clearing the value shows saved search history instead.
 * Both views refill the one listInfos list behind a single ListAdapter and swap the layout manager
 * and item spacing to suit. A global focus listener opens the soft keyboard when the text field
 * gains focus, and marks the keyboard widget's tab as selected while focus is elsewhere. When data
 * is first loaded, history is shown and a video scan starts on each storage location.
 */
package cn.dalroro.module.browser.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalroro.api.browser.utils.TVStorageManager
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.browser.database.FileDbManager
import cn.dalroro.module.browser.manager.FileManager
import cn.dalroro.module.browser.manager.SearchHistoryManager
import cn.dalroro.module.browser.utils.FileHelper
import cn.dalroro.module.browser.view.FileListInfo
import cn.dalroro.module.browser.view.FileListItem
import cn.dalroro.module.browser.view.SearchHistoryListInfo
import cn.dalroro.module.browser.view.SearchHistoryListItem
import cn.dalroro.module.browser.widget.OnValueChangeListener
import cn.dalroro.module.browser.widget.TVKeyboardWidget
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

import com.dalroro.tribe.activity.BaseActivity
import com.evmeto.lib.utils.DYKeyboardUtils
import com.evmeto.lib.utils.DYViewUtils
import com.orhanobut.logger.MasterLog
import com.dranorex.DYStatusView

/**
 * Acts as its own click listener for the clear-history button and as a global focus listener,
 * which is added in onCreate and removed in onDestroy.
 */
class SearchActivity : BaseActivity(), View.OnClickListener,
    ViewTreeObserver.OnGlobalFocusChangeListener {

    private var keyboardWidget: TVKeyboardWidget? = null
    private var searchEditText: EditText? = null
    private var recyclerView: RecyclerView? = null
    private var clearHistoryView: TextView? = null
    private var statusView: DYStatusView? = null

    /**
     * The adapter is built with this exact list, so both show methods clear and refill it in place
     * and never reassign it; a new list would not be seen by the adapter.
     */
    private var listInfos: ArrayList<ListInfo> = arrayListOf()

    companion object {
        const val TAG = "SearchActivity"
        // FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, such as an application
        // context, because Android needs a task to start the activity in.
        fun start(context: Context) {
            val intent = Intent(context, SearchActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_search_activity)
        // Removed again in onDestroy, so the view tree does not keep calling back into a destroyed
        // activity.
        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        window.decorView.viewTreeObserver.removeOnGlobalFocusChangeListener(this)
    }

    override fun initView() {
        keyboardWidget = findViewById(R.id.tv_keyboard)
        searchEditText = findViewById(R.id.edit_text)
        recyclerView = findViewById(R.id.content_list)
        statusView = findViewById(R.id.empty_view)
        clearHistoryView = findViewById(R.id.clear_history)
        clearHistoryView?.setOnClickListener(this)
        statusView?.setupView()
        statusView?.setEmptyTextSize(resources.getDimension(R.dimen.px28))
    }

    override fun bindListeners() {
        keyboardWidget?.onValueChangeListener = object : OnValueChangeListener {
            override fun onValueChanged(value: String) {
                // setText fires the TextWatcher below, which pushes the text back into the widget;
                // skipping the call when the text already matches stops the same value from being
                // written back again.
                if (value != searchEditText?.text.toString()) {
                    searchEditText?.setText(value)
                }
                if (!TextUtils.isEmpty(value)) {
                    // Debounce: only the last input within 200 ms triggers a search
                    getMainHandler().removeCallbacksAndMessages(null)
                    getMainHandler().postDelayed(object : Runnable {
                        override fun run() {
                            showSearchResults(value)
                        }
                    }, 200)
                } else {
                    // Clearing the input also drops any search still waiting to run, so a late
                    // result cannot replace the history that is shown here.
                    getMainHandler().removeCallbacksAndMessages(null)
                    showSearchHistory()
                }
            }

            // Moving focus to the text field goes through onGlobalFocusChanged, which then opens
            // the soft keyboard.
            override fun onSystemKey() {
                searchEditText?.requestFocus()
            }
        }
        // Files opened from search results are added to history first; history entries open
        // directly without being added again.
        val listItems = arrayListOf<ListItem>()
        listItems.add(FileListItem(object : FileListItem.OnItemClickListener {
            override fun onItemClick(position: Int, model: FileModel?) {
                if (DYViewUtils.isFastClick()) {
                    return
                }
                if (model == null) {
                    return
                }
                SearchHistoryManager.addHistory(model)
                openFile(model)
            }
        }))
        listItems.add(SearchHistoryListItem(object : FileListItem.OnItemClickListener {
            override fun onItemClick(position: Int, model: FileModel?) {
                if (DYViewUtils.isFastClick()) {
                    return
                }
                if (model == null) {
                    return
                }
                openFile(model)
            }
        }))
        // Set up once here; later updates only change listInfos and call notifyDataSetChanged.
        recyclerView?.adapter = ListAdapter(context, listItems, listInfos)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text typed through the system keyboard reaches the widget this way, so it
                // follows the same debounced search path as the on-screen keys.
                keyboardWidget?.setValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private fun showKeyboard() {
        // Puts the cursor after the last character, for example at 3 for the text "abc", so new
        // input is appended.
        searchEditText?.setSelection(searchEditText?.text?.length ?: 0)
        searchEditText?.postDelayed(object : Runnable {
            override fun run() {
                DYKeyboardUtils.showSoftInput(context, searchEditText)
            }
        }, 100)
    }

    private fun openFile(model: FileModel) {
        // The model stores its type as a string, so it is compared with the enum's name; a
        // directory opens in the browser and any other type is passed to FileHelper.
        if (model.type == FileType.DIRECTORY.name) {
            FileBrowserActivity.start(context, model.path)
        } else {
            FileHelper.openFile(context, model, model.path)
        }
    }

    private fun showSearchHistory() {
        setPageTitle("搜索历史")
        val searchHistoryModels = SearchHistoryManager.getHistory()
        listInfos.clear()
        for (searchHistoryModel in searchHistoryModels) {
            listInfos.add(SearchHistoryListInfo(searchHistoryModel))
        }
        // History shows as a grid with three entries per row, whereas results use a vertical list.
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        // Each show method adds exactly one decoration after removing the one at index 0, so there
        // is never more than one decoration and offsets do not build up when switching views.
        if ((recyclerView?.itemDecorationCount ?: 0) > 0) {
            recyclerView?.removeItemDecorationAt(0)
        }
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                rect.bottom = resources.getDimensionPixelOffset(R.dimen.px16)
                rect.right = resources.getDimensionPixelOffset(R.dimen.px40)
            }
        })
        recyclerView?.adapter?.notifyDataSetChanged()
        // When the list is empty the status view replaces the list, and the clear button is hidden
        // because there is nothing to clear.
        if (listInfos.isEmpty()) {
            statusView?.visibility = View.VISIBLE
            statusView?.setEmptyMessageTextView("搜索历史为空")
            recyclerView?.visibility = View.GONE
            clearHistoryView?.visibility = View.GONE
        } else {
            statusView?.visibility = View.GONE
            clearHistoryView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    private fun showSearchResults(query: String) {
        setPageTitle("搜索结果")
        // The clear-history button is hidden whenever results are shown, whether or not any
        // results were found.
        clearHistoryView?.visibility = View.GONE
        val list = FileDbManager.searchFiles(query)
        listInfos.clear()
        for (fileModel in list) {
            listInfos.add(FileListInfo(fileModel))
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        if ((recyclerView?.itemDecorationCount ?: 0) > 0) {
            recyclerView?.removeItemDecorationAt(0)
        }
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                rect.bottom = resources.getDimensionPixelOffset(R.dimen.px16)
            }
        })
        recyclerView?.adapter?.notifyDataSetChanged()
        if (listInfos.isEmpty()) {
            statusView?.visibility = View.VISIBLE
            statusView?.setEmptyMessageTextView("没有找到内容")
            recyclerView?.visibility = View.GONE
        } else {
            statusView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    override fun initData() {
        showSearchHistory()
        // If the context is null or no storage is found, only the history is shown and no scan
        // starts.
        val storageList = context?.let { TVStorageManager.getStorageList(it) }
        if (storageList == null || storageList.isEmpty()) {
            return
        }
        for (storageModel in storageList) {
            // Starts a video scan for each storage root.
            FileManager.findAllVideo(storageModel.path)
        }
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        MasterLog.d(TAG, "onGlobalFocusChanged oldFocus = $oldFocus, newFocus = $newFocus")
        // Only the text field opens the soft keyboard; any other focus target, including null,
        // sets the keyboard widget's tab to selected.
        if (newFocus == searchEditText) {
            showKeyboard()
            keyboardWidget?.setKeyTabSelected(false)
        } else {
            keyboardWidget?.setKeyTabSelected(true)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clear_history -> {
                // Redrawing the history right after clearing it falls into the empty case, which
                // shows the "history is empty" message and hides this button.
                SearchHistoryManager.clearHistory()
                showSearchHistory()
            }
        }
    }
}
