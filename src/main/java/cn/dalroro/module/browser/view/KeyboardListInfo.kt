/*
 * List entry carrying one nullable key label for KeyBoardListItem to show.
 */
package cn.dalroro.module.browser.view

import cn.dalroro.university.lib.list.ListInfo

class KeyboardListInfo() : ListInfo() {
    var key: String? = null

    constructor(key: String?) : this() {
        this.key = key
    }
}
