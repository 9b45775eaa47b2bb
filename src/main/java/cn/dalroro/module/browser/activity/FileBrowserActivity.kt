/*
 * Lists one local directory per screen and opens its entries. onCreate reads the directory path
 * and a top-page flag from the intent, and loadData checks storage permission before asking
 * FileManager to list the directory, with this activity as the callback. The result comes back in
 * onFilesLoaded, which stores it in fileModels and calls refreshList to rebuild listInfos as a
 * title row followed by one row per file. A click on a directory starts a new instance of this
 * activity for that path, while other files go to FileHelper.openFile. The video scan runs only on
 * the top-page instance.
 */
package cn.dalroro.module.browser.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.browser.manager.FileManager
import cn.dalroro.module.browser.manager.OnRequestFileCallback
import cn.dalroro.module.browser.utils.FileHelper
import cn.dalroro.module.browser.view.FileListInfo
import cn.dalroro.module.browser.view.FileListItem
import cn.dalroro.module.browser.view.NasTitleListInfo
import cn.dalroro.module.browser.view.NasTitleListItem
import cn.dalroro.tv.util.TVToastUtils
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListItem
import com.evmeto.lib.utils.DYPermissionUtils
import com.evmeto.lib.utils.DYViewUtils
import com.orhanobut.logger.MasterLog

class FileBrowserActivity : BaseBrowserActivity(), OnRequestFileCallback {

    private var path: String? = null

    private var topPage = false

    private var viewCache2: HashMap<Int, View?>? = null

    companion object {

        private const val EXTRA_PATH = "path"

        private const val EXTRA_TOP_PAGE = "top_page"

        private const val TAG = "FileBrowserActivity"


        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android refuses
         * to start an activity from such a context without it.
         */
        fun start(context: Context, path: String?) {
            val intent = Intent(context, FileBrowserActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_PATH, path)
            // The top-page flag is true only when the caller is not a FileBrowserActivity, so
            // pages opened from the click handler get false and skip findAllVideo.
            intent.putExtra(EXTRA_TOP_PAGE, context !is FileBrowserActivity)
            context.startActivity(intent)
        }

    }

    private fun requestFileList() {
        FileManager.listDir(path, this)
    }

    /**
     * Replaces the whole model list with the callback's result and redraws, so each listing
     * overwrites the previous one.
     */
    override fun onFilesLoaded(fileList: ArrayList<FileModel>) {
        fileModels = fileList
        MasterLog.d(TAG, " onSuccess size = ${fileList.size}")
        refreshList()
    }

    override fun loadData() {
        // Request code CODE_STORAGE must match the one checked in onRequestPermissionsResult, which retries
        // the listing and, on the top page, the video scan.
        if (DYPermissionUtils.checkPermissions(this, DYPermissionUtils.CODE_STORAGE)) {
            requestFileList()
            if (topPage) {
                // A null path is replaced so the scan call always gets a non-null argument.
                FileManager.findAllVideo(path ?: "")
            }
        }

    }

    /**
     * Seeds listInfos with the title row, so the path header shows before the listing arrives;
     * refreshList later rebuilds the list from scratch.
     */
    override fun setupAdapter() {
        val items = ArrayList<ListItem>()

        items.add(FileListItem(object : FileListItem.OnItemClickListener {
            override fun onItemClick(pos: Int, model: FileModel?) {
                // Drops rapid repeated clicks so that a double press does not open two pages for
                // one entry.
                if (DYViewUtils.isFastClick()) return
                model ?: return

                // The model's type is a string, so it is compared with the enum constant's name
                // rather than the enum itself.
                if (FileType.DIRECTORY.name == model.type) {
                    start(context, model.path)
                } else {
                    FileHelper.openFile(context, model, model.path)
                }
            }

        }))
        items.add(NasTitleListItem())

        listInfos.add(NasTitleListInfo(path))



        recyclerView?.adapter = ListAdapter(context, items, listInfos)
    }

    /**
     * The title row always comes first. A null or empty model list leaves only the title. sortList
     * runs before the rows are built, so the rows follow whatever order it leaves.
     */
    override fun refreshList() {
        listInfos.clear()
        listInfos.add(NasTitleListInfo(path))
        fileModels?.takeIf {
            it.isNotEmpty()
        }?.run {
            sortList()
            for (item in this) {
                listInfos.add(FileListInfo(item))
            }
        }

        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        path = intent.getStringExtra(EXTRA_PATH)
        topPage = intent.getBooleanExtra(EXTRA_TOP_PAGE, false)
        setContentView(R.layout.layout_file_browser_activity)
        setTitleText("我的文件")
    }

    override fun onError(msg: String) {
        TVToastUtils.showShortToast(msg)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == DYPermissionUtils.CODE_STORAGE) {
            // Only the first grant result is checked. On denial a toast is shown and nothing is
            // listed.
            if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                requestFileList()
                if (topPage) {
                    FileManager.findAllVideo(path ?: "")
                }
            } else {
                TVToastUtils.showShortToast("缺少读写文件权限")
            }
        }
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }

    /**
     * Lazily creates the map and caches lookups by id. A lookup that returns null is stored but
     * retried on the next call, because get then returns null again.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        var result: View? = viewCache2?.get(viewId)
        if (result == null) {
            result = findViewById(viewId)
            viewCache2?.put(viewId, result)
        }
        return result
    }

}
