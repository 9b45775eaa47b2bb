/*
 * Receives a success flag and the listed entries, which may be null.
 */
package cn.dalroro.module.browser.manager

import cn.dalroro.module.browser.bean.FileModel

interface OnListDirResultCallback {
    fun onListResult(result: Boolean, files: ArrayList<FileModel>?)
}
