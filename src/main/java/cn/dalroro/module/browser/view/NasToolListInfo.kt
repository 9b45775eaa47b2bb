/*
 * List entry holding one nullable NasToolBean, set through the secondary constructor or the tool
 * property.
 */
package cn.dalroro.module.browser.view

import cn.dalroro.module.browser.bean.NasToolBean
import cn.dalroro.university.lib.list.ListInfo

class NasToolListInfo() : ListInfo() {
    var tool: NasToolBean? = null

    constructor(model: NasToolBean?) : this() {
        this.tool = model
    }
}
