package cn.dalroro.gallery.album

/**
 * A photo of an asset: a key and its picture (a local path or an http URL).
 */
class Photo {
    var key: String? = null
    var pic: String? = null
}
