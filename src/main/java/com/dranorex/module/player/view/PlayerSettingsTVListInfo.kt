/*
 * Describes one settings row: title is its heading, while titles, keys and enables are parallel
 * lists with one entry per option. selectedIndex -1 leaves no option checked, and expanded shows
 * the options.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo

/**
 * 设置列表项
 */
class PlayerSettingsTVListInfo : ListInfo() {
    var title: String = ""
        set(value) {
            field = value
        }
    var titles: ArrayList<String> = ArrayList()
        set(value) {
            field = value
        }
    var enables: ArrayList<Boolean> = ArrayList()
        set(value) {
            field = value
        }
    var keys: ArrayList<String> = ArrayList()
        set(value) {
            field = value
        }
    var expanded = false
    var selectedIndex = -1
}
