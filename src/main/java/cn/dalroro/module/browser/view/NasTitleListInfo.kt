/*
 * List entry holding a section title; its view type 1 matches NasTitleListItem's item type unless
 * setViewType changes it.
 */
package cn.dalroro.module.browser.view

import cn.dalroro.university.lib.list.ListInfo

class NasTitleListInfo() : ListInfo() {
    var title: String? = null
    private var viewType = 1

    constructor(title: String?) : this() {
        this.title = title
    }

    override fun getViewType(): Int {
        return viewType
    }

    override fun setViewType(type: Int) {
        viewType = type
    }

}
