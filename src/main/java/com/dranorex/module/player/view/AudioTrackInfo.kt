/*
 * One audio track row: its title, its selected flag and an index that defaults to -1.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo

class AudioTrackInfo : ListInfo() {
    var title: String? = null

    var selected = false

    var index = -1
}
