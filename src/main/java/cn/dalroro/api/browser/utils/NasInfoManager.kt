/*
 * Persists the saved NAS list as one JSON array string under a single key in the net_resource DYKV
 * store. Loading parses the array and Base64-decodes each password. Saving copies the given entry
 * with a Base64-encoded password, merges it into the stored array and rewrites the whole string.
 * Every save therefore costs a full parse and write of the list.
 */
package cn.dalroro.api.browser.utils

import android.text.TextUtils
import android.util.Base64

import cn.dalroro.api.browser.bean.NasInfo

import com.alibaba.fastjson.JSON
import com.evmeto.lib.utils.DYKV

object NasInfoManager {
    
    const val STORE_NAME = "net_resource"
    
    const val NAS_INFO_LIST_KEY = "nas_info_list"
    
    fun loadNasInfos(): List<NasInfo> {
        val nasList = arrayListOf<NasInfo>()
        val kv = DYKV.getInstance(STORE_NAME)
        // A missing or empty stored value yields an empty list.
        kv.getString(NAS_INFO_LIST_KEY)?.let {
            if (it.isNotEmpty()) {
                // Passwords come back decoded, so callers get the same text that was passed to
                // saveNasInfo.
                JSON.parseArray(it, NasInfo::class.java).forEach { nasInfo ->
                    nasInfo.password = Base64.decode(nasInfo.password, Base64.DEFAULT).toString(Charsets.UTF_8)
                    nasList.add(nasInfo)
                }
            }
        }
        return nasList
    }
    
    /**
     * @param nasInfo 需要保存的Nas设备信息
     */
    fun saveNasInfo(nasInfo: NasInfo?) {
        // A null argument leaves the store untouched.
        nasInfo?.let {
            // A copy is stored so the caller's object keeps its plain password.
            val item = NasInfo()
            item.name = nasInfo.name
            item.ip = nasInfo.ip
            item.username = nasInfo.username
            item.password = Base64.encodeToString(nasInfo.password.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            item.type = nasInfo.type
            
            val kv = DYKV.getInstance(STORE_NAME)
            val listStr = kv.getString(NAS_INFO_LIST_KEY)
            var nasInfoList: MutableList<NasInfo> = arrayListOf()
            if (!TextUtils.isEmpty(listStr)) {
                nasInfoList = JSON.parseArray(listStr, NasInfo::class.java)
                // Uses NasInfo.equals, so an entry with the same ip and type is replaced by the
                // new name and credentials.
                val index = nasInfoList.indexOf(item)
                if (index < 0) {
                    nasInfoList.add(item)
                } else {
                    nasInfoList[index] = item
                }
            } else {
                nasInfoList.add(item)
            }
            kv.putString(NAS_INFO_LIST_KEY, JSON.toJSONString(nasInfoList))
        }
    }
}
