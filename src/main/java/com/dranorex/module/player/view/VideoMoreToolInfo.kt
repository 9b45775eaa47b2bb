/*
 * Describes one entry of the video tool list: a fixed key plus a title, normal and selected icons,
 * and selection state.
 */
package com.dranorex.module.player.view

import androidx.annotation.DrawableRes
import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * 视频工具栏信息
 */
class VideoMoreToolInfo constructor(key: String) : ListInfo() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * The key is set once at construction, while the other fields can change later.
     */
    val key = key

    /**
     * 标题
     */
    var title: String? = null

    /**
     * 图标
     */
    @DrawableRes var icon: Int = 0

    /**
     * 图标 - 选中
     */
    @DrawableRes var selectedIcon: Int = 0

    /**
     * 是否被选中
     */
    var selected: Boolean = false


}
