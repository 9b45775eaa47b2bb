/*
 * A list entry holding a display text and a Long timeLeft value.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo

class ClockInfo(text: String, timeLeft: Long) : ListInfo() {

    var text = text
        set(value) {
            field = value
        }
    var timeLeft = timeLeft
}
