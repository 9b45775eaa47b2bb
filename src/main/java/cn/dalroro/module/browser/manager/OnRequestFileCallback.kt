/*
 * Callback that receives either a loaded list of FileModel entries or an error message.
 */
package cn.dalroro.module.browser.manager

import cn.dalroro.module.browser.bean.FileModel

/**
 * Description:文件请求请求回调
 */
interface OnRequestFileCallback {

    fun onFilesLoaded(fileList: ArrayList<FileModel>)
    fun onError(msg: String)
}
