/*
 * Reads local directories into FileModel entries. listDir returns a single level through a
 * callback on the calling thread, while findAllVideo walks a whole tree on background workers and
 * stores each entry with FileDbManager. Both fill the same fields: name, DIRECTORY or FILE type,
 * length, modification time and absolute path.
 */
package cn.dalroro.module.browser.manager

import android.text.TextUtils
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.browser.database.FileDbManager
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.lib.utils.workmanager.DYWorkManager
import com.evmeto.lib.utils.workmanager.NamedRunnable
import com.orhanobut.logger.MasterLog
import java.io.File

object FileManager {

    /**
     * Errors are reported only for a null path or a missing file; a regular file, an empty
     * directory or an unreadable one (listFiles returning null) produces no callback at all.
     */
    fun listDir(path: String?, callback: OnRequestFileCallback?) {
        if (path == null) {
            callback?.onError("无效路径")
            return
        }

        val file = File(path)
        //如果不存在,回调错误
        if (!file.exists()) {
            callback?.onError("文件不存在")
            return
        }

        if (file.isDirectory) {
            //将文件转换为
            val files = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                val result = ArrayList<FileModel>()
                for (temp in files) {
                    val fileModel = FileModel()
                    fileModel.name = temp.name
                    fileModel.type = if (temp.isDirectory) FileType.DIRECTORY.name else FileType.FILE.name
                    fileModel.size = temp.length()
                    fileModel.mTime = temp.lastModified()
                    fileModel.path = temp.absolutePath
                    result.add(fileModel)
                }
                callback?.onFilesLoaded(result)
            }

        }
    }

    /**
     * Every file and directory found is saved, with no filter by extension; an empty, missing or
     * non-directory path returns without work.
     */
    fun findAllVideo(path: String?) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val file = File(path)
        if (!file.exists()) {
            return
        }
        if (!file.isDirectory) {
            return
        }
        MasterLog.d("FileManager", "findAllVideo path $path")

        // Each call submits its own named task, and the recursive call inside submits another, so
        // every subdirectory is scanned in a separate task rather than in this one.
        DYWorkManager.getInstance(DYEnvConfig.application).submit(object : NamedRunnable("findAllVideo") {


            override fun execute() {
                try {
                    val files = file.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        for (temp in files) {
                            val fileModel = FileModel()
                            fileModel.name = temp.name
                            fileModel.type = if (temp.isDirectory) FileType.DIRECTORY.name else FileType.FILE.name
                            fileModel.size = temp.length()
                            fileModel.mTime = temp.lastModified()
                            fileModel.path = temp.absolutePath
                            //递归查询
                            if (temp.isDirectory) {
                                //判断是否是Android/data目录,如果是，那么假装看不到
                                val temPath = temp.path.lowercase()
                                if (!temPath.contains("android/data")) {
                                    findAllVideo(temp.absolutePath)
                                }
                            }
                            FileDbManager.saveFile(fileModel)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
    }
}
