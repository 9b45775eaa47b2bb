/*
 * Keeps a media browsing history in a key-value store named "player_history", where one entry
 * holds a JSON array of paths under VIDEO_PATH_LIST_KEY and each path is itself a key whose value
 * is that media's JSON. getHistory reads the path array, then parses each path's entry into a
 * MediaModel. removeHistory drops one path and its entry, and clearHistory clears the store. Every
 * method first calls PatchProxy.proxy with its own number, and when the answer reports isSupport
 * it returns early with any result supplied.
 */
package cn.dalroro.module.home.manager

import android.text.TextUtils
import cn.dalroro.module.player.bean.MediaModel
import cn.dalroro.p.setting.manager.SettingConfigManager
import com.alibaba.fastjson.JSON
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYNumberUtils

/**
 * 文件浏览历史管理类
 */
object HistoryManager {

    var patchRedirect: PatchRedirect? = null
    const val VIDEO_PATH_LIST_KEY = "videoPathList"
    private val historyStore = DYKV.getInstance("player_history")

    private fun loadVideoPathList(): MutableList<String> {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any>(), this, patchRedirect, false, 539,
            arrayOf<Class<*>>(), List::class.java
        )
        if (supportPatch.isSupport) {
            return supportPatch.result as MutableList<String>
        }
        val videoPathListJson = historyStore.getString(VIDEO_PATH_LIST_KEY, "")
        // When the parse yields null, a new empty list is used instead. The result is mutable
        // because removeHistory edits it before writing it back.
        return JSON.parseArray(videoPathListJson, String::class.java) ?: ArrayList()
    }

    /**
     * 读取历史记录
     */
    fun getHistory(): List<MediaModel> {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any>(), this, patchRedirect, false, 538,
            arrayOf<Class<*>>(), List::class.java
        )
        if (supportPatch.isSupport) {
            return supportPatch.result as List<MediaModel>
        }
        val historyList = ArrayList<MediaModel>()
        // 历史记录存储开关
        if (TextUtils.equals("on", SettingConfigManager.getSetting("history_mode"))) {
            return historyList
        }
        val historyFrom = DYNumberUtils.parseInt("0")
        val videoPathList = loadVideoPathList()
        val historyStart = if (historyFrom >= 0) historyFrom else 0
        // The window is historyStart plus 300, capped at the path count. Taking the parsed values
        // as 0 and 300, 450 stored paths end the window at 300, and 120 paths end it at 120.
        val historyTo =
            (historyStart + DYNumberUtils.parseInt(300.toString())).let {
                if (it > videoPathList.size) {
                    videoPathList.size
                } else {
                    it
                }
            }

        historyList.clear()
        // A start at or beyond the path count leaves the list empty instead of indexing past the
        // end, and entries come back in stored array order.
        if (historyStart < videoPathList.size) {
            for (index in historyStart until historyTo) {
                val videoPath = videoPathList[index]
                val mediaJSON = historyStore.getString(videoPath)
                val mediaModel = JSON.parseObject(mediaJSON, MediaModel::class.java)
                historyList.add(mediaModel)
            }
        }
        return historyList
    }

    /**
     * 移除文件浏览记录
     * @param path 文件路径
     * */
    fun removeHistory(path: String?) {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any?>(path), this, patchRedirect, false, 541,
            arrayOf<Class<*>>(String::class.java), Void.TYPE
        )
        if (supportPatch.isSupport) {
            return
        }
        if (TextUtils.isEmpty(path)) {
            return
        }
        val videoPathList = loadVideoPathList()
        if (videoPathList.contains(path)) {
            videoPathList.remove(path)
            historyStore.remove(path)
        }
        // The array is rewritten even when the path was not in it.
        historyStore.putString(VIDEO_PATH_LIST_KEY, JSON.toJSONString(videoPathList))
    }

    /**
     * 清空浏览记录
     */
    fun clearHistory() {
        val supportPatch = PatchProxy.proxy(
            arrayOf<Any>(), this, patchRedirect, false, 540,
            arrayOf<Class<*>>(), Void.TYPE
        )
        if (supportPatch.isSupport) {
            return
        }
        historyStore.clear()
    }
}
