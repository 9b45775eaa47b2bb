/*
 * Connects to a Samba or WebDAV server through the play engine SDK and turns its asynchronous
 * results into FileModel lists. connect creates the client and its listener; listDir then asks
 * that same client for a directory, so connect must come first or the safe call on the null client
 * does nothing. Both methods replace the single shared callback, and each listener sends results
 * to whichever callback was set last. A Samba connection yields share names as directories, while
 * later listings yield the entries inside a share.
 */
package cn.dalroro.module.browser.manager

import cn.dalroro.api.browser.bean.NasInfo
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import com.dalroro.playenginesdk.Samba
import com.dalroro.playenginesdk.WebDav

object NasManager {

    var webDav: WebDav? = null
    var samba: Samba? = null
    /**
     * Shared by both listener classes; each connect or listDir overwrites it, so only the most
     * recent caller receives results.
     */
    var callback: OnListDirResultCallback? = null

    class SambaListener : Samba.SambaCallback() {
        /**
         * Connecting lists the top level: each share becomes a DIRECTORY model with no size or
         * time, and the result flag is passed on even when there are no shares.
         */
        override fun onConnectResult(result: Boolean, shares: Array<out String>?) {
            super.onConnectResult(result, shares)
            val files = ArrayList<FileModel>()
            if (shares != null && shares.isNotEmpty()) {
                for (temShare in shares) {
                    files.add(buildDirModel(temShare))
                }
            }
            callback?.onListResult(result, files)
        }

        override fun onEnumShareResult(result: Boolean, shares: Array<out String>?) {
            super.onEnumShareResult(result, shares)
        }

        override fun onListDirResult(result: Boolean, share: String?, path: String?, files: Array<out Samba.SambaDir>?) {
            super.onListDirResult(result, share, path, files)
            val fileModels = ArrayList<FileModel>()
            if (files != null && files.isNotEmpty()) {
                for (temp in files) {
                    val tempType = temp.type
                    // SDK type strings are upper-cased before comparison, so "directory" matches;
                    // the "." and ".." entries are dropped so only real children are shown.
                    val upperCase: String = tempType.uppercase()
                    //过滤上层目录
                    if ( upperCase == FileType.DIRECTORY.name){
                        if (temp.name == ".." || temp.name == "."){
                            continue
                        }
                    }
                    // 映射成使用模型
                    fileModels.add(buildSambaModel(temp))
                }
            }
            callback?.onListResult(result, fileModels)
        }
    }

    class WebDavListener : WebDav.WebDevCallback {
        override fun onError(uri: String?, error: String?) {
            // Failure arrives as false with a null list, so callers must handle files being null.
            callback?.onListResult(false, null)
        }

        override fun onListDirResult(uri: String?, result: Array<out WebDav.WebDavDir>?) {
            val fileModels = ArrayList<FileModel>()
            if (result != null && result.isNotEmpty()) {
                for (temp in result) {
                    fileModels.add(buildWebDavModel(temp))
                }
            }
            // Reported as success even when the listing is empty.
            callback?.onListResult(true, fileModels)
        }

        override fun onFindWebDavSubtitles(uri: String?, arr: java.util.ArrayList<String>?) {

        }
    }

    private fun listWebDavDir(path: String?) {
        webDav?.listdir(path)
    }

    private fun listSambaDir(shareName: String?, path: String?) {
        samba?.listdir(shareName, path)
    }

    fun listDir(nasInfo: NasInfo?, shareName: String?, dirName: String?, callback: OnListDirResultCallback) {
        //判断nas类型
        if (nasInfo != null && nasInfo.type == NasType.webDav.name) {
            listWebDavDir("${nasInfo.ip}/$dirName")
        } else {
            // A null nasInfo or any non-webDav type is treated as Samba; shareName picks the share
            // and dirName the path inside it.
            listSambaDir(shareName, dirName)
        }
        NasManager.callback = callback
    }

    /**
     * 连接
     */
    fun connect(nasInfo: NasInfo?, callback: OnListDirResultCallback) {
        if (nasInfo != null && nasInfo.type == NasType.webDav.name) {
            // Each connect creates a fresh client that replaces the old one in the field; WebDAV
            // lists the root address right after connecting, so its entries arrive through
            // onListDirResult, while Samba shares arrive through onConnectResult.
            webDav = WebDav()
            webDav?.setOnResultListener(WebDavListener())
            webDav?.connect(nasInfo.username, nasInfo.password, nasInfo.ip)
            webDav?.listdir(nasInfo.ip)
        } else {
            samba = Samba(SambaListener())
            samba?.connect(
                    nasInfo?.ip,
                    nasInfo?.username,
                    nasInfo?.password)
        }
        this.callback = callback
    }

    /**
     * 映射SAMBA模型到内部模型
     */
    private fun buildSambaModel(temp: Samba.SambaDir): FileModel {
        val result = FileModel()
        result.name = temp.name
        result.size = temp.fileSize
        result.type = temp.type
        // Samba times are scaled by 1000, seconds into milliseconds, e.g. 1700 becomes 1700000;
        // WebDAV times are stored unchanged.
        result.mTime = temp.modifyTime * 1000
        return result
    }

    /**
     * 创建Share
     */
    private fun buildDirModel(temShare: String): FileModel {
        val model = FileModel()
        model.name = temShare
        model.type = FileType.DIRECTORY.name
        return model
    }


    /**
     * 映射WebDav类型到内部模型
     */
    private fun buildWebDavModel(temp: WebDav.WebDavDir): FileModel {
        val fileModel = FileModel()
        fileModel.name = temp.name
        fileModel.size = temp.fileSize
        val type = temp.type.uppercase()
        // Uses contains rather than equality, so any type string that includes DIRECTORY after
        // upper-casing counts as a directory and everything else is FILE; only WebDAV entries
        // carry sign.
        if (type.contains(FileType.DIRECTORY.name)) {
            fileModel.type = FileType.DIRECTORY.name
        } else {
            fileModel.type = FileType.FILE.name
        }
        fileModel.mTime = temp.modifyTime
        fileModel.sign = temp.sign
        return fileModel
    }
}
