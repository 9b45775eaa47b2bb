/*
 * Process-wide holder of the player's current media list, current item and cached flag; clear
 * resets all three.
 */
package com.dranorex.module.player.manager

import cn.dalroro.module.player.bean.MediaModel

object PlayerResourceManager {

    // 当前播放列表
    var mediaList: MutableList<MediaModel> = arrayListOf()

    // 当前播放媒体
    var currentMedia: MediaModel? = null
    // 编辑或分享时，后面是否有数据，应不应该在后面加“加载更多”
    var cachedFlag: Boolean? = null

    fun replaceMediaList(list: List<MediaModel>?) {
        // Changes the existing list instead of assigning a new one, so anyone holding the
        // mediaList reference sees the replacement. Null or empty input leaves it empty.
        mediaList.clear()
        if (list != null && list.isNotEmpty()) {
            mediaList.addAll(list)
        }
    }

    fun clear() {
        currentMedia = null
        mediaList.clear()
        cachedFlag = null
    }
}
