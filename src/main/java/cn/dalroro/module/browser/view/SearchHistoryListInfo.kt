/*
 * Wraps a FileModel as a search history entry whose view type starts at 3 and can be replaced by
 * setViewType.
 */
package cn.dalroro.module.browser.view

import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.university.lib.list.ListInfo

class SearchHistoryListInfo() : ListInfo() {
    var model: FileModel? = null
    private var viewType = 3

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
