/*
 * Keeps a persistent map from media path to cover path in the media_cover key-value store. Beside
 * it sits a JSON list of the stored media paths, newest first, which caps the map at 1000 entries.
 * addCover updates both, and getCover reads only the map.
 */
package com.dranorex.module.player.manager

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.evmeto.lib.utils.DYKV
import com.orhanobut.logger.MasterLog

object MediaCoverManager {

    private const val storeName = "media_cover"

    private const val mediaPathListKey = "mediaPathList"

    private val store = DYKV.getInstance(storeName)

    /**
     * Falls back to a new empty list when parsing returns null, so callers can mutate the result.
     */
    private fun loadMediaPathList() =
            JSON.parseArray(store.getString(mediaPathListKey, ""), String::class.java)
            ?: mutableListOf()

    fun addCover(mediaPath: String?, coverPath: String?) {
        MasterLog.c("addCover success $mediaPath $coverPath")
        val mediaPathList = loadMediaPathList()
        // A null media path, an empty cover or an already listed path leaves everything unchanged,
        // so an existing cover is never overwritten.
        if (mediaPath != null && !TextUtils.isEmpty(coverPath) && !mediaPathList.contains(mediaPath)) {
            // 超过上限时移除最旧的一条
            if (mediaPathList.size >= 1000) {
                // With 1000 paths stored, the last (oldest) path and its cover are deleted before
                // the new path goes in at index 0, so the size stays at 1000.
                val removePath = mediaPathList[mediaPathList.size - 1]
                store.remove(removePath)
                mediaPathList.remove(removePath)
            }
            mediaPathList.add(0, mediaPath)

            MasterLog.c("addCover success $mediaPath $coverPath")
            store.putString(mediaPath, coverPath)
            store.putString(mediaPathListKey, JSON.toJSONString(mediaPathList))
        }
    }

    fun getCover(mediaPath: String?): String {
        // Returns the empty default when no cover was saved for this path.
        val p = store.getString(mediaPath, "")
        MasterLog.d("jdoe", "getCover $mediaPath $p")
        return p
    }
}
