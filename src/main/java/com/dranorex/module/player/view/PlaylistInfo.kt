/*
 * Playlist list entry that pairs a media item with its selection flag.
 */
package com.dranorex.module.player.view

import cn.dalroro.module.player.bean.MediaModel
import cn.dalroro.university.lib.list.ListInfo

class PlaylistInfo : ListInfo() {
    var mediaModel: MediaModel? = null

    var selected: Boolean = false

}
