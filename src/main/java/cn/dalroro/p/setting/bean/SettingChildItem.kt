/*
 * Serializable option of a setting: a displayed title and the key stored when chosen.
 */
package cn.dalroro.p.setting.bean

import java.io.Serializable

class SettingChildItem : Serializable {
    var title: String = ""
        set(value) {
            field = value
        }
    var key: String = ""
        set(value) {
            field = value
        }
}
