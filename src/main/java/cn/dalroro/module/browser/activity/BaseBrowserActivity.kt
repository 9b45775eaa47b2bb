/*
 * Gives browser screens a shared list view and a sort bar whose selected tab picks one of four
 * orderings. initView finds the bar and list, sets up the list, then reads the saved sort type and
 * wires the tabs. A tab click saves its index, moves the highlight and calls refreshList, which
 * subclasses implement. sortList reorders fileModels in place by the current type, keeping
 * directories ahead of files.
 */
package cn.dalroro.module.browser.activity

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.university.lib.list.ListInfo
import com.dalroro.tribe.activity.BaseActivity
import com.evmeto.lib.utils.DYKV
import java.util.Locale

abstract class BaseBrowserActivity : BaseActivity() {
    var recyclerView: RecyclerView? = null
    var fileModels: ArrayList<FileModel>? = null
    private var sortTab: LinearLayout? = null
    private var sortType = 0
    var listInfos: ArrayList<ListInfo> = ArrayList<ListInfo>()

    // The index of the selected tab in the sort bar is the persisted sort type.
    private fun initSortTabs() {
        // Defaults to 0 (name ascending) when nothing is stored; a stored value past the last tab
        // selects no tab, and sortList ignores values outside 0 to 3.
        sortType = DYKV.getInstance().getInt("sort_type", 0)
        if (sortTab?.childCount ?: 0 > sortType) {
            sortTab?.getChildAt(sortType)?.isSelected = true
        }
        val count = sortTab?.childCount ?: 0
        for (i in 0 until count) {
            sortTab?.getChildAt(i)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clicking the already selected tab saves nothing and does not refresh.
                    if (sortType == i) return
                    DYKV.getInstance().putInt("sort_type", i)
                    // The old tab is cleared before sortType changes, because sortType still holds
                    // its index here.
                    sortTab?.getChildAt(sortType)?.isSelected = false
                    sortType = i
                    sortTab?.getChildAt(sortType)?.isSelected = true
                    // refreshList is abstract, so any re-sort with the new type is left to the
                    // subclass.
                    refreshList()
                }
            })
        }
    }

    override fun initView() {
        sortTab = findViewById<View>(R.id.sort_tab) as LinearLayout?
        recyclerView = findViewById<View>(R.id.file_list) as RecyclerView?
        if (recyclerView != null) {
            recyclerView!!.layoutManager = LinearLayoutManager(context)
        }
        if (recyclerView != null) {
            recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Every item, the last included, gets the same bottom gap of the px16
                    // dimension.
                    outRect.bottom = this@BaseBrowserActivity.resources.getDimensionPixelOffset(R.dimen.px16)
                }
            })
        }
        // Must run after sortTab is found above, or no tab is wired or selected.
        initSortTabs()
    }

    // Directories always come before files, whatever the sort order.
    private fun compareByName(a: FileModel, b: FileModel): Int {
        // Only a DIRECTORY and FILE pair is ordered by type; same-type pairs, or type strings that
        // are neither, fall through to a case-insensitive name comparison with null names treated
        // as empty.
        return if (a.type == FileType.DIRECTORY.name && b.type == FileType.FILE.name) -1 else if (a.type == FileType.FILE.name && b.type == FileType.DIRECTORY.name) 1 else {
            (a.name ?: "").lowercase(Locale.getDefault()).compareTo((b.name ?: "").lowercase(Locale.getDefault()))
        }
    }

    private fun compareByNameDesc(a: FileModel, b: FileModel): Int {
        // Directories stay first even here; only the name comparison is reversed, so "b.txt" sorts
        // ahead of "a.txt".
        return if (a.type == FileType.DIRECTORY.name && b.type == FileType.FILE.name) -1 else if (a.type == FileType.FILE.name && b.type == FileType.DIRECTORY.name) 1 else {
            (b.name ?: "").lowercase(Locale.getDefault()).compareTo((a.name ?: "").lowercase(Locale.getDefault()))
        }
    }

    private fun compareByTime(a: FileModel, b: FileModel): Int {
        return if (a.type == FileType.DIRECTORY.name && b.type == FileType.FILE.name) -1 else if (a.type == FileType.FILE.name && b.type == FileType.DIRECTORY.name) 1 else {
            // A null mTime counts as 0, so such entries sort as oldest.
            val lastModify1 = a.mTime ?: 0L
            val lastModify2 = b.mTime ?: 0L
            if (lastModify1 < lastModify2) -1 else if (lastModify1 == lastModify2) 0 else 1
        }
    }

    private fun compareByTimeDesc(a: FileModel, b: FileModel): Int {
        return if (a.type == FileType.DIRECTORY.name && b.type == FileType.FILE.name) -1 else if (a.type == FileType.FILE.name && b.type == FileType.DIRECTORY.name) 1 else {
            val lastModify1 = a.mTime ?: 0L
            val lastModify2 = b.mTime ?: 0L
            // The operands are swapped compared with compareByTime, giving newest first within
            // each type.
            if (lastModify2 < lastModify1) -1 else if (lastModify2 == lastModify1) 0 else 1
        }
    }

    /**
     * 0 to 3 mean name ascending, name descending, time ascending and time descending; a null list
     * or any other value leaves the order unchanged.
     */
    fun sortList() {
        when (sortType) {
            0 -> fileModels?.sortWith(Comparator { a, b -> compareByName(a, b) })
            1 -> fileModels?.sortWith(Comparator { a, b -> compareByNameDesc(a, b) })
            2 -> fileModels?.sortWith(Comparator { a, b -> compareByTime(a, b) })
            3 -> {
                fileModels?.sortWith(Comparator { a, b -> compareByTimeDesc(a, b) })
            }
        }
    }

    abstract fun refreshList()
}
