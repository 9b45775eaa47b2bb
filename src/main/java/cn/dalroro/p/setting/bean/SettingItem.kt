/*
 * One setting group; check holds the key of whichever child option is currently selected.
 */
package cn.dalroro.p.setting.bean

import java.io.Serializable
import java.util.ArrayList

class SettingItem : Serializable {
    var title: String = ""
        set(value) {
            field = value
        }
    var key: String? = null
    var check: String? = null
    var children: ArrayList<SettingChildItem>? = null
}
