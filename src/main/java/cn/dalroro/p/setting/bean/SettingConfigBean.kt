/*
 * Serializable settings snapshot; fastjson maps JSON settings_list to settingList, and time orders
 * snapshots.
 */
package cn.dalroro.p.setting.bean

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable
import java.util.ArrayList

class SettingConfigBean : Serializable {
    @JSONField(name = "settings_list")
    var settingList: ArrayList<SettingItem>? = null
    var time: Long = 0
    var version: Int = 1
}
