/*
 * Wraps a FileModel as a list entry whose view type starts at 2, matching FileListItem's item
 * type, unless setViewType changes it.
 */
package cn.dalroro.module.browser.view

import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.university.lib.list.ListInfo

class FileListInfo(): ListInfo() {

    var model: FileModel? = null
    private var viewType = 2

    constructor(model: FileModel?) : this() {
        this.model = model
    }

    override fun getViewType(): Int {
        return viewType
    }

    override fun setViewType(type: Int) {
        viewType = type
    }

}
