/*
 * Plain holder for a video's source, stream and display details; every field is nullable and
 * starts null.
 */
package com.dranorex.module.player.dialog

class VideoInfo {
    var url: String? = null
    var roomName: String? = null
    var duration: Long? = null
    var coverUrl: String? = null
    var quality: Int? = null
    var format: String? = null
    var definition: String? = null
    var cdn: String? = null
    var codec: String? = null
    var protocol: String? = null
    var title: String? = null
    var fileSize: Long? = null
}
