/*
 * Browses a NAS one folder level per activity instance, handling WebDAV and a share-based (SMB)
 * layout. The intent carries the NasInfo inside a nested bundle, plus a path and a share. When
 * both are empty the screen is the root level, and loadData connects instead of listing.
 * NasManager reports back through onListResult, which posts its work to the RecyclerView. On
 * success it stores the models and calls refreshList; at the root it also saves the NasInfo and
 * sets connected, which changes what back does. A click on a folder starts a new instance with an
 * extended path or share. For a file, FileHelper builds a WebDAV or SMB path and opens it.
 */
package cn.dalroro.module.browser.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.dalroro.api.browser.bean.NasInfo
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.api.browser.utils.NasInfoManager
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.browser.manager.NasManager
import cn.dalroro.module.browser.manager.OnListDirResultCallback
import cn.dalroro.module.browser.utils.FileHelper
import cn.dalroro.module.browser.view.FileListInfo
import cn.dalroro.module.browser.view.FileListItem
import cn.dalroro.module.browser.view.NasTitleListInfo
import cn.dalroro.module.browser.view.NasTitleListItem
import cn.dalroro.tv.util.TVToastUtils
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListItem
import com.evmeto.lib.utils.DYViewUtils

class NasFileBrowserActivity : BaseBrowserActivity(), OnListDirResultCallback {

    companion object {
        // nas信息
        const val EXTRA_NAS_INFO = "nasInfo"
        const val EXTRA_BUNDLE = "bundle"

        const val EXTRA_PATH = "path"

        // smb参数
        const val EXTRA_SHARE = "share"

        /**
         * Returns without doing anything when nasInfo is null. The info goes into a nested Bundle
         * as a Serializable, and onCreate reads it back through getBundleExtra.
         */
        fun start(context: Context, nasInfo: NasInfo?, path: String? = null, share: String? = null) {
            nasInfo ?: return
            val intent = Intent(context, NasFileBrowserActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_BUNDLE, Bundle().apply {
                putSerializable(EXTRA_NAS_INFO, nasInfo)
            })
            intent.putExtra(EXTRA_PATH, path)
            intent.putExtra(EXTRA_SHARE, share)
            context.startActivity(intent)
        }

    }
    private var nasInfo: NasInfo? = null

    private var path: String? = null
    private var share: String? = null
    private var relativePath: String? = null

    private var viewCache3: HashMap<Int, View?>? = null

    /**
     * Set only after a successful listing at root level.
     */
    private var connected = false


    /**
     * At the root the call goes to connect; deeper levels list the given share and path directly.
     * Both calls take this activity as the callback. Nothing happens when nasInfo is null.
     */
    override fun loadData() {
        nasInfo?.run {
            if (isRootLevel()) {
                NasManager.connect(this, this@NasFileBrowserActivity)
            } else {
                NasManager.listDir(this, share, path, this@NasFileBrowserActivity)
            }
        }
    }

    override fun setupAdapter() {
        val items = ArrayList<ListItem>()

        items.add(FileListItem(object : FileListItem.OnItemClickListener {
            override fun onItemClick(pos: Int, model: FileModel?) {
                if (DYViewUtils.isFastClick()) return
                model ?: return

                openModel(model)
            }

        }))
        items.add(NasTitleListItem())
        // The root level has no title row; deeper levels show relativePath as their header.
        if (!isRootLevel()) {
            listInfos.add(NasTitleListInfo(relativePath))
        }



        recyclerView?.adapter = ListAdapter(context, items, listInfos)
    }

    override fun refreshList() {
        listInfos.clear()
        if (!isRootLevel()) {
            listInfos.add(NasTitleListInfo(relativePath))
        }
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

    /**
     * After a successful connect, back hands RESULT_OK to the caller before finishing; otherwise
     * the default back handling runs.
     */
    override fun onBackPressed() {
        if (connected) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.getBundleExtra(EXTRA_BUNDLE)
        // The nullable cast leaves nasInfo null when the bundle or its entry is missing, and
        // loadData then does nothing.
        nasInfo = bundle?.getSerializable(EXTRA_NAS_INFO) as NasInfo?
        path = intent.getStringExtra(EXTRA_PATH)
        share = intent.getStringExtra(EXTRA_SHARE)

        computeRelativePath()

        setContentView(R.layout.layout_file_browser_activity)
        updateTitle()
    }

    /**
     * For WebDAV, path "a/b" gives "/a/b" and an empty path gives "". For other types, share
     * "music" with path "x" gives "/music/x", share "music" with an empty path gives "/music", and
     * an empty share gives the path itself, or "" when the path is null.
     */
    private fun computeRelativePath() {
        relativePath =
                if (nasInfo?.type == NasType.webDav.name) {
                    if (TextUtils.isEmpty(path)) {
                        ""
                    } else {
                        "/" + path
                    }
                } else {
                    if (TextUtils.isEmpty(share)) {
                        path ?: ""
                    } else {
                        if (TextUtils.isEmpty(path)) {
                            "/" + share
                        } else {
                            "/" + share + "/" + path
                        }
                    }
                }
    }

    private fun updateTitle() {
        if (!TextUtils.isEmpty(nasInfo?.name)) {
            setTitleText(nasInfo?.name)
        } else {
            setTitleText(nasInfo?.ip)
        }
    }

    /**
     * The body is posted to the RecyclerView. If the view is null, nothing runs, not even the
     * failure toast. Only a successful root-level listing saves the NasInfo and marks the screen
     * connected.
     */
    override fun onListResult(success: Boolean, data: ArrayList<FileModel>?) {
        recyclerView?.run {
            post {
                if (success) {
                    if (TextUtils.isEmpty(share) && TextUtils.isEmpty(path)) {
                        NasInfoManager.saveNasInfo(nasInfo)
                        connected = true
                    }
                    fileModels = data
                    refreshList()
                } else {
                    TVToastUtils.showShortToast("连接失败")
                }
            }
        }
    }

    /**
     * For WebDAV, share stays empty and the entry name is appended to path, so path "a" with entry
     * "b" gives "a/b". For other types, at the root the entry name becomes the share and path
     * stays empty; inside a share the name is appended to path and the share is kept.
     */
    private fun openDirectory(model: FileModel) {
        val isWebDav = isWebDav()
        val path: String
        val share: String
        if (isWebDav) {
            path = if (TextUtils.isEmpty(this.path)) {
                model.name.toString()
            } else {
                "${this.path}/${model.name}"
            }
            share = ""
        } else {
            if (TextUtils.isEmpty(this.share)) {
                path = ""
                share = model.name ?: ""

            } else {
                path = if (TextUtils.isEmpty(this.path)) {
                    model.name.toString()
                } else {
                    "${this.path}/${model.name}"
                }
                share = this.share ?: ""
            }
        }

        start(context, nasInfo, path, share)
    }

    /**
     * WebDAV shows a toast and returns for .iso files and images. Otherwise it joins ip,
     * relativePath and name and passes the result with model.sign to resolvePath. Other types pass
     * relativePath plus "/" plus name to buildSmbPath, so "/music/x" with "song.mp3" gives
     * "/music/x/song.mp3".
     */
    private fun openFile(model: FileModel) {
        val filePath: String
        if (isWebDav()) {
            val ext = FileHelper.getExtension(model).lowercase()
            if (ext == ".iso") {
                TVToastUtils.showShortToast("WebDAV暂不支持iso格式")
                return
            } else if (FileHelper.isImage(model)) {
                TVToastUtils.showShortToast("WebDAV暂不支持此格式")
                return
            }
            filePath = FileHelper.resolvePath(nasInfo, "${nasInfo?.ip}${relativePath}/${model.name}", model.sign)
        } else {
            filePath = FileHelper.buildSmbPath(nasInfo, relativePath + "/" + model.name)
        }

        FileHelper.openFile(context, model, filePath)
    }

    private fun isWebDav(): Boolean {
        return nasInfo?.type == NasType.webDav.name
    }

    private fun openModel(model: FileModel) {
        if (model.type == FileType.DIRECTORY.name) {
            openDirectory(model)
        } else {
            openFile(model)
        }
    }

    /**
     * Root level means both share and path are empty; the same test in onListResult decides when
     * the NasInfo is saved.
     */
    private fun isRootLevel(): Boolean = TextUtils.isEmpty(share) && TextUtils.isEmpty(path)

    override fun clearViewCache() {
        viewCache3?.clear()
    }

    /**
     * Same lazy caching as elsewhere: a null lookup is stored but retried on the next call.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache3 == null) {
            viewCache3 = HashMap()
        }
        var result: View? = viewCache3?.get(viewId)
        if (result == null) {
            result = findViewById(viewId)
            viewCache3?.put(viewId, result)
        }
        return result
    }

}
