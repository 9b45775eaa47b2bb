/*
 * Keeps a newest-first list of FileModel entries, stored as one JSON array string in a DYKV store.
 * Each add reads the whole list, edits it and writes it back.
 */
package cn.dalroro.module.browser.manager

import android.text.TextUtils
import cn.dalroro.module.browser.bean.FileModel
import com.alibaba.fastjson.JSON
import com.evmeto.lib.utils.DYKV

/**
 * Description:历史记录管理
 */
object SearchHistoryManager {



    private const val SEARCH_HISTORY_KEY = "search_history_list"

    private val historyStore = DYKV.getInstance("search_history")

    fun getHistory(): MutableList<FileModel> {
        var list = mutableListOf<FileModel>()
        val jsonStr = historyStore.getString(SEARCH_HISTORY_KEY)
        if (!TextUtils.isEmpty(jsonStr)) {
            list = JSON.parseArray(jsonStr, FileModel::class.java)
        }
        return list
    }

    fun addHistory(fileModel: FileModel) {
        val list = getHistory()
        // A match under FileModel equality is moved to the front instead of being repeated. The
        // list has no size limit.
        if (list.contains(fileModel)) {
            list.remove(fileModel)
        }
        list.add(0, fileModel)
        historyStore.putString(SEARCH_HISTORY_KEY, JSON.toJSONString(list))
    }


    fun clearHistory() {
        historyStore.clear()
    }

}
